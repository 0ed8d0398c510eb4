package renvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.BibliotheksServer;

import renvotor.katalog.Nutzer;
import renvotor.katalog.OfflineBestellung;
import renvotor.katalog.ProfilBestellung;

/**
 * Bestellen (D1 bis D3): aus der Trefferliste online und offline, für Daisy-Online, die
 * Offline-Bestellliste (Bild 5) mit Senden, Löschen und Datei über Bild 6. Das Programm läuft
 * mit dem Server-Stand-in und dem geladenen Daisy-Katalog dzbd; Datei und Mail aus Bild 5 selbst
 * prüft renvotor.bilder.OfflineBestellBildTest.
 */
public class BestellungTest {

	/**
	 * Each test gets a fresh folder as the program's working directory, so the database and
	 * written files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by starte, so starte must be the first call in every test.
	 */
	private RenvotorContext cTx;

	@After
	public void ende() throws Exception {
		// Runs after every test, including failed ones, so the next test starts a new program.
		ProgrammStart.beende();
	}

	/** Katalog dzbd in den Katalogordner legen, Programm mit Server starten (lädt ihn beim Start) */
	private void starte() throws Exception {
		BibliotheksServer.baueKatalogZip( new File( "stubs/data" ), "dzbd", tmp.newFolder( "kataloge" ) );
		cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
	}

	/** Anmelden wie MeineDatenBild: Daten des Nutzers speichern, login, Hauptbild */
	private void login( int pNr, String pVorname, String pNachname, String pDatum ) throws Exception {
		// The user's data are stored in the database before cTx.login is called, as the screen
		// does; screen 1 is shown afterwards so that later searches start from the main screen.
		Nutzer lN = cTx.getNutzer();
		lN.setNutzNr( pNr );
		lN.setVorname( pVorname );
		lN.setNachname( pNachname );
		lN.setGeburtsdatum( new java.sql.Date( Bst.df_ttmmjjjj.parse( pDatum ).getTime() ) );
		lN.speichernDB();
		assertTrue( cTx.login() );
		cTx.zeigeNeuesBild( 1 );
	}

	/** Schnellfinden alles im Hauptbild; zeigt die Trefferliste */
	private Table suche( String pWort ) throws Exception {
		// The search field is found as a Text whose content is empty, so the main screen is shown
		// first; the first table in the shell is then the hit list.
		cTx.zeigeNeuesBild( 1 );
		( (Text) ProgrammStart.finde( ProgrammStart.shell(), Text.class, "" ) ).setText( pWort );
		ProgrammStart.knopf( "Schnellfinden alles" );
		return tabellen().get( 0 );
	}

	/** Zeilen mit diesen Katalognummern (Spalte Nr.) der Trefferliste wählen */
	private void waehle( Table pTable, int... pNr ) {
		List<Integer> lZeilen = new ArrayList<>();
		for( int lNr : pNr ) {
			for( int i = 0; i < pTable.getItemCount(); i++ ) {
				if( pTable.getItem( i ).getText( 3 ).equals( "" + lNr ) ) {
					lZeilen.add( i );
				}
			}
		}
		pTable.setSelection( lZeilen.stream().mapToInt( Integer::intValue ).toArray() );
		// setSelection alone sends no event, so the Selection event is fired by hand to make the
		// screen act as on a mouse click.
		pTable.notifyListeners( SWT.Selection, null );
	}

	/**
	 * Tables are listed depth-first in widget order, so index 0 is the first table in the window
	 * and index 1 the next one.
	 */
	private List<Table> tabellen() {
		List<Table> lListe = new ArrayList<>();
		sammle( ProgrammStart.shell(), lListe );
		return lListe;
	}

	private void sammle( Composite pC, List<Table> pListe ) {
		for( Control lC : pC.getChildren() ) {
			if( lC instanceof Table ) {
				pListe.add( (Table) lC );
			}
			if( lC instanceof Composite ) {
				sammle( (Composite) lC, pListe );
			}
		}
	}

	/** Katalognummern der Bestellungen eines Profils in der lokalen Datenbank */
	private String bestellungen( int pProfLiNr ) throws Exception {
		List<Integer> lNr = new ArrayList<>();
		// The list is sorted afterwards, so the string is the same whatever order the rows come
		// in, for example "[10004, 10005]".
		for( Object lB : ProfilBestellung.leseBestellungenInProfLi( 1, pProfLiNr, 2 ) ) {
			lNr.add( ( (ProfilBestellung) lB ).getKatalogNr() );
		}
		lNr.sort( null );
		return lNr.toString();
	}

