/*
 * Holds the user's settings behind Bst.prop in a properties file in the working folder. The toggles
 * of the main screen write through the setters; schreibeProp saves the file when the program
 * ends, and the context reads the values back at the next start.
 */
package renvotor.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Einstellungen des Nutzers (renvotor.properties im Arbeitsordner Bst.userDir).
 */
public class RenvotorProp {

	private final File propDatei;
	private final Properties prop = new Properties();

	public RenvotorProp( File pPropDatei ) throws Exception{
		propDatei = pPropDatei;
		if( propDatei.exists() ){
			try( InputStream lIn = new FileInputStream( propDatei ) ){
				prop.load( lIn );
			}
		}
	}

	public void schreibeProp() throws Exception{
		try( OutputStream lOut = new FileOutputStream( propDatei ) ){
			prop.store( lOut, "RenvoTor Einstellungen" );
		}
	}

	private boolean getFlag( String pKey, boolean pStandard ){
		return Boolean.parseBoolean( prop.getProperty( pKey, String.valueOf( pStandard ) ) );
	}

	private void setFlag( String pKey, boolean pWert ){
		prop.setProperty( pKey, String.valueOf( pWert ) );
	}

	public boolean getPlayAutomatisch(){ return getFlag( "playAutomatisch", false ); }
	public void setPlayAutomatisch( boolean pWert ){ setFlag( "playAutomatisch", pWert ); }

	/** Fenster maximiert */
	public boolean getAnzeige(){ return getFlag( "anzeigeMaximiert", false ); }
	public void setAnzeige( boolean pWert ){ setFlag( "anzeigeMaximiert", pWert ); }

	public boolean getUpdateBeiStart(){ return getFlag( "updateBeiStart", true ); }
	public void setUpdateBeiStart( boolean pWert ){ setFlag( "updateBeiStart", pWert ); }

	public boolean getEndeMeldung(){ return getFlag( "endeMeldung", true ); }
	public void setEndeMeldung( boolean pWert ){ setFlag( "endeMeldung", pWert ); }

	public boolean getAlleMeldungen(){ return getFlag( "alleMeldungen", true ); }
	public void setAlleMeldungen( boolean pWert ){ setFlag( "alleMeldungen", pWert ); }

	public boolean getGrosseSchrift(){ return getFlag( "grosseSchrift", false ); }
	public void setGrosseSchrift( boolean pWert ){ setFlag( "grosseSchrift", pWert ); }

	public boolean getLoginDatenLoeschen(){ return getFlag( "loginDatenLoeschen", false ); }
	public void setLoginDatenLoeschen( boolean pWert ){ setFlag( "loginDatenLoeschen", pWert ); }

	/** Pfad des Daisy-Players, null wenn keiner gesetzt ist */
	public String getDaisyPlayerPfad(){ return prop.getProperty( "daisyPlayerPfad" ); }
	public void setDaisyPlayerPfad( String pPfad ){ prop.setProperty( "daisyPlayerPfad", pPfad ); }
}
