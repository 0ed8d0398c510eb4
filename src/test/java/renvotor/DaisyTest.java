package renvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.BibliotheksServer;

import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorTransferDateiXML;

/**
 * Daisy-Bücher (F1 bis F5) gegen das im Test gestartete Server-Stand-in, als Nutzerin 10234 im
 * Profil 36 (Daisy-Online). Player und Öffner sind die Stand-ins aus stubs/ (die pom setzt PATH,
 * ALSA_CONFIG_PATH und die Protokolldateien in target/).
 */
public class DaisyTest {

	/**
	 * Folder name the tests build or expect under the Daisy folder for catalogue number 10010.
	 */
	private static final String buch = "10010_Quast, Hannelore, Sommer in Vesterby";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void ende() throws Exception {
		ProgrammStart.beende();
	}

	private static String standInLog( String pName ) throws Exception {
		File lLog = new File( "target", pName );
		return lLog.exists() ? FileUtils.readFileToString( lLog, StandardCharsets.UTF_8 ) : "";
	}

	/** Ereignisse verarbeiten, bis die Bedingung gilt */
	private static void warte( Callable<Boolean> pBedingung ) throws Exception {
		// The condition is checked first, so it returns at once if it already holds; otherwise all
		// pending UI events are handled, then 50 ms pass before the next check, and after 20
		// seconds the test fails with "Zeitablauf".
		long lEnde = System.currentTimeMillis() + 20000;
		while( !pBedingung.call() ) {
			assertTrue( "Zeitablauf", System.currentTimeMillis() < lEnde );
			while( Bst.cTx.display.readAndDispatch() ) {
			}
			Thread.sleep( 50 );
		}
	}

	/** Hauptschleife wie in RenvotorMain: nach dem Download im Hintergrund die Endemeldung */
	private static void warteAufDownloadEnde( RenvotorContext cTx ) throws Exception {
		warte( () -> cTx.istDownloadBGBeendet() );
		// The flag is reset before the message is shown, as the main loop does, so the end message
		// appears only once.
		cTx.setDownloadBGBeendet( false );
		cTx.zeigeDownloadEndeMeldung();
	}

	private static List<Table> tabellen( Composite pC, List<Table> pListe ) {
		for( Control lC : pC.getChildren() ) {
			if( lC instanceof Table ) {
				pListe.add( (Table) lC );
			}
			else if( lC instanceof Composite ) {
				tabellen( (Composite) lC, pListe );
			}
		}
		return pListe;
	}

	/** Zeile mit diesem Text in der Spalte wählen, wie mit der Maus */
	private static void waehle( Table pTable, int pSpalte, String pText ) {
		for( int i = 0; i < pTable.getItemCount(); i++ ) {
			if( pTable.getItem( i ).getText( pSpalte ).equals( pText ) ) {
				pTable.setSelection( i );
				// A selection made by code sends no event, so Selection is fired by hand; if no
				// row matches, the test fails.
				pTable.notifyListeners( SWT.Selection, null );
				return;
			}
		}
		throw new AssertionError( "Keine Zeile " + pText );
	}

	private static TableItem zeile( Table pTable, int pSpalte, String pText ) {
		for( TableItem lI : pTable.getItems() ) {
			if( lI.getText( pSpalte ).equals( pText ) ) {
				return lI;
			}
		}
		// null lets a test check that a row is gone.
		return null;
	}

	private static Table profile() {
		return tabellen( ProgrammStart.shell(), new ArrayList<Table>() ).get( 0 );
	}

	private static Table bestellungen() {
		return tabellen( ProgrammStart.shell(), new ArrayList<Table>() ).get( 1 );
	}