	private String offline() throws Exception {
		List<Integer> lNr = new ArrayList<>();
		for( Object lB : OfflineBestellung.leseAlleOfflineBestellungen() ) {
			lNr.add( ( (OfflineBestellung) lB ).getKatalogNr() );
		}
		lNr.sort( null );
		return lNr.toString();
	}

	private int port() {
		String lUrl = ProgrammStart.restUrl;
		return Integer.parseInt( lUrl.substring( lUrl.lastIndexOf( ':' ) + 1, lUrl.length() - 1 ) );
	}

	@Test
	public void werkAlleWerkeUndFamilieOnlineBestellen() throws Exception {
		starte();
		login( 10911, "Jonas", "Weidmann", "30.01.1985" );
		Table lTreffer = suche( "Kolbeck" );
		waehle( lTreffer, 10014 );
		ProgrammStart.knopf( "Werk bestellen" );
		waehle( lTreffer, 10004 );
		ProgrammStart.knopf( "Alle Titel der Familie bestellen" );
		assertTrue( ProgrammStart.log().contains( "Sollen alle 3 Titel der Familie bestellt werden?" ) );
		suche( "Quast" );
		ProgrammStart.knopf( "Alle Werke bestellen" );

		// vom Server neu gelesen: alle sechs im aktiven Profil 1, in der Mediathek gezeigt
		cTx.zeigeNeuesBild( 1 );
		ProgrammStart.knopf( "Aktualisieren" );
		assertEquals( "[10004, 10005, 10010, 10014, 10018, 10022]", bestellungen( 1 ) );
		// The second table in the shell is the order list of the media screen.
		assertEquals( 6, tabellen().get( 1 ).getItemCount() );
		assertEquals( "[]", offline() );
	}

	@Test
	public void bereitsBestelltArchivUndAbgelehnt() throws Exception {
		starte();
		login( 10234, "Helga", "Sommerfeld", "14.05.1949" );
		// 10019 schon auf dem Server bestellt, aber nicht in der lokalen Datenbank: der Server sagt 400
		assertEquals( 200, Bst.restClient.leseProfil() );
		Bst.restClient.bestelleWerk( 1, 1, 10019, false );
		suche( "Harms" );
		ProgrammStart.knopf( "Alle Werke bestellen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Fehler bei Bestellung für 10019" ) );
		// 10001 im Archiv: es wird gefragt (Antwort ja im Test) und bestellt
		assertTrue( ProgrammStart.log().contains( "Frage: Das Werk Nebel über dem Fischmarkt war bereits ausgeliehen (Archiv)" ) );
		assertTrue( bestellungen( 1 ).contains( "10001" ) );

