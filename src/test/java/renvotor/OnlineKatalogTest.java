/*
 * Tests that drive the main window the way a user would, against a BibliotheksServer that
 * ProgrammStart.starteMitServer starts on a free port. Results are read from the hit-list group
 * title, from the columns of the hit table and from the program's log file. Each test starts its
 * own program in a fresh TemporaryFolder, and the @After method shuts that program and the server
 * down. Some tests place a catalog zip in the catalog folder before the start so that it loads at
 * start. Others store a supplement date, restart the program and react to the start notice.
 */
package renvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.BibliotheksServer;

import renvotor.katalog.Familie;
import renvotor.katalog.Lib;
import renvotor.katalog.Werk;
import renvotor.tools.db.RenvotorDB;

/**
 * Online-Katalog (E1 bis E3) und Werke des letzten Nachtrags (B6) gegen den im Test gestarteten
 * Server-Stand-in.
 */
public class OnlineKatalogTest {

	/**
	 * ProgrammStart.finde compares a Text control's content with equals, so this string must match
	 * the notice text exactly, including the line break.
	 */
	private static final String hinweisText = "Sie haben seit längerer Zeit keine neuen Werke geladen.\n"
			+ "Betätigen Sie die Enter-Taste, damit neue Werke geladen werden.";

	/**
	 * Its root becomes Bst.userDir on each start, so the database, the log and the catalogs begin
	 * empty in every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void ende() throws Exception {
		// beende stops the REST client and the server and resets restUrl, so the next test gets a
		// new port and server.
		ProgrammStart.beende();
	}

	/** Start mit dem Katalog-Zip, wie der Server es ausliefert, im Katalogordner: es wird beim Start geladen */
	private RenvotorContext starteMitKatalog( String pKurzID ) throws Exception {
		// Creates the catalog folder under the test root so that baueKatalogZip has a target
		// directory.
		File lKataloge = new File( tmp.getRoot(), Bst.libVerzeichnis );
		lKataloge.mkdirs();
		BibliotheksServer.baueKatalogZip( new File( "stubs/data" ), pKurzID, lKataloge );
		return ProgrammStart.starteMitServer( tmp.getRoot(), pKurzID );
	}

	/** Suchbegriff ins Schnellsuchfeld, dann den Knopf drücken */
	private void suche( String pBegriff, String pKnopf ) {
		// The search text goes into the first Text inside the group whose title ends in
		// "Suchwort". The button's listeners then run synchronously, so the hit list already
		// exists when the call returns.
		Group lSuchwort = (Group) gruppe( ProgrammStart.shell(), "Suchwort" );
		( (Text) ProgrammStart.finde( lSuchwort, Text.class, null ) ).setText( pBegriff );
		ProgrammStart.knopf( pKnopf );
	}

	/** Titel der Trefferliste (Bild 4) */
	private String titel() {
		// Returns null when no group title ends in "Treffer", which is how a search without hits
		// shows up.
		Group lG = (Group) gruppe( ProgrammStart.shell(), "Treffer" );
		return lG == null ? null : lG.getText();
	}

	/**
	 * Searches depth-first in child order and checks each child before descending into it. A Group
	 * is also a Composite, so a group with a non-matching title is still searched inside.
	 */
	private Group gruppe( Composite pC, String pEnde ) {
		for( Control lC : pC.getChildren() ) {
			if( lC instanceof Group && ( (Group) lC ).getText().endsWith( pEnde ) ) {
				return (Group) lC;
			}
			if( lC instanceof Composite ) {
				Group lG = gruppe( (Composite) lC, pEnde );
				if( lG != null ) {
					return lG;
				}
			}
		}
		return null;
	}

	/** Spalte pSpalte aller Zeilen der Trefferliste, durch Leerzeichen getrennt */
	private String spalte( int pSpalte ) {
		// Uses the first Table in the shell and appends a space after each row. One row holding
		// "10001" therefore gives "10001 ", which is the exact value expected after the "Hafen"
		// search.
		Table lT = (Table) ProgrammStart.finde( ProgrammStart.shell(), Table.class, null );
		StringBuilder lSb = new StringBuilder();
		for( int i = 0; i < lT.getItemCount(); i++ ) {
			lSb.append( lT.getItem( i ).getText( pSpalte ) ).append( " " );
		}
		return lSb.toString();
	}

	/**
	 * Steps the calendar back pTage days from now. The round trip through toString and valueOf
	 * drops the time of day, so the result compares equal, as a string, to dates stored in the
	 * Lib.
	 */
	private static java.sql.Date vorTagen( int pTage ) {
		GregorianCalendar lCal = new GregorianCalendar();
		lCal.add( GregorianCalendar.DATE, -pTage );
		return java.sql.Date.valueOf( new java.sql.Date( lCal.getTimeInMillis() ).toString() );
	}

	/**
	 * Commits after saving, so a program restarted on the same folder reads the new date. A null
	 * date is also accepted and stands for no supplement at all.
	 */
	private static void setzeNachtragDatum( Lib pLib, java.sql.Date pDatum ) throws Exception {
		pLib.setLibNachtragDatum( pDatum );
		pLib.speichernDB();
		RenvotorDB.commit();
	}

