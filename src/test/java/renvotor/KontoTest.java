package renvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.BibliotheksServer;

import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.tools.db.RenvotorDB;

/**
 * Konto und Mediathek (C1 bis C5) und Update beim Start (A7) gegen den im Test gestarteten
 * Bibliotheks-Server-Stand-in; Meldungen und Fragen stehen im Log, Fragen werden mit Ja beantwortet.
 */
public class KontoTest {

	/**
	 * Each test gets its own empty root for the database and program data.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void ende() throws Exception {
		// Runs after every test, so a started program never carries over into the next one.
		ProgrammStart.beende();
	}

	//---- C1 Login

	@Test
	public void loginMitNummer() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.knopf( "Login mit Nutzernummer" );
		// Field order on the login screen: number, first name, last name, birth date, and a fifth
		// field left empty.
		fuelle( "10567", "Karl-Heinz", "Brückner", "02.11.1962", "" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( cTx.istAngemeldet() );
		// Column 1 of the first table lists profile names; column 4 of the second lists catalog
		// numbers of the shown orders.
		assertEquals( Arrays.asList( "Hörbücher", "Punktschrift" ), spalte( tabelle( 0 ), 1 ) );
		assertEquals( Arrays.asList( "10007" ), spalte( tabelle( 1 ), 4 ) );
		// Login copies profiles, orders and archive into the local database and sets the ANMELDEN
		// flag of the user to 1.
		assertEquals( 2, zahl( "SELECT COUNT(*) FROM PROFIL" ) );
		assertEquals( 2, zahl( "SELECT COUNT(*) FROM PROFILBESTELLUNG" ) );
		assertEquals( 1, zahl( "SELECT COUNT(*) FROM ARCHIV" ) );
		assertEquals( 1, zahl( "SELECT ANMELDEN FROM NUTZER" ) );
	}

	@Test
	public void loginMitNummerAbgelehnt() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.knopf( "Login mit Nutzernummer" );
		// The empty first name is rejected before anything is sent to the server.
		fuelle( "10567", "", "Brückner", "02.11.1962", "" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Der Vorname fehlt." ) );
		// null keeps a field as it is; 31.11. is not a real date, so the format message comes, and
		// the server is still not asked.
		fuelle( null, "Karl-Heinz", null, "31.11.1962" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Geburtsdatum im format: tt.mm.jjjj eingeben." ) );
		assertFalse( ProgrammStart.log().contains( "Die Anmeldung ist nicht gelungen." ) );

		// falsches Geburtsdatum: der Server lehnt ab
		fuelle( null, null, null, "03.11.1962" );
		ProgrammStart.knopf( "Ok" );
		// Only a well-formed birth date reaches the server, which rejects the wrong one; no local
		// profile is stored.
		assertFalse( cTx.istAngemeldet() );
		assertTrue( ProgrammStart.log().contains( "Meldung: Die Anmeldung ist nicht gelungen." ) );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Login mit Nutzernummer" ) );
		assertEquals( 0, zahl( "SELECT ANMELDEN FROM NUTZER" ) );
		assertEquals( 0, zahl( "SELECT COUNT(*) FROM PROFIL" ) );
	}

	@Test
	public void loginMitMail() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.knopf( "Login mit E-Mail" );
		// The first attempt uses a wrong password and must fail.
		fuelle( "jonas.weidmann@example.org", "Hoerbuch84" );
		ProgrammStart.knopf( "Ok" );
		assertFalse( cTx.istAngemeldet() );
		assertTrue( ProgrammStart.log().contains( "Meldung: Die Anmeldung ist nicht gelungen." ) );

		ProgrammStart.knopf( "Login mit E-Mail" );
		// The mail field is kept and only the password changes.
		fuelle( null, "Hoerbuch85" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( cTx.istAngemeldet() );
		assertEquals( 10911, zahl( "SELECT NUTZNR FROM NUTZER" ) );
		assertEquals( Arrays.asList( "Hörbücher", "Daisy-Online" ), spalte( tabelle( 0 ), 1 ) );
	}

	/** A1 mit gespeicherter Anmeldung: RenvotorMain meldet sich beim nächsten Start selbst an */
	@Test
	public void automatischesLoginBeimNaechstenStart() throws Exception {
		ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.knopf( "Login mit E-Mail" );
		fuelle( "jonas.weidmann@example.org", "Hoerbuch85" );
		ProgrammStart.knopf( "Ok" );
		// The saved login stays in the database that the second process opens.
		datenbankFreigeben();

		Process lProgramm = starteProgramm();
		try {
			// Polls the log every 200 ms for up to 60 seconds until the program reaches its main
			// loop, and stops early if the process exits.
			long lBis = System.currentTimeMillis() + 60000;
			while( !ProgrammStart.log().contains( "start Schleife" ) && lProgramm.isAlive() && System.currentTimeMillis() < lBis ) {
				Thread.sleep( 200 );
			}
			assertTrue( ProgrammStart.log().contains( "anmelden..." ) );
			assertTrue( ProgrammStart.log().contains( "N-Nr: 10911" ) );
		}
		finally {
			// Ends the process and waits for it even when an assertion fails, so it does not
			// outlive the test.
			lProgramm.destroy();
			lProgramm.waitFor();
		}
	}