		// 10004 ist bestellt (aus den gespeicherten Bestellungen): Marke in der Liste, nicht noch einmal
		Table lTreffer = suche( "Kolbeck" );
		waehle( lTreffer, 10004 );
		// Column 6 of the hit list shows the mark for works that are already ordered.
		assertEquals( "Bestellt", lTreffer.getSelection()[0].getText( 6 ) );
		ProgrammStart.knopf( "Werk bestellen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Das Werk Das Haus am Deich ist bereits bestellt." ) );
		assertTrue( ProgrammStart.log().contains( "Meldung: Keine Werke wurden bestellt." ) );
	}

	@Test
	public void zeitablaufUndKeineVerbindung() throws Exception {
		starte();
		login( 10911, "Jonas", "Weidmann", "30.01.1985" );
		Table lTreffer = suche( "Quast" );

		// 408: der neu gestartete Server kennt die Sitzung nicht mehr, der Nutzer wird abgemeldet
		BibliotheksServer.start( port(), new File( tmp.getRoot(), "serverdaten" ) );
		waehle( lTreffer, 10010 );
		ProgrammStart.knopf( "Werk bestellen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Zeitablauf - bitte neu anmelden (login)" ) );
		assertFalse( cTx.istAngemeldet() );

		// 503: Server weg; danach gehen die Bestellungen in die Offline-Bestellliste
		login( 10911, "Jonas", "Weidmann", "30.01.1985" );
		lTreffer = suche( "Quast" );
		// With the server stopped, the first order only reports the missing connection and stores
		// nothing; the second one goes into the offline list.
		BibliotheksServer.stop();
		waehle( lTreffer, 10010 );
		ProgrammStart.knopf( "Werk bestellen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Keine Internetverbindung?" ) );
		assertEquals( "[]", offline() );
		ProgrammStart.knopf( "Werk bestellen" );
		assertEquals( "[10010]", offline() );
		assertEquals( "[]", bestellungen( 1 ) );

		// Bild 5 beim Senden mit abgelaufener Sitzung: abgemeldet, die Bestellung bleibt in der Liste
		BibliotheksServer.start( port(), new File( tmp.getRoot(), "serverdaten" ) );
		ProgrammStart.knopf( "Offline-Bestellliste" );
		ProgrammStart.knopf( "Bestellung erstellen" );
		assertFalse( cTx.istAngemeldet() );
		assertEquals( "[10010]", offline() );
	}

	@Test
	public void serverfehlerBestelltNichts() throws Exception {
		starte();
		login( 10911, "Jonas", "Weidmann", "30.01.1985" );
		Table lTreffer = suche( "Quast" );
		// statt des Stand-ins ein Server, der jede Anfrage mit 500 beantwortet
		BibliotheksServer.stop();
		HttpServer lServer = HttpServer.create( new InetSocketAddress( "localhost", port() ), 0 );
		lServer.createContext( "/", pEx -> { pEx.sendResponseHeaders( 500, -1 ); pEx.close(); } );
		lServer.start();
		try {
			waehle( lTreffer, 10010 );
			ProgrammStart.knopf( "Werk bestellen" );
			waehle( lTreffer, 10018 );
			ProgrammStart.knopf( "Für Daisy-Online bestellen" );
		}
		finally {
			// Stopped in finally, so the port is freed even if a button press throws.
			lServer.stop( 0 );
		}
		String lLog = ProgrammStart.log();
		assertTrue( lLog.contains( "Meldung: Fehler bei Bestellung für 10010" ) );
		assertTrue( lLog.contains( "Meldung: Fehler bei Bestellung für 10018" ) );
		// With limit -1, split keeps trailing empty pieces, so the count of pieces minus one is
		// the number of times the message appears: here once per press.
		assertEquals( 2, lLog.split( "Meldung: Keine Werke wurden bestellt.", -1 ).length - 1 );
		assertEquals( "[]", offline() );
	}

	@Test
	public void fuerDaisyOnlineBestellenNurOnline() throws Exception {
		starte();
		login( 10911, "Jonas", "Weidmann", "30.01.1985" );
		Table lTreffer = suche( "Ruhland" );
		waehle( lTreffer, 10021 );
		ProgrammStart.knopf( "Für Daisy-Online bestellen" );
		assertTrue( ProgrammStart.log().contains( "Frage: Soll das Werk 10021 Ruhland, Mira: Die Sprache der Bienen für Daisy-Online bestellt werden?" ) );
		assertEquals( 200, Bst.restClient.leseProfil() );
		// Profile 36 is the Daisy-Online profile.
		assertEquals( "[10021]", bestellungen( 36 ) );

		// ohne Verbindung: keine Offline-Bestellung
		BibliotheksServer.stop();
		// The connection test runs after the stop, so the program knows it is offline before the
		// order is tried.
		cTx.testRestVerbindung();
		waehle( lTreffer, 10008 );
		ProgrammStart.knopf( "Für Daisy-Online bestellen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Bestellungen für Daisy-Online können nur online vorgenommen werden." ) );
		assertEquals( "[10021]", bestellungen( 36 ) );
		assertEquals( "[]", offline() );
	}

	@Test
	public void offlineBestellenUndBestelllisteLoeschen() throws Exception {
		// No login here, so orders go to the offline list.
		starte();
		Table lTreffer = suche( "Harms" );
		waehle( lTreffer, 10001, 10002, 10019 );
		ProgrammStart.knopf( "Werk bestellen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Bestellungen werden in der Offline-Bestellliste gesammelt." ) );
		assertEquals( "[10001, 10002, 10019]", offline() );
		// die Marke kommt aus den gespeicherten Bestellungen
		lTreffer = suche( "Harms" );
		assertEquals( "Bestellt", lTreffer.getItem( 0 ).getText( 6 ) );

		ProgrammStart.knopf( "Offline-Bestellliste" );
		Table lListe = tabellen().get( 0 );
		assertEquals( 3, lListe.getItemCount() );
		// Selects the second of the three rows.
		lListe.setSelection( 1 );
		ProgrammStart.knopf( "Offline-Bestellung löschen" );
		assertEquals( 2, tabellen().get( 0 ).getItemCount() );
		assertEquals( 2, OfflineBestellung.getAnzOfflineBestellungen() );
		ProgrammStart.knopf( "Bestellliste löschen" );
		assertEquals( 0, tabellen().get( 0 ).getItemCount() );
		assertEquals( "[]", offline() );
	}

	@Test
	public void bestelllisteNachLoginSenden() throws Exception {
		starte();
		waehle( suche( "Quast" ), 10010, 10018 );
		ProgrammStart.knopf( "Werk bestellen" );
		ProgrammStart.knopf( "Offline-Bestellliste" );
		ProgrammStart.knopf( "Bestellung erstellen" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Sie sind nicht angemeldet." ) );
		assertEquals( "[10010, 10018]", offline() );

		// angemeldet: 10018 lehnt der Server ab (schon bestellt), es bleibt in der Liste
		login( 10911, "Jonas", "Weidmann", "30.01.1985" );
		// 10018 is ordered on the server beforehand, so sending the list gets status 400 for it
		// while 10010 is accepted and removed from the list.
		Bst.restClient.bestelleWerk( 1, 1, 10018, false );
		ProgrammStart.knopf( "Offline-Bestellliste" );
		ProgrammStart.menue( "Bestellung speichern" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Fehler bei Bestellung für 10018 (Status 400)" ) );
		assertEquals( "[10018]", offline() );
		assertEquals( 1, tabellen().get( 0 ).getItemCount() );
		// die Mediathek liest die Bestellungen neu vom Server
		ProgrammStart.knopf( "Zurück" );
		assertEquals( "[10010, 10018]", bestellungen( 1 ) );
		assertEquals( 2, tabellen().get( 1 ).getItemCount() );
	}

	@Test
	public void bestellungInDateiErstMitPersoenlichenDaten() throws Exception {
		starte();
		waehle( suche( "Harms" ), 10019 );
		ProgrammStart.knopf( "Werk bestellen" );
		ProgrammStart.knopf( "Offline-Bestellliste" );
		ProgrammStart.knopf( "Bestellung in Datei" );

		// Bild 6: Nummer, Anrede, Vorname, Nachname, Geburtsdatum, Mail, vier Adresszeilen
		List<Text> lFelder = new ArrayList<>();
		sammleTexte( ProgrammStart.shell(), lFelder );
		String[] lWerte = { "10911", "Herr", "Jonas", "Weidmann", "30.01.1985", "", "Lindenweg 5", "12345 Nordstadt" };
		for( int i = 0; i < lWerte.length; i++ ) {
			lFelder.get( i ).setText( lWerte[i] );
		}
		ProgrammStart.knopf( "Ok" );

		// zurück in Bild 5, die Datei ist geschrieben
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), org.eclipse.swt.widgets.Button.class, "Bestellung in Datei" ) );
		// The file is expected at the root of the temporary folder under this name.
		String lText = FileUtils.readFileToString( new File( tmp.getRoot(), "bestellung.txt" ), StandardCharsets.UTF_8 );
		assertTrue( lText, lText.contains( "Nutzer-Nr.: 10911" ) );
		assertTrue( lText, lText.contains( "Herr Jonas Weidmann" ) );
		assertTrue( lText, lText.contains( "12345 Nordstadt" ) );
		assertTrue( lText, lText.contains( "Nr. 10019: Harms, Theda - Der Fall Morgenstern" ) );
	}

	private void sammleTexte( Composite pC, List<Text> pListe ) {
		for( Control lC : pC.getChildren() ) {
			// Only fields a user can type into are taken, so read-only Text widgets do not shift
			// the order of the values.
			if( lC instanceof Text && ( lC.getStyle() & SWT.READ_ONLY ) == 0 && ( (Text) lC ).getEditable() ) {
				pListe.add( (Text) lC );
			}
			if( lC instanceof Composite ) {
				sammleTexte( (Composite) lC, pListe );
			}
		}
	}
}