	@Test
	public void onlineSucheNachNameBlaettertUeberDenServer() throws Exception {
		// A null catalog means no startKat. The "Online-Suche" entry switches to online mode here,
		// and selecting it again later switches back to offline.
		ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.menue( "Online-Suche" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Online Suche (REST)" ) );
		suche( "Marquardt, Bernd", "Schnellfinden Name" );
		// With 23 hits and 20 rows on the first page there are 2 pages, and the second page holds
		// the remaining 3 hits.
		assertEquals( "Seite-Nr 1 von 2 - 23 Treffer", titel() );
		assertEquals( 20, ( (Table) ProgrammStart.finde( ProgrammStart.shell(), Table.class, null ) ).getItemCount() );

		ProgrammStart.menue( "Nächste Seite" );
		assertEquals( "Seite-Nr 2 von 2 - 23 Treffer", titel() );
		assertTrue( spalte( 3 ).contains( "10024" ) );
		// "Nächste Seite" on the last page, "Vorige Seite" on the first page, "Zum Ende" on the
		// last and "Zum Anfang" on the first all leave the page unchanged. They only produce the
		// messages checked at the end.
		ProgrammStart.menue( "Nächste Seite" );
		ProgrammStart.menue( "Zum Ende" );
		ProgrammStart.menue( "Vorige Seite" );
		assertEquals( "Seite-Nr 1 von 2 - 23 Treffer", titel() );
		ProgrammStart.menue( "Vorige Seite" );
		ProgrammStart.menue( "Zum Anfang" );
		ProgrammStart.menue( "Zum Ende" );
		assertEquals( "Seite-Nr 2 von 2 - 23 Treffer", titel() );
		ProgrammStart.menue( "Zum Anfang" );
		assertEquals( "Seite-Nr 1 von 2 - 23 Treffer", titel() );
		// The log is read once after all navigation, so each message only has to appear somewhere
		// in it, in any order.
		String lLog = ProgrammStart.log();
		for( String lMeldung : new String[]{ "REST: Keine weitere Seite", "REST: Die letzte Seite wird angezeigt",
				"REST: Keine vorherige Seite", "REST: Die 1. Seite wird angezeigt" } ) {
			assertTrue( lMeldung, lLog.contains( "Meldung: " + lMeldung ) );
		}
	}

	@Test
	public void onlineSucheNachWortUndTitelOhneTrefferUndWiederAus() throws Exception {
		ProgrammStart.starteMitServer( tmp.getRoot(), null );
		ProgrammStart.menue( "Online-Suche" );
		// "Hafen" steht nur in der Annotation von 10001: alles findet es, der Titel nicht
		suche( "Hafen", "Schnellfinden alles" );
		assertEquals( "Seite-Nr 1 von 1 - 1 Treffer", titel() );
		assertEquals( "10001 ", spalte( 3 ) );
		// "Zurück" leaves the hit list, so the next search starts from the search picture.
		ProgrammStart.menue( "Zurück" );
		suche( "Hafen", "Schnellfinden Titel" );
		assertNull( titel() );
		assertTrue( ProgrammStart.log().contains( "Meldung: Es wurden keine Treffer gefunden." ) );

		// Back in offline mode, the Daisy quick-search button is present. This program started
		// without a catalog, so a local search only logs that the catalog is not loaded.
		ProgrammStart.menue( "Online-Suche" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Offline Suche" ) );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Schnellsuche Daisy" ) );
		suche( "Hafen", "Schnellfinden alles" );
		assertTrue( ProgrammStart.log().contains( "Lokale Suche ist nicht möglich, Katalog ist nicht geladen." ) );
	}

