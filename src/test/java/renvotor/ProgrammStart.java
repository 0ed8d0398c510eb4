package renvotor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import stubs.BibliotheksServer;

import renvotor.tools.BMenues;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;

/**
 * Startet das Programm in einem Ordner wie RenvotorMain (ohne Ereignisschleife und ohne Dialoge)
 * und bedient das Hauptfenster über seine Menüs und Knöpfe.
 */
public class ProgrammStart {

	/** Adresse des im Test gestarteten Server-Stand-ins, null: die der Definitionsdatei */
	public static String restUrl;

	/** Server-Stand-in auf einem freien Port mit einer Kopie seiner Daten starten, dann das Programm */
	public static RenvotorContext starteMitServer( File pOrdner, String pKat ) throws Exception {
		File lDaten = new File( pOrdner, "serverdaten" );
		if( !lDaten.exists() ) {
			FileUtils.copyDirectory( new File( "stubs/data" ), lDaten );
		}
		int lPort = freierPort();
		BibliotheksServer.start( lPort, lDaten );
		restUrl = "http://localhost:" + lPort + "/";
		return starte( pOrdner, pKat );
	}

	/** Start ohne erreichbaren Server */
	public static RenvotorContext starteOhneServer( File pOrdner, String pKat ) throws Exception {
		restUrl = "http://localhost:" + freierPort() + "/";
		return starte( pOrdner, pKat );
	}

	private static int freierPort() throws Exception {
		try( ServerSocket lSocket = new ServerSocket( 0 ) ) {
			return lSocket.getLocalPort();
		}
	}

	/** Start wie RenvotorMain.main bis zum ersten Bild */
	public static RenvotorContext starte( File pOrdner, String pKat ) throws Exception {
		Bst.userDir = pOrdner.getPath();
		Bst.startKat = pKat;
		Bst.istDialog = false;
		Bst.initBst( "log.txt", 5 );
		Bst.cTx = new RenvotorContext();
		RenvotorContext cTx = Bst.cTx;
		RenvotorDB.initDB();
		cTx.display = Display.getDefault();
		cTx.aktShell = new DShell();
		cTx.initDialog();
		cTx.initDialogRenvotor();
		cTx.setLoginTyp( cTx.getNutzer().getLoginTypNr() );
		cTx.leseAlleLibs( Bst.startKat );
		if( cTx.getAnzLibs() == 0 ) {
			cTx.ladeLibs();
			cTx.leseAlleLibs( Bst.startKat );
			RenvotorDB.commit();
			cTx.setLoginTyp( cTx.getNutzer().getLoginTypNr() );
		}
		if( restUrl != null ) {
			cTx.getNutzer().setRestUrl( restUrl );
			cTx.getNutzer().speichernDB();
		}
		Bst.restClient = new RenvotorRestClient( cTx.getNutzer().getRestUrl() );
		cTx.testRestVerbindung();
		BMenues.createMenuMap();
		cTx.zeigeNeuesBild( 1 );
		return cTx;
	}

	/** Ende ohne Programmende: Datenbank herunterfahren, falls das Programm es nicht schon tat */
	public static void beende() throws Exception {
		if( !Bst.cTx.aktShell.getShell().isDisposed() ) {
			RenvotorDB.shutdown();
			Bst.cTx.aktShell.getShell().dispose();
		}
		Bst.restClient.destroy();
		BibliotheksServer.stop();
		restUrl = null;
	}

	/** Menüeintrag des aktuellen Bildes mit diesem Text wählen */
	public static void menue( String pText ) {
		for( MenuItem lCascade : shell().getMenuBar().getItems() ) {
			for( MenuItem lItem : lCascade.getMenu().getItems() ) {
				if( pText.equals( lItem.getText().split( "\t" )[0].replace( "&", "" ) ) ) {
					if( ( lItem.getStyle() & SWT.CHECK ) != 0 ) {
						lItem.setSelection( !lItem.getSelection() );
					}
					lItem.notifyListeners( SWT.Selection, null );
					return;
				}
			}
		}
		throw new AssertionError( "Kein Menüeintrag " + pText );
	}

	/** Knopf des aktuellen Bildes mit diesem Text drücken */
	public static void knopf( String pText ) {
		Button lButton = (Button) finde( shell(), Button.class, pText );
		if( lButton == null ) {
			throw new AssertionError( "Kein Knopf " + pText );
		}
		lButton.notifyListeners( SWT.Selection, null );
	}

	/** Erstes Steuerelement dieser Klasse mit diesem Text, oder null */
	public static Control finde( Composite pC, Class pKlasse, String pText ) {
		for( Control lC : pC.getChildren() ) {
			String lText = lC instanceof Button ? ( (Button) lC ).getText() : lC instanceof Text ? ( (Text) lC ).getText() : null;
			if( pKlasse.isInstance( lC ) && ( pText == null || pText.equals( lText ) ) ) {
				return lC;
			}
			if( lC instanceof Composite ) {
				Control lGefunden = finde( (Composite) lC, pKlasse, pText );
				if( lGefunden != null ) {
					return lGefunden;
				}
			}
		}
		return null;
	}

	/** Das Log des Programms: jede Meldung und Frage steht darin */
	public static String log() throws Exception {
		return FileUtils.readFileToString( new File( Bst.userDir, "log.txt" ), StandardCharsets.UTF_8 );
	}

	public static Shell shell() {
		return Bst.cTx.aktShell.getShell();
	}
}