	//---- C2 Logout

	@Test
	public void logout() throws Exception {
		RenvotorContext cTx = anmelden();
		ProgrammStart.knopf( "Logout" );
		assertFalse( cTx.istAngemeldet() );
		// 10234 is the user number that anmelden logs in with.
		assertTrue( ProgrammStart.log().contains( "res: abgemeldet: 10234" ) );
		// Counts cannot be negative, so a sum of 0 means all three tables are empty.
		assertEquals( 0, zahl( "SELECT COUNT(*) FROM PROFIL" ) + zahl( "SELECT COUNT(*) FROM PROFILBESTELLUNG" ) +
				zahl( "SELECT COUNT(*) FROM ARCHIV" ) );
		assertEquals( 0, zahl( "SELECT ANMELDEN FROM NUTZER" ) );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Login mit Nutzernummer" ) );
	}

	//---- C3 Registrieren, Nutzungsordnung

	@Test
	public void registrierenBeiDzbOeffnetSeite() throws Exception {
		ProgrammStart.starteMitServer( tmp.getRoot(), null );
		// Counts server registrations before the button, to show that none is added.
		int lAnz = BibliotheksServer.getRegistrierungen().size();
		ProgrammStart.knopf( "Registrieren" );
		assertTrue( ProgrammStart.log().contains( "Starte xdg-open http://www.library.example/index.php?site_id=2.2.1&r=b" ) );
		// For this library the button only opens a web page; no registration is sent.
		assertEquals( lAnz, BibliotheksServer.getRegistrierungen().size() );
	}