	@Test
	public void katalogVomNetzLadenNurWennNeuer() throws Exception {
		// The catalog URL is pointed at this test's server and committed before the download menu
		// uses it.
		RenvotorContext cTx = ProgrammStart.starteMitServer( tmp.getRoot(), "bhbb" );
		cTx.getAktLib().setLibKatalogURL( ProgrammStart.restUrl + "katalog/renvotor_bhbb.zip" );
		cTx.getAktLib().speichernDB();
		RenvotorDB.commit();
		ProgrammStart.menue( "Katalog vom Netz Laden" );
		File lZip = new File( tmp.getRoot(), "kataloge/renvotor_bhbb.zip" );
		assertTrue( lZip.exists() );
		// Both times are compared in whole seconds: a server time of 1234567 ms must appear on the
		// zip as 1234000.
		assertEquals( new File( tmp.getRoot(), "serverdaten/katalog_bhbb.xml" ).lastModified() / 1000 * 1000, lZip.lastModified() );

		ProgrammStart.menue( "Katalog laden" );
		assertTrue( cTx.getAktLib().istGeladen() );
		assertEquals( 11, Werk.getAnzWerk() );
		// The local zip now carries the server's time, so a second download finds nothing newer.
		ProgrammStart.menue( "Katalog vom Netz Laden" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Es ist kein neuer Katalog verfügbar" ) );
	}

	@Test
	public void neueWerkeLadenSpeichertUndZeigtSie() throws Exception {
		// The zip placed by starteMitKatalog is loaded at start, so the supplement works on a
		// loaded catalog.
		RenvotorContext cTx = starteMitKatalog( "dzbd" );
		assertTrue( cTx.getAktLib().istGeladen() );
		ProgrammStart.menue( "Werke des letzten Nachtrags" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Es ist noch kein Nachtrag geladen" ) );

		ProgrammStart.menue( "Neue Werke laden" );
		// Loading new works opens their hit list directly, and its title shows only the hit count,
		// with no page part.
		assertTrue( ProgrammStart.log().contains( "1 neue Familien und\n4 neue Werke wurden übernommen." ) );
		assertEquals( "4 Treffer", titel() );
		String lNr = spalte( 3 );
		for( String lKatalogNr : new String[]{ "10003", "10023", "10024", "10025" } ) {
			assertTrue( lNr, lNr.contains( lKatalogNr ) );
		}
		assertEquals( "Sternenwanderer", Familie.leseFamilie( 503 ).getFamTitel() );
		// The supplement date becomes yesterday, while the "from" date of the last supplement
		// comes from the server's data.
		assertEquals( vorTagen( 1 ).toString(), cTx.getAktLib().getLibNachtragDatum().toString() );
		assertEquals( "2026-11-15", cTx.getAktLib().getLibLetzterNachtragDatumVon().toString() );

		ProgrammStart.menue( "Zurück" );
		suche( "Wendeborn", "Schnellfinden Name" );
		assertEquals( "2 Treffer", titel() );

		ProgrammStart.menue( "Zurück" );
		// With a supplement date of today, the next load has nothing to fetch and reports the
		// catalog as current.
		setzeNachtragDatum( cTx.getAktLib(), Bst.heute );
		ProgrammStart.menue( "Neue Werke laden" );
		assertTrue( ProgrammStart.log().contains( "Meldung: Der Katalog ist aktuell." ) );
	}

	@Test
	public void brailleNachtragUebernimmtErscheinungsortVomServer() throws Exception {
		starteMitKatalog( "bhbb" );
		ProgrammStart.menue( "Neue Werke laden" );
		// The place of publication from the server is stored in the work field and also in the
		// braille detail text.
		assertEquals( "Kiel", Werk.leseWerk( 20006 ).getOrtErsch() );
		assertTrue( Werk.leseWerk( 20006 ).getDetailBraille().toString().contains( "Erscheinungsort: Kiel" ) );
	}

	/**
	 * Sends a KeyDown event with keyCode '\r' straight to the field's listeners, which is what the
	 * notice asks the user to press.
	 */
	private static void drueckeEnter( Text pText ) {
		Event lEnter = new Event();
		lEnter.keyCode = '\r';
		pText.notifyListeners( SWT.KeyDown, lEnter );
	}

	/** Katalog ohne Nachtrag: Hinweis und neue Werke gehen vom Katalogdatum aus */
	@Test
	public void ohneNachtragGiltDasKatalogDatum() throws Exception {
		RenvotorContext cTx = starteMitKatalog( "dzbd" );
		// The null date is committed and the program restarted, so the start reads a Lib that has
		// no supplement date.
		setzeNachtragDatum( cTx.getAktLib(), null );
		ProgrammStart.beende();
		ProgrammStart.starteMitServer( tmp.getRoot(), "dzbd" );
		drueckeEnter( (Text) ProgrammStart.finde( ProgrammStart.shell(), Text.class, hinweisText ) );
		// Without a supplement, the range offered starts at the catalog date and ends yesterday.
		assertTrue( ProgrammStart.log().contains( "neue Werke eingespielt werden?\nvon: 01.11.2026 bis: " + Bst.getDatumStr( vorTagen( 1 ) ) ) );
		assertTrue( ProgrammStart.log().contains( "neue Werke wurden übernommen." ) );
	}

	@Test
	public void startHinweisBeiNachtragAelterAls30Tagen() throws Exception {
		RenvotorContext cTx = starteMitKatalog( "dzbd" );
		// Thirty-one days is past the 30-day limit, so the restarted program shows the notice
		// field.
		setzeNachtragDatum( cTx.getAktLib(), vorTagen( 31 ) );
		ProgrammStart.beende();
		ProgrammStart.starteMitServer( tmp.getRoot(), "dzbd" );
		Text lHinweis = (Text) ProgrammStart.finde( ProgrammStart.shell(), Text.class, hinweisText );
		assertNotNull( lHinweis );
		drueckeEnter( lHinweis );
		assertTrue( ProgrammStart.log().contains( "4 neue Werke wurden übernommen." ) );

		// Nachtrag bis gestern: kein Hinweis
		Bst.cTx.setErstmals( true );
		// Rebuilds picture 1 with the first-time flag set, as happens at start. Pressing Enter
		// moved the supplement date to yesterday, so the notice is now absent.
		Bst.cTx.zeigeNeuesBild( 1 );
		assertNull( ProgrammStart.finde( ProgrammStart.shell(), Text.class, hinweisText ) );
	}
}