	/** Start, Login mit Nutzernummer (Bild 6), Profil Daisy-Online und darin die Bestellung wählen */
	private RenvotorContext starteMitBestellung( String pKatalogNr ) throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.menue( "Login mit Nutzernummer" );
		( (Text) ProgrammStart.finde( ProgrammStart.shell(), Text.class, "0" ) ).setText( "10234" );
		for( String lWert : new String[] { "Helga", "Sommerfeld", "14.05.1949" } ) {
			( (Text) ProgrammStart.finde( ProgrammStart.shell(), Text.class, "" ) ).setText( lWert );
		}
		ProgrammStart.knopf( "Ok" );
		assertTrue( cTx.istAngemeldet() );
		// Column 1 of the profile table holds the name and column 4 of the order table the
		// catalogue number.
		waehle( profile(), 1, "Daisy-Online" );
		waehle( bestellungen(), 4, pKatalogNr );
		return cTx;
	}

	private File buchOrdner( String pName ) throws Exception {
		File lOrdner = new File( Bst.getDaisyDir(), pName );
		lOrdner.mkdirs();
		// A folder with an ncc.html is what the tests use to stand for a book already on disk.
		FileUtils.writeStringToFile( new File( lOrdner, "ncc.html" ), "<html/>", StandardCharsets.UTF_8 );
		return lOrdner;
	}

	@Test
	public void downloadImHintergrund() throws Exception {
		RenvotorContext cTx = starteMitBestellung( "10010" );
		// An older folder for the same number; after the question about repeating the download it
		// must be gone.
		File lAlt = buchOrdner( "10010_alt" );				// schon einmal geladen
		Bst.prop.setDaisyPlayerPfad( new File( "stubs/daisyplayer.sh" ).getAbsolutePath() );
		ProgrammStart.menue( "Play automatisch" );
		ProgrammStart.knopf( "Download" );
		assertTrue( ProgrammStart.log().contains( "Frage: Soll der Download noch einmal durchgeführt werden?" ) );
		assertFalse( lAlt.exists() );
		assertTrue( ProgrammStart.log().contains( "Meldung: Der Download ist im Hintergrund gestartet" ) );

		// Download-Info während des Downloads
		warte( () -> cTx.getDownloadStatusText().startsWith( "Datei " ) );
		ProgrammStart.menue( "Download-Info" );
		// (?s) lets "." match line breaks, so the pattern spans the whole multi-line log.
		assertTrue( ProgrammStart.log().matches( "(?s).*Meldung: Datei \\d von 7 wird heruntergeladen - \\d+% erledigt\nQuast, Hannelore - Sommer in Vesterby\n.*" ) );

		warteAufDownloadEnde( cTx );
		File lOrdner = new File( tmp.getRoot(), "daisy/" + buch );
		assertTrue( ProgrammStart.log().contains( "Meldung: Quast, Hannelore - Sommer in Vesterby\nDer Download ist abgeschlossen für Katalog-Nr: 10010. "
				+ "Sie finden das Verzeichnis hier:\n" + lOrdner.getAbsolutePath() ) );
		RenvotorTransferDateiXML[] lDateien = cTx.getDownloadResult().getTransferDateien();
		assertEquals( 7, lOrdner.list().length );
		for( RenvotorTransferDateiXML lD : lDateien ) {
			// Each file's size on disk must equal the byte count the server announced for it.
			assertEquals( lD.getName(), lD.getAnzahlBytes(), new File( lOrdner, lD.getName() ).length() );
		}
		assertEquals( "ausgeliehen", zeile( bestellungen(), 4, "10010" ).getText( 3 ) );
		// Column 4 of the profile row shows the count of its loans.
		assertEquals( "1", zeile( profile(), 1, "Daisy-Online" ).getText( 4 ) );
		// Play automatisch: der Player bekam ncc.html
		String lNcc = new File( lOrdner, "ncc.html" ).getAbsolutePath() + " [Sommer in Vesterby]";
		warte( () -> standInLog( "player.log" ).contains( lNcc ) );
		ProgrammStart.menue( "Download-Info" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Derzeit läuft kein Download" ) );
	}

	/** Mit Umbenennen geben die Downloads die fertige Datei zurück, keine .partial-Datei bleibt */
	@Test
	public void downloadLiefertDieFertigeDatei() throws Exception {
		starteMitBestellung( "10010" );
		// The server download request supplies the BestNr that the direct client calls need.
		int lBestNr = ( (RenvotorResultDownloadXML) Bst.restClient.downloadDaisyWerk( 1, 36, 10010 ) ).getBestNr();
		File lOrdner = tmp.newFolder( "laden" );
		RenvotorDownloadClient lClient = new RenvotorDownloadClient( ProgrammStart.restUrl );
		try {
			File[] lDateien = { lClient.downloadDaisy( 10010, lBestNr, lOrdner, "ncc.html", true ),
					lClient.downloadDaisyZip( 10010, lBestNr, lOrdner, "10010.zip", true ),
					lClient.downloadRenvotorJar( lOrdner, "Renvotor_aktuell.jar", true ) };
			for( File lDatei : lDateien ) {
				assertTrue( lDatei.getPath(), lDatei.isFile() );
			}
			// Exactly three entries means that no partial file was left beside the finished ones.
			assertEquals( 3, lOrdner.list().length );
		}
		finally {
			lClient.destroy();
		}
	}

	@Test
	public void downloadVomServerAbgelehnt() throws Exception {
		RenvotorContext cTx = starteMitBestellung( "10016" );
		// Der Knopf ist für wartende Bestellungen gesperrt; seine Funktion zeigt die Ablehnung durch den Server
		ProgrammStart.knopf( "Download" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Download ist nicht möglich - Status: 400" ) );
		assertFalse( cTx.istDownloadBGAktiv() );
		assertEquals( 0, Bst.getDaisyDir().list().length );
		assertEquals( "wartet", zeile( bestellungen(), 4, "10016" ).getText( 3 ) );
	}

	@Test
	public void buchAbspielen() throws Exception {
		starteMitBestellung( "10010" );
		File lOrdner = buchOrdner( buch );
		ProgrammStart.menue( "Buch abspielen" );				// noch kein Player gesetzt
		assertTrue( ProgrammStart.log().contains( "Meldung: Der Daisy-Player kann nicht gestartet werden" ) );
		Bst.prop.setDaisyPlayerPfad( new File( "stubs/daisyplayer.sh" ).getAbsolutePath() );
		ProgrammStart.menue( "Buch abspielen" );
		String lNcc = new File( lOrdner, "ncc.html" ).getAbsolutePath();
		warte( () -> standInLog( "player.log" ).contains( lNcc ) );
	}

	@Test
	public void explorer() throws Exception {
		starteMitBestellung( "10010" );
		buchOrdner( buch );
		ProgrammStart.menue( "Explorer" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Der Explorer ist gestartet." ) );
		String lBuch = new File( Bst.getDaisyDir(), buch ).getAbsolutePath();
		warte( () -> standInLog( "xdg-open.log" ).contains( " " + lBuch + "\n" ) );
	}

	@Test
	public void nichtHeruntergeladen() throws Exception {
		starteMitBestellung( "10010" );
		Bst.prop.setDaisyPlayerPfad( new File( "stubs/daisyplayer.sh" ).getAbsolutePath() );
		ProgrammStart.menue( "Buch abspielen" );
		ProgrammStart.menue( "Explorer" );
		String lMeldung = "Meldung: Dieses Werk ist nicht auf Ihren Rechner heruntergeladen.\nQuast, Hannelore - Sommer in Vesterby";
		// The message must appear twice, once for each menu item.
		assertEquals( 2, ProgrammStart.log().split( lMeldung, -1 ).length - 1 );
		// The folder stays but loses its ncc.html, which gives the "cannot be played" message.
		new File( buchOrdner( buch ), "ncc.html" ).delete();
		ProgrammStart.menue( "Buch abspielen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Dieses Werk kann nicht abgespielt werden." ) );
	}

	@Test
	public void daisyOnlineZurueckgeben() throws Exception {
		RenvotorContext cTx = starteMitBestellung( "10010" );
		ProgrammStart.knopf( "Download" );
		warteAufDownloadEnde( cTx );
		assertTrue( new File( tmp.getRoot(), "daisy/" + buch + "/ncc.html" ).exists() );
		waehle( bestellungen(), 4, "10010" );
		ProgrammStart.knopf( "Daisy-Online zurückgeben" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Rückgabe war erfolgreich" ) );
		assertEquals( 0, Bst.getDaisyDir().list().length );
		assertNull( zeile( bestellungen(), 4, "10010" ) );		// neu vom Server gelesen
		assertEquals( "0", zeile( profile(), 1, "Daisy-Online" ).getText( 4 ) );
	}

	@Test
	public void hoerprobe() throws Exception {
		// No login: the catalogue goes straight into the folder named by Bst.libVerzeichnis and is
		// searched without a session.
		File lKataloge = new File( tmp.getRoot(), Bst.libVerzeichnis );
		lKataloge.mkdirs();
		BibliotheksServer.baueKatalogZip( new File( "stubs/data" ), "dzbd", lKataloge );
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		Composite lSuche = ProgrammStart.finde( ProgrammStart.shell(), org.eclipse.swt.widgets.Button.class, "Schnellfinden alles" ).getParent();
		( (Text) ProgrammStart.finde( lSuche, Text.class, null ) ).setText( "Sommer" );
		ProgrammStart.knopf( "Schnellfinden alles" );
		Table lWerke = tabellen( ProgrammStart.shell(), new ArrayList<Table>() ).get( 0 );
		waehle( lWerke, 3, "10010" );

		ProgrammStart.knopf( "Hörprobe" );
		warte( () -> cTx.istProbeAktiv() );
		// A second press while the sample is running is refused.
		ProgrammStart.knopf( "Hörprobe" );						// eine zur Zeit
		assertTrue( ProgrammStart.log().contains( "Meldung: Bitte beenden Sie zunächst die laufende Hörprobe." ) );
		// Stop beendet sie, sobald sie spielt
		warte( () -> {
			// Stop is pressed again on every pass until the stop message appears, since stopping
			// only succeeds once the sample is actually playing.
			ProgrammStart.knopf( "Hörprobe Stop" );
			return ProgrammStart.log().contains( "Meldung: Die Hörprobe wurde beendet." );
		} );
		warte( () -> !cTx.istProbeAktiv() );
		assertFalse( ProgrammStart.log().contains( "Fehler" ) );

		// deselectAll sends no event, so the screen sees no selection on the next press.
		lWerke.deselectAll();
		ProgrammStart.knopf( "Hörprobe" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Kein Werk ausgewählt." ) );
	}
}