	@Test
	public void registrieren() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), "bhbb" );
		ProgrammStart.knopf( "Registrieren" );			// "Haben Sie bereits eine Nutzernummer?" - ja: Login
		assertTrue( ProgrammStart.log().contains( "Frage: Haben Sie bereits eine Nutzernummer?" ) );
		// Five text fields show the login form, the answer yes to the question.
		assertEquals( 5, texte().size() );
		cTx.zeigeNeuesBild( 6, new Integer( 3 ) );		// nein: Registrierung
		// Field 10 of the registration form is the country, filled with a preset.
		assertEquals( "Deutschland", texte().get( 10 ).getText() );
		assertNull( "kein Punktschriftaufdruck bei bhb", ProgrammStart.finde( ProgrammStart.shell(), Button.class, "ja" ) );
		ProgrammStart.knopf( "Nutzungsordnung" );
		assertTrue( ProgrammStart.log().contains( "Starte xdg-open " + cTx.getAktLib().getLibNutzungsordnungURL() ) );
		// Fills ten fields in order with the phone as the fifth; the remaining fields of the form
		// are left as they are.
		fuelleRegistrierung( "04651 12345" );
		kreuze( "Ich möchte Braille-Bücher ausleihen" );
		kreuze( "Ich habe die entsprechende Nutzungsordnung gelesen und erkläre mich damit einverstanden" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Registrierungswunsch ist übermittelt" ) );
		// The server keeps each registration as one string of "key=value;" pairs.
		assertTrue( letzteRegistrierung().contains( "Nachname=Lindqvist; Geburtsdatum=07.03.1978; Telefon=04651 12345;" ) );
		assertTrue( letzteRegistrierung().contains( "Ausleihe=Braille; Punktschrift=nein;" ) );
	}

	@Test
	public void registrierenPruefungen() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), "bhbb" );
		int lAnz = BibliotheksServer.getRegistrierungen().size();
		cTx.zeigeNeuesBild( 6, new Integer( 3 ) );
		fuelleRegistrierung( "" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Bitte Ihre Telefonnummer eingeben" ) );
		// Index 4 is the phone field, the one left empty above.
		texte().get( 4 ).setText( "04651 12345" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Bitte wählen Sie aus, was Sie ausleihen möchten" ) );
		kreuze( "Ich möchte Daisy-Hörbücher ausleihen" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Bitte lesen Sie die Nutzungsordnung und erklären sich damit einverstanden" ) );
		// Each check stops before sending, so the server has no new registration.
		assertEquals( lAnz, BibliotheksServer.getRegistrierungen().size() );
	}

	/** Punktschriftaufdruck gibt es bei jeder Bibliothek außer "bhb" */
	@Test
	public void registrierenMitPunktschrift() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), "dzbf" );
		// Renaming the library to something other than "bhb" makes the form offer the
		// braille-print option.
		cTx.getAktLib().setLibKurzName( "abc" );
		cTx.zeigeNeuesBild( 6, new Integer( 3 ) );
		fuelleRegistrierung( "0421 998877" );
		kreuze( "Ich möchte Hörfilme ausleihen" );
		kreuze( "ja" );
		kreuze( "Ich habe die entsprechende Nutzungsordnung gelesen und erkläre mich damit einverstanden" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( letzteRegistrierung().contains( "Ausleihe=Film; Punktschrift=ja;" ) );
	}

	//---- C4 Meine Daten

	@Test
	public void meineDaten() throws Exception {
		anmelden();
		ProgrammStart.menue( "Meine Daten" );
		// Field 0 is the user number and field 3 the birth date, both filled from the account.
		assertEquals( "10234", texte().get( 0 ).getText() );
		assertEquals( "14.05.1949", texte().get( 3 ).getText() );
		// Only the fifth field, the e-mail, is changed; the others keep their values.
		fuelle( null, null, null, null, "h.sommerfeld@example.org" );
		ProgrammStart.knopf( "Ok" );
		assertEquals( "h.sommerfeld@example.org", text( "SELECT EMAIL FROM NUTZER" ) );
		// The unchanged first name stays stored after saving.
		assertEquals( "Helga", text( "SELECT VORNAME FROM NUTZER" ) );
	}

	//---- C5 Mediathek

	@Test
	public void profilWaehlen() throws Exception {
		RenvotorContext cTx = anmelden();
		Table lProfile = tabelle( 0 );
		// Five profiles; the order table shows the orders of the first one.
		assertEquals( Arrays.asList( "Hörbücher", "Weihnachtsliste", "Daisy-Online", "Punktschrift", "Hörfilme" ), spalte( lProfile, 1 ) );
		assertEquals( Arrays.asList( "10006", "10011", "10004" ), spalte( tabelle( 1 ), 4 ) );

		waehle( lProfile, 1 );
		// Enter on the first row after the top one tries to make it the active profile, which is
		// refused.
		taste( lProfile, '\r' );
		assertTrue( ProgrammStart.log().contains( "Meldung: Die Weihnachtsliste kann nicht selektiert werden." ) );
		// The active profile number for type 1 stays 1.
		assertEquals( 1, cTx.getAktProfLiNr( 1 ) );

		waehle( lProfile, 2 );
		// Selecting a row alone already shows that profile's orders.
		assertEquals( Arrays.asList( "10010", "10016" ), spalte( tabelle( 1 ), 4 ) );
		lProfile.notifyListeners( SWT.MouseDoubleClick, new Event() );
		// The double click makes the selected profile active; its number is 36.
		assertEquals( 36, cTx.getAktProfLiNr( 1 ) );
		assertTrue( ProgrammStart.log().contains( "Meldung: Bestellungen für Daisy werden in Daisy-Online eingetragen" ) );
	}

	@Test
	public void prioritaetUndLoeschen() throws Exception {
		anmelden();
		Table lBest = tabelle( 1 );
		// The row is found by catalog number again after each action because the table may be
		// rebuilt in between.
		waehle( lBest, zeile( lBest, "10004" ) );
		ProgrammStart.knopf( "Hohe Priorität" );
		assertEquals( "hoch", lBest.getItem( zeile( lBest, "10004" ) ).getText( 5 ) );
		// The server stores high priority as 10 and normal as 1.
		assertEquals( 10, serverPrio( 10004 ) );
		waehle( lBest, zeile( lBest, "10004" ) );
		ProgrammStart.knopf( "Normale Priorität" );
		assertEquals( "normal", lBest.getItem( zeile( lBest, "10004" ) ).getText( 5 ) );
		assertEquals( 1, serverPrio( 10004 ) );

		waehle( lBest, zeile( lBest, "10004" ) );
		// The Delete key deletes the selected order both locally and on the server.
		taste( lBest, SWT.DEL );
		assertEquals( Arrays.asList( "10006", "10011" ), spalte( lBest, 4 ) );
		assertEquals( 0, zahl( "SELECT COUNT(*) FROM PROFILBESTELLUNG WHERE KATALOGNR = 10004" ) );
		// -1 from serverPrio means the order is gone from the server.
		assertEquals( -1, serverPrio( 10004 ) );

		// ausgeliehen: weder löschen noch ändern
		waehle( lBest, zeile( lBest, "10006" ) );
		ProgrammStart.knopf( "Bestellung löschen" );
		ProgrammStart.knopf( "Hohe Priorität" );
		assertTrue( ProgrammStart.log().contains( "Meldung: ausgeliehene Bestellungen können nicht gelöscht werden" ) );
		assertTrue( ProgrammStart.log().contains( "Meldung: ausgeliehene Bestellungen können nicht geändert werden" ) );
		assertEquals( 1, zahl( "SELECT COUNT(*) FROM PROFILBESTELLUNG WHERE KATALOGNR = 10006" ) );
	}

	@Test
	public void sortierenArchivProfil() throws Exception {
		anmelden();
		ProgrammStart.knopf( "Sortieren nach Name/Titel" );
		// Column 0 of the order table holds the name after sorting by name and title.
		assertEquals( Arrays.asList( "Achterberg, Jens", "Kolbeck, Ansgar", "Seidenfaden, Lotte" ), spalte( tabelle( 1 ), 0 ) );

		ProgrammStart.knopf( "Archiv" );
		// The archive screen has a single table, with catalog numbers in column 2.
		assertEquals( Arrays.asList( "10020", "10002", "10001" ), spalte( tabelle( 0 ), 2 ) );
		assertNull( tabelle( 1 ) );
		ProgrammStart.knopf( "Profil" );
		assertEquals( "Hörbücher", tabelle( 0 ).getItem( 0 ).getText( 1 ) );
		ProgrammStart.knopf( "Archiv" );
		ProgrammStart.knopf( "Zur Mediathek" );
		assertNotNull( tabelle( 1 ) );
	}

	@Test
	public void aktualisieren() throws Exception {
		RenvotorContext cTx = anmelden();
		// Without a last update date, the next update reads everything again.
		cTx.getNutzer().setLastOnlineUpdateDatum( null );		// noch nie aktualisiert
		// The order is placed on the server directly, so only Aktualisieren can bring it into the
		// list.
		Bst.restClient.bestelleWerk( 1, 1, 10003, true );		// z.B. von einem anderen Gerät bestellt
		assertFalse( spalte( tabelle( 1 ), 4 ).contains( "10003" ) );
		ProgrammStart.knopf( "Aktualisieren" );
		assertTrue( spalte( tabelle( 1 ), 4 ).contains( "10003" ) );
		// Field 0 then shows the date and time of the last update.
		assertTrue( texte().get( 0 ).getText().startsWith( "Letzte Aktualisierung vom " + Bst.getDatumStr( Bst.heute ) + " um " ) );
	}

	/** Statuszweige: 400 (Bestellung am Server unbekannt), 408 (Sitzung ungültig, z.B. Server neu gestartet) */
	@Test
	public void serverAntwortet400Und408() throws Exception {
		RenvotorContext cTx = anmelden();
		// With the order already deleted on the server, the priority change gets a 400 answer and
		// the user stays logged in.
		Bst.restClient.delBestWerk( 1, 1, 10004 );				// am Server schon gelöscht
		Table lBest = tabelle( 1 );
		waehle( lBest, zeile( lBest, "10004" ) );
		ProgrammStart.knopf( "Hohe Priorität" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Die Bestellung konnte nicht geändert werden" ) );
		assertTrue( cTx.istAngemeldet() );

		// Restarts the server on the same port, taken from all digits in restUrl joined together
		// (for example digits 8123 give port 8123). The new server knows no session, so the next
		// request gets 408 and the user is logged out.
		BibliotheksServer.start( Integer.parseInt( ProgrammStart.restUrl.replaceAll( "\\D", "" ) ), new File( tmp.getRoot(), "serverdaten" ) );
		ProgrammStart.knopf( "Aktualisieren" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Zeitablauf - bitte neu anmelden (login)" ) );
		assertFalse( cTx.istAngemeldet() );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Login mit Nutzernummer" ) );
	}

	//---- A7 Update beim Start

	@Test
	public void updateMitNeuererVersion() throws Exception {
		// The stub data with version 2.2, higher than the 2.1 the program reports in
		// updateMitGleicherVersion, becomes the server's data folder.
		File lDaten = new File( tmp.getRoot(), "serverdaten" );
		FileUtils.copyDirectory( new File( "stubs/data" ), lDaten );
		FileUtils.writeStringToFile( new File( lDaten, "version.txt" ), "2.2\n", StandardCharsets.UTF_8 );
		File lLib = new File( "lib" );				// wie MenuBild.downloadRenvotorJar: im Arbeitsordner des Prozesses
		// Remembers whether lib existed, so cleanup removes the folder only when this test created
		// it.
		boolean lLibDa = lLib.exists();
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		try {
			cTx.testRenvotorVersionPC();				// wie RenvotorMain mit -upd
			// The server's newer version sets the flag for loading the new program.
			assertTrue( cTx.getNeueVersionLaden() );
			// Showing screen 1 with the flag set downloads and takes over the new jar.
			cTx.zeigeNeuesBild( 1 );
			ProgrammStart.shell().dispose();		// das Programm hat die Datenbank schon geschlossen
			assertTrue( ProgrammStart.log().contains( "Meldung: Eine neue Programmversion wurde übernommen." ) );
			try( JarFile lJar = new JarFile( new File( lLib, "Renvotor_aktuell.jar" ) ) ) {
				// The downloaded jar must carry the server's version file.
				assertEquals( "2.2", IOUtils.toString( lJar.getInputStream( lJar.getEntry( "renvotor/version.txt" ) ), StandardCharsets.UTF_8 ) );
			}
		}
		finally {
			// Removes the jar even when an assertion fails, so later runs find no leftover file.
			new File( lLib, "Renvotor_aktuell.jar" ).delete();
			if( !lLibDa ) {
				lLib.delete();
			}
		}
	}

	@Test
	public void updateMitGleicherVersion() throws Exception {
		ProgrammStart.starteMitServer( tmp.getRoot(), null );
		datenbankFreigeben();
		// With "-upd" the child process only checks the version and exits with status 0.
		Process lProgramm = starteProgramm( "-upd" );
		assertEquals( 0, lProgramm.waitFor() );
		assertTrue( ProgrammStart.log().contains( "Version Server: 2.1 neu laden: false" ) );
		// With equal versions nothing is downloaded, so no lib folder appears in the child's
		// working directory.
		assertFalse( new File( tmp.getRoot(), "lib" ).exists() );
	}

	//---- Hilfen

	private RenvotorContext anmelden() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.knopf( "Login mit Nutzernummer" );
		fuelle( "10234", "Helga", "Sommerfeld", "14.05.1949", "" );
		ProgrammStart.knopf( "Ok" );
		assertTrue( cTx.istAngemeldet() );
		return cTx;
	}

	/** Datenbank schließen, damit ein zweiter Prozess sie öffnen kann; der Server läuft weiter */
	private void datenbankFreigeben() throws Exception {
		// The database is shut down before the shell is disposed; the server keeps running for the
		// second process.
		RenvotorDB.shutdown();
		ProgrammStart.shell().dispose();
	}

	/** Das Programm wie mit dem README-Befehl im Temp-Ordner starten */
	private Process starteProgramm( String... pArgs ) throws Exception {
		// Uses the test's own Java home and class path, so the child runs the same classes.
		List<String> lBefehl = new ArrayList<String>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java",
				"-cp", System.getProperty( "java.class.path" ), "renvotor.RenvotorMain" ) );
		lBefehl.addAll( Arrays.asList( pArgs ) );
		// The child runs in the temp root and writes stdout and stderr together to ausgabe.txt.
		return new ProcessBuilder( lBefehl ).directory( tmp.getRoot() ).redirectErrorStream( true )
				.redirectOutput( new File( tmp.getRoot(), "ausgabe.txt" ) ).start();
	}

	private static String letzteRegistrierung() {
		List<String> lListe = BibliotheksServer.getRegistrierungen();
		// Takes the newest registration; an empty list makes get throw.
		return lListe.get( lListe.size() - 1 );
	}

	/** Priorität der Bestellung im Profil 1 (Daisy) laut Server, -1 wenn es sie dort nicht gibt */
	private static int serverPrio( int pKatalogNr ) throws Exception {
		// Reads the server's order list and compares only catalog numbers.
		for( RenvotorBestellungXML lB : Bst.restClient.leseBestellListe( 1, 1, 100, 1 ).getTrefferliste() ) {
			if( lB.getKatalogNr() == pKatalogNr ) {
				return lB.getBestPrioNr();
			}
		}
		return -1;
	}

	private static int zahl( String pSql ) throws Exception {
		// The first value must be a number; a non-numeric or null value makes parseInt throw.
		return Integer.parseInt( text( pSql ) );
	}

	private static String text( String pSql ) throws Exception {
		try( ResultSet lRS = Bst.conn.createStatement().executeQuery( pSql ) ) {
			// Only the first column of the first row is read; the queries used return one row.
			lRS.next();
			return lRS.getString( 1 );
		}
	}

	/** Textfelder des Bildes in ihrer Reihenfolge */
	private static List<Text> texte() {
		List<Text> lListe = new ArrayList<Text>();
		sammle( ProgrammStart.shell(), Text.class, lListe );
		return lListe;
	}

	/**
	 * Depth-first pre-order, so the list follows build order, which fuelle and tabelle( i ) rely
	 * on.
	 */
	private static void sammle( Composite pC, Class pKlasse, List pListe ) {
		for( Control lC : pC.getChildren() ) {
			if( pKlasse.isInstance( lC ) ) {
				pListe.add( lC );
			}
			if( lC instanceof Composite ) {
				sammle( (Composite) lC, pKlasse, pListe );
			}
		}
	}

	/** Felder der Reihe nach füllen; null lässt ein Feld, wie es ist */
	private static void fuelle( String... pWerte ) {
		List<Text> lTexte = texte();
		for( int i = 0; i < pWerte.length; i++ ) {
			// Values beyond the number of fields make get throw; null skips a field without
			// changing it.
			if( pWerte[i] != null ) {
				lTexte.get( i ).setText( pWerte[i] );
			}
		}
	}

	private static void fuelleRegistrierung( String pTelefon ) {
		// Ten values in form order: salutation, first and last name, birth date, phone, e-mail, an
		// empty field, street, postcode, place.
		fuelle( "Frau", "Greta", "Lindqvist", "07.03.1978", pTelefon, "greta.lindqvist@example.org", "", "Am Deich 4", "25980", "Sylt" );
	}

	/**
	 * Throws a NullPointerException when no button has this text.
	 */
	private static void kreuze( String pText ) {
		( (Button) ProgrammStart.finde( ProgrammStart.shell(), Button.class, pText ) ).setSelection( true );
	}

	/** i-te Tabelle des Bildes, null wenn es sie nicht gibt */
	private static Table tabelle( int i ) {
		List<Table> lListe = new ArrayList<Table>();
		sammle( ProgrammStart.shell(), Table.class, lListe );
		// An index beyond the tables found gives null, which tests use to check that a screen has
		// no such table.
		return i < lListe.size() ? lListe.get( i ) : null;
	}

	private static List<String> spalte( Table pTable, int pSpalte ) {
		List<String> lListe = new ArrayList<String>();
		for( TableItem lItem : pTable.getItems() ) {
			lListe.add( lItem.getText( pSpalte ) );
		}
		return lListe;
	}

	/** Zeile mit dieser Katalognummer (Spalte Nr.) */
	private static int zeile( Table pTable, String pKatalogNr ) {
		// Column 4 holds the catalog number; -1 when no row has it, which waehle would then pass
		// to setSelection.
		return spalte( pTable, 4 ).indexOf( pKatalogNr );
	}

	/** Zeile wählen wie mit der Maus */
	private static void waehle( Table pTable, int pZeile ) {
		pTable.setSelection( pZeile );
		// setSelection fires no event, so Selection is sent by hand, as a mouse click would.
		pTable.notifyListeners( SWT.Selection, new Event() );
	}

	private static void taste( Control pControl, char pZeichen ) {
		Event lEvent = new Event();
		// Only character is set, e.g. '\r' for Enter or SWT.DEL for Delete, which is what the
		// table's key listener reads.
		lEvent.character = pZeichen;
		pControl.notifyListeners( SWT.KeyDown, lEvent );
	}
}
