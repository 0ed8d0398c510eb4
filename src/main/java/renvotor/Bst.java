/*
 * Holds the static state of the program that every class reaches by name: the start arguments,
 * the context object, the REST client, the search contexts, the settings, the database
 * connection, the folders and dates, and the log. Nothing here creates a widget except the
 * message box that abbruch opens while Bst.istDialog is true.
 */
package renvotor;

import renvotor.tools.RenvotorProp;
import renvotor.tools.SuchContext;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Statische Basisdaten (Bst) des Programms.
 */
public class Bst {

	public static final String appliName = "RenvoTor";
	public static final String appliVersion = "2.1";

	// Start
	public static String[] startArgs;
	public static final String argKat = "-kat=";
	public static String startKat = null;
	public static boolean testForUpdate = false;
	/** true: Meldungen als Dialog; false: nur Log, Fragen werden mit Ja beantwortet */
	public static boolean istDialog = false;

	public static RenvotorContext cTx;
	public static RenvotorRestClient restClient;
	public static SuchContext aktSC;
	public static SuchContext letzterSC;
	public static RenvotorProp prop;
	public static Connection conn;
	public static Font statusFontBold;

	// Verzeichnisse
	public static String userDir = System.getProperty( "user.dir" );
	public static String userHome = System.getProperty( "user.home" );
	public static final String libVerzeichnis = "kataloge";

	// Datum
	public static Date heute = new Date( System.currentTimeMillis() );
	public static final DateFormat df_ttmmjjjj = new SimpleDateFormat( "dd.MM.yyyy" );
	private static final DateFormat dfDatumZeit = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );
	private static final DateFormat dfAnzeigeDatumZeit = new SimpleDateFormat( "dd.MM.yyyy 'um' HH:mm 'Uhr'" );
	static{
		df_ttmmjjjj.setLenient( false );
	}

	/** Index ist die TypWerkNr 1..3 */
	public static final String[] typWerkStr = { "", "Daisy", "Braille", "Hörfilm" };

	// Log
	private static File logDatei;
	private static int logStufe = 3;

	/** Log-Datei im Arbeitsordner (userDir) neu anlegen
	 *
	 * @param pLogName	Dateiname
	 * @param pLogStufe	Meldungen bis zu dieser Stufe werden geschrieben
	 */
	public static void initBst( String pLogName, int pLogStufe ){
		logDatei = new File( userDir, pLogName );
		logStufe = pLogStufe;
		logDatei.delete();
		log( 1, appliName + " " + appliVersion + " Start " + getDatumZeitStr( new Date( System.currentTimeMillis() ) ) );
	}

	public static synchronized void log( int pStufe, String pText ){
		if( pStufe > logStufe || logDatei == null ){
			return;
		}
		try( FileWriter lWriter = new FileWriter( logDatei, true ) ){
			lWriter.write( pText + "\n" );
		}
		catch( Exception e ){
			System.out.println( pText );
		}
	}

	public static void abbruch( String pText ){
		abbruch( pText, null );
	}

	/** Fehler protokollieren und dem Nutzer zeigen; das Programm läuft danach weiter
	 */
	public static void abbruch( String pText, Throwable pT ){
		String lText = pText;
		if( pT != null ){
			StringWriter lStack = new StringWriter();
			pT.printStackTrace( new PrintWriter( lStack ) );
			log( 1, "Fehler: " + pText + "\n" + lStack );
			lText = pText + " " + pT.getClass().getName() + ": " + pT.getMessage();
		}
		else{
			log( 1, "Fehler: " + pText );
		}
		if( !istDialog || cTx == null || cTx.display == null || cTx.display.isDisposed() ){
			return;
		}
		final String lMeldung = lText.trim();
		Runnable lZeigen = new Runnable(){
			public void run(){
				Shell lShell = cTx.aktShell == null ? null : cTx.aktShell.getShell();
				MessageBox lBox = lShell == null || lShell.isDisposed() ?
						new MessageBox( new Shell( cTx.display ), SWT.ICON_ERROR | SWT.OK ) :
						new MessageBox( lShell, SWT.ICON_ERROR | SWT.OK );
				lBox.setText( appliName + " - Fehler" );
				lBox.setMessage( lMeldung );
				lBox.open();
			}
		};
		if( Display.getCurrent() == cTx.display ){
			lZeigen.run();
		}
		else{
			cTx.display.syncExec( lZeigen );
		}
	}

	public static String getDatumStr( Date pDatum ){
		return pDatum == null ? "" : df_ttmmjjjj.format( pDatum );
	}

	public static String getDatumZeitStr( Date pDatum ){
		return pDatum == null ? "" : dfDatumZeit.format( pDatum );
	}

	public static String getAnzeigeDatumZeitStr( Date pDatum ){
		return pDatum == null ? "" : dfAnzeigeDatumZeit.format( pDatum );
	}

	/** Verzeichnis der geladenen Daisy-Bücher, je Buch ein Unterordner */
	public static File getDaisyDir(){
		File lDir = new File( userDir, "daisy" );
		lDir.mkdirs();
		return lDir;
	}

	/** Katalognummer als Ordnername: 5-stellig mit führenden Nullen */
	public static String getNr5Stellig( int pNr ){
		return String.format( "%05d", pNr );
	}
}
