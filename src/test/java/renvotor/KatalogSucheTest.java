package renvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.BibliotheksServer;

import renvotor.katalog.Lib;
import renvotor.katalog.Werk;
import renvotor.tools.SuchContext;
import renvotor.tools.db.RenvotorDB;

/**
 * Lokaler Katalog und Suche (B1 bis B5) mit den Beispielkatalogen des Server-Stand-ins: laden,
 * entladen, Schnellsuche, erweiterte Suche und Trefferliste, bedient über Menüs, Knöpfe und Felder
 * der Bilder.
 */
public class KatalogSucheTest {

	/**
	 * Gives each test its own empty root folder for catalogs, database and program data, so tests
	 * cannot see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Context returned by the most recent start; set by starte, or directly when a test restarts
	 * the program, and read by tests that check the active library.
	 */
	private RenvotorContext cTx;

	@After
	public void ende() throws Exception {
		// Runs after every test, including failed ones, so a started program and its shell never
		// carry over into the next test.
		ProgrammStart.beende();
	}

	/** Zip-Dateien der Kataloge in den Katalogordner legen und das Programm starten */
	private void starte( String... pKataloge ) throws Exception {
		// The zips must be in place before the start, because startup looks for catalogs there and
		// asks whether to load them.
		legeKataloge( pKataloge );
		cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
	}

	private void legeKataloge( String... pKataloge ) throws Exception {
		// The folder is created even when no catalog is given, so starte() with no arguments still
		// gives the program an existing, empty library folder.
		File lDir = new File( tmp.getRoot(), Bst.libVerzeichnis );
		lDir.mkdirs();
		for( String lKat : pKataloge ){
			// Builds one zip per short id from the stub data folder, which is resolved against the
			// working directory of the test run.
			BibliotheksServer.baueKatalogZip( new File( "stubs/data" ), lKat, lDir );
		}
	}

	/** erste Zeile der letzten Meldung im Log */
	private String meldung() throws Exception {
		String lLog = ProgrammStart.log();
		int i = lLog.lastIndexOf( "Meldung: " );
		// Skips the 9 characters of "Meldung: " after the last occurrence and keeps the rest up to
		// the next newline, trimmed. For example, a log ending in "Meldung: Kataloge geladen\n"
		// gives "Kataloge geladen". Returns null when no message was logged at all.
		return i < 0 ? null : lLog.substring( i + 9 ).split( "\n" )[0].trim();
	}

	/** alle Steuerelemente dieser Klasse in der Folge des Aufbaus */
	private static List alle( Composite pC, Class pKlasse ) {
		// Depth-first pre-order walk: a matching composite is added before its own children, so
		// the index in the list follows the build order that the combo( i ) and check-box helpers
		// rely on.
		List lListe = new ArrayList();
		for( Control lC : pC.getChildren() ){
			if( pKlasse.isInstance( lC ) ){
				lListe.add( lC );
			}
			if( lC instanceof Composite ){
				lListe.addAll( alle( (Composite) lC, pKlasse ) );
			}
		}
		return lListe;
	}

	/** das Textfeld hinter der Beschriftung */
	private static Text feld( String pLabel ) {
		for( Object o : alle( ProgrammStart.shell(), Label.class ) ){
			Label lLabel = (Label) o;
			if( lLabel.getText().equals( pLabel ) ){
				Control[] lKinder = lLabel.getParent().getChildren();
				// Looks only among the siblings after the label in the same parent and returns the
				// first Text there. A field placed in another composite than its label is not
				// found, and the search goes on with the next label of the same text.
				for( int i = Arrays.asList( lKinder ).indexOf( lLabel ) + 1; i < lKinder.length; i++ ){
					if( lKinder[i] instanceof Text ){
						return (Text) lKinder[i];
					}
				}
			}
		}
		throw new AssertionError( "Kein Feld " + pLabel );
	}

	/** Schnellsuche im Hauptbild mit diesem Knopf */
	private void schnell( String pKnopf, String pBegriff ) {
		feld( "Suchbegriff oder Katalognummer" ).setText( pBegriff );
		ProgrammStart.knopf( pKnopf );
	}

	private static Table tabelle() {
		// First table in the current screen, or null when the screen has none; tests use the null
		// case to prove that no hit list is shown.
		return (Table) ProgrammStart.finde( ProgrammStart.shell(), Table.class, null );
	}

	private static int spalte( String pKopf ) {
		TableColumn[] lSpalten = tabelle().getColumns();
		for( int i = 0; i < lSpalten.length; i++ ){
			if( lSpalten[i].getText().equals( pKopf ) ){
				return i;
			}
		}
		throw new AssertionError( "Keine Spalte " + pKopf );
	}

	/** Katalognummern der angezeigten Treffer */
	private static String nummern() {
		// The column is found by its header because the column order differs between Daisy,
		// Braille and film lists.
		int lSpalte = spalte( "Nr." );
		List lNr = new ArrayList();
		for( TableItem lItem : tabelle().getItems() ){
			lNr.add( lItem.getText( lSpalte ) );
		}
		return lNr.toString();
	}

	private static String gewaehlteNr() {
		// Expects a selected row; with an empty selection the array access throws.
		return tabelle().getSelection()[0].getText( spalte( "Nr." ) );
	}

	private static void waehleZeile( int i ) {
		tabelle().setSelection( i );
		// setSelection alone fires no event in SWT, so the Selection event is sent by hand to let
		// the program react as it would to a mouse click, for example by updating the detail text.
		tabelle().notifyListeners( SWT.Selection, new Event() );
	}

	private static void taste( int pTaste ) {
		Event lEvent = new Event();
		lEvent.keyCode = pTaste;
		// Only keyCode is set, which is the field the list uses for SWT.PAGE_UP and SWT.PAGE_DOWN.
		tabelle().notifyListeners( SWT.KeyDown, lEvent );
	}

	/** Text des Detailfelds im Trefferbild */
	private static String detail() {
		// The detail may be a plain Text or a StyledText, so both kinds are collected and the
		// first one whose content holds "Werk-Nr" is taken.
		List lFelder = alle( ProgrammStart.shell(), Text.class );
		lFelder.addAll( alle( ProgrammStart.shell(), StyledText.class ) );
		for( Object o : lFelder ){
			String lText = o instanceof Text ? ( (Text) o ).getText() : ( (StyledText) o ).getText();
			if( lText.contains( "Werk-Nr" ) ){
				return lText;
			}
		}
		throw new AssertionError( "Kein Detail" );
	}

	// Erweiterte Suche: Combos in der Folge des Aufbaus
	// Daisy: Verknüpfung 1-3, Kategorie, Spielzeit min/max, Produktion von/bis, Erscheinen von/bis
	// Braille: Verknüpfung 1-3, Kategorie, Produktionsjahr von/bis, Schriftart
	private static Combo combo( int i ) {
		// The index follows the build order given in the comment above; it depends on which search
		// form (Daisy or Braille) is showing.
		return (Combo) alle( ProgrammStart.shell(), Combo.class ).get( i );
	}

	private static void waehle( int pCombo, String pEintrag ) {
		Combo lCombo = combo( pCombo );
		// Fails with the entry text as message when the entry is missing, before select, which
		// would otherwise be called with -1.
		assertTrue( pEintrag, lCombo.indexOf( pEintrag ) >= 0 );
		lCombo.select( lCombo.indexOf( pEintrag ) );
	}

	/** Suchwort-Zeile i (ab 0): Wort, angekreuzte Felder (t Titel, i Inhalt, a Autor, s Sprecher/Druckort), Verknüpfung */
	private static void zeile( int i, String pWort, String pFelder, String pVerkn ) {
		// The label of row i is the 1-based number followed by ".Suchwort", e.g. "2.Suchwort" for
		// i = 1.
		feld( ( i + 1 ) + ".Suchwort" ).setText( pWort );
		List lChecks = new ArrayList();
		for( Object o : alle( ProgrammStart.shell(), Button.class ) ){
			// Keeps only buttons with the CHECK style, in build order; the form has four of them
			// per search row.
			if( ( ( (Button) o ).getStyle() & SWT.CHECK ) != 0 ){
				lChecks.add( o );
			}
		}
		// Row i uses check boxes i*4 to i*4+3, and position j in "tias" names the letter for box
		// j. For example, i = 1 with "ta" selects boxes 4 and 5 and clears 6 and 7.
		for( int j = 0; j < 4; j++ ){
			( (Button) lChecks.get( i * 4 + j ) ).setSelection( pFelder.indexOf( "tias".charAt( j ) ) >= 0 );
		}
		// Only rows 0 and 1 get their link combo set here, as combos 0 and 1; the third link combo
		// is left as the form built it.
		if( i < 2 ){
			waehle( i, pVerkn );
		}
	}

	private void zeigeTreffer() {
		ProgrammStart.knopf( "Zeige Treffer" );
	}

	private static boolean istSuchBild() {
		// The search form is recognised by its "Zeige Treffer" button.
		return ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Zeige Treffer" ) != null;
	}

	//---- B1 Katalog laden, A4 Aktuelles

	@Test
	public void katalogBeimStartGeladenUndAktuelles() throws Exception {
		starte( "dzbd" );
		// On the first start with catalogs in the folder the program asks before loading; the
		// harness answers yes, which the following message confirms.
		assertTrue( ProgrammStart.log().contains( "Frage: Sollen Kataloge geladen werden?" ) );
		assertEquals( "Kataloge geladen", meldung() );
		assertTrue( cTx.getAktLib().istGeladen() );
		// The dzbd stub catalog holds 22 works.
		assertEquals( 22, Werk.getAnzWerk() );
		ProgrammStart.menue( "Aktuelles" );
		assertTrue( ProgrammStart.log(), ProgrammStart.log().contains( "Hörbücherei Nordstadt Daisy-Hörbücher\nDaisy-Hörbücher der Hörbücherei Nordstadt Datum 01.11.2026"
				+ "\nNachtrag bis: 15.11.2026\nAnzahl Titel: 22\nAnzahl Namen: 45" ) );
		// beim zweiten Start wird nicht mehr gefragt
		ProgrammStart.beende();
		// The restart reuses the same temp root and database, so the catalog is already loaded and
		// the load question is not asked again.
		cTx = ProgrammStart.starteMitServer( tmp.getRoot(), null );
		assertTrue( cTx.getAktLib().istGeladen() );
		assertFalse( ProgrammStart.log().contains( "Sollen Kataloge geladen werden" ) );
	}

	//---- B1 Katalog laden mit Auswahl, B2 Katalog entladen

	@Test
	public void katalogLadenMitAuswahlUndEntladen() throws Exception {
		// Starts with no catalogs and adds two only afterwards, so "Katalog laden" has to choose
		// between them.
		starte();
		legeKataloge( "bhbb", "dzbf" );
		ProgrammStart.menue( "Katalog laden" );
		// die Auswahl liefert ohne Dialog den ersten Eintrag: bhbb
		assertTrue( ProgrammStart.log().contains( "Meldung: Katalog geladen: bhbb" ) );
		// das neue Hauptbild bietet den übrigen Katalog an
		assertTrue( ProgrammStart.log().contains( "Katalog geladen renvotor_dzbf/" ) );
		// Both catalogs are loaded: the one chosen in the menu and the one the new main screen
		// offers.
		assertEquals( 2, Lib.leseAlleGeladenenLibs().size() );
		assertTrue( RenvotorDB.existiertTabelle( "WERK_BHBB" ) );

		ProgrammStart.menue( "Katalog entladen" );
		assertEquals( "Katalog entladen: bhbb", meldung() );
		assertFalse( RenvotorDB.existiertTabelle( "WERK_BHBB" ) );
		assertTrue( RenvotorDB.existiertTabelle( "WERK_DZBF" ) );
		// After unloading, bhbb is back in the list of not-loaded libraries, at index 1.
		assertEquals( "bhbb", ( (Lib) Lib.leseAlleNichtGeladenenLibs().get( 1 ) ).getLibKurzID() );
		schnell( "Schnellfinden alles", "Harz" );
		// Once its catalog is unloaded, the library can no longer be searched locally and the
		// search stops with a message.
		assertEquals( "Lokale Suche ist nicht möglich, Katalog ist nicht geladen.", meldung() );
	}

	//---- B3 Schnellsuche

	@Test
	public void schnellsuche() throws Exception {
		starte( "dzbd" );
		// alles: ein Wort im Inhalt, gleich welche Schreibung
		schnell( "Schnellfinden alles", "kommissarin" );
		// The hit count is the title of the group two levels above the table.
		assertEquals( "1 Treffer", ( (org.eclipse.swt.widgets.Group) tabelle().getParent().getParent() ).getText() );
		assertEquals( "[10001]", nummern() );
		// Zurück returns to the main screen, where the search field lives, before the next quick
		// search.
		ProgrammStart.menue( "Zurück" );
		// Titel
		schnell( "Schnellfinden Titel", "Geschichte" );
		assertEquals( "[10007, 10017]", nummern() );
		ProgrammStart.menue( "Zurück" );
		// Name, auch der Sprecher
		schnell( "Schnellfinden Name", "fellner" );
		assertEquals( "[10013, 10007]", nummern() );
		ProgrammStart.menue( "Zurück" );
		// Katalognummer, Enter im Feld sucht alles
		feld( "Suchbegriff oder Katalognummer" ).setText( " 10009 " );
		feld( "Suchbegriff oder Katalognummer" ).notifyListeners( SWT.DefaultSelection, new Event() );
		assertEquals( "[10009]", nummern() );
		ProgrammStart.menue( "Zurück" );
		// leeres Feld, kein Treffer
		schnell( "Schnellfinden alles", "" );
		assertEquals( "Bitte geben Sie einen Suchbegriff ein.", meldung() );
		schnell( "Schnellfinden alles", "Quastenflosser" );
		assertEquals( "Es wurden keine Treffer gefunden.", meldung() );
		// A search without hits shows no hit list.
		assertNull( tabelle() );
	}

	/** Regeln der Schnellsuche: jedes Wort in irgendeinem Feld; Titel findet keine Namen */
	@Test
	public void schnellsucheJedesWortUndZuVieleTreffer() throws Exception {
		starte( "dzbd" );
		schnell( "Schnellfinden alles", "harms fracht" );
		assertEquals( "[10002]", nummern() );
		ProgrammStart.menue( "Zurück" );
		schnell( "Schnellfinden Titel", "Harms" );
		assertEquals( "Es wurden keine Treffer gefunden.", meldung() );

		// mehr als Werk.maxTreffer: Meldung statt Trefferliste
		for( int i = 0; i <= Werk.maxTreffer; i++ ){
			Werk lWerk = new Werk();
			lWerk.setKatalogNr( 50000 + i );
			lWerk.setTitel( "Massenwerk " + i );
			lWerk.speichernDB();
		}
		// The rows are committed so that the program's search sees them.
		RenvotorDB.commit();
		schnell( "Schnellfinden Titel", "massenwerk" );
		assertTrue( meldung(), meldung().startsWith( "Es gibt mehr als " + Werk.maxTreffer + " Treffer." ) );
		assertNull( tabelle() );
		// The search context counts at most maxTreffer hits, not the true number.
		assertEquals( Werk.maxTreffer, Bst.aktSC.getAnzTreffer() );
	}

	//---- B4 Erweiterte Suche

	@Test
	public void erweiterteSucheUndOderKategorieSpielzeit() throws Exception {
		starte( "dzbd" );
		ProgrammStart.knopf( "Erweiterte Suche" );
		// "tia" searches title, content and author; "und" links row 1 with row 2, and "Ende"
		// closes the query after row 2.
		zeile( 0, "Harms", "tia", "und" );
		zeile( 1, "Fracht", "tia", "Ende" );
		zeigeTreffer();
		assertEquals( "[10002]", nummern() );

		// letzte erweiterte Suche: das Formular mit den Werten, jetzt mit oder
		ProgrammStart.knopf( "Letzte erweiterte Suche" );
		// The form is rebuilt with the values of the previous search.
		assertEquals( "Fracht", feld( "2.Suchwort" ).getText() );
		zeile( 0, "Harms", "tia", "oder" );
		zeile( 1, "Ruhland", "tia", "Ende" );
		zeigeTreffer();
		assertEquals( "[10019, 10001, 10002, 10013, 10021, 10008]", nummern() );

		// Kategorie ohne Suchwort
		ProgrammStart.knopf( "Erweiterte Suche" );
		// Combo 3 is the category; a category alone is enough criterion without a search word.
		waehle( 3, "Sachbuch/Natur" );
		zeigeTreffer();
		assertEquals( "[10013, 10021, 10008]", nummern() );

		// Spielzeit 10 bis 20 Stunden
		ProgrammStart.knopf( "Erweiterte Suche" );
		// Combos 4 and 5 are minimum and maximum play time.
		waehle( 4, "10 Std" );
		waehle( 5, "20 Std" );
		zeigeTreffer();
		assertEquals( "[10016, 10019, 10001, 10004, 10022, 10005, 10012, 10006]", nummern() );
		// A play-time bound counts as a criterion, so the program does not ask about the missing
		// search word.
		assertFalse( ProgrammStart.log().contains( "Frage: Es ist kein Suchwort" ) );
	}

	@Test
	public void erweiterteSuchePrueftFormular() throws Exception {
		starte( "dzbd" );
		ProgrammStart.menue( "Erweiterte Suche" );
		// spätere leere Zeile ohne weiteres Kriterium: Pflichtfeld
		zeile( 0, "Harms", "tia", "und" );
		zeigeTreffer();
		assertEquals( "Dies ist ein Pflichtfeld.", meldung() );
		// A rejected form stays open instead of showing results.
		assertTrue( istSuchBild() );
		// Zeile ohne angekreuztes Feld
		zeile( 0, "Harms", "", "Ende" );
		zeigeTreffer();
		assertEquals( "Für das Suchwort 1 ist kein Suchfeld angekreuzt.", meldung() );
		// Clears the word and keeps the row closed with "Ende", so the next checks reach the year
		// and time bounds.
		zeile( 0, "", "tia", "Ende" );
		// Grenzen: min gleich max, von gleich bis (Produktion) und von nach bis (Erscheinen) abgelehnt
		waehle( 4, "5 Std" );
		// Equal minimum and maximum are rejected as well, not only a minimum above the maximum.
		waehle( 5, "5 Std" );
		zeigeTreffer();
		assertEquals( "Die Mindestspielzeit ist größer als die Höchstspielzeit.", meldung() );
		// Resets the maximum so that only the production years (combos 6 and 7) are checked next.
		waehle( 5, "beliebig" );
		waehle( 6, "2010" );
		waehle( 7, "2010" );
		zeigeTreffer();
		assertEquals( "Der Produktionsbeginn ist größer als das Produktionsende.", meldung() );
		waehle( 7, "heute" );
		// Combos 8 and 9 are the publishing years, whose check needs "von" above "bis".
		waehle( 8, "2020" );
		waehle( 9, "2010" );
		zeigeTreffer();
		assertEquals( "Das Von-Jahr ist größer als das Bis-Jahr.", meldung() );
		assertTrue( istSuchBild() );
		// ohne jedes Kriterium wird gefragt; ja sucht alles
		waehle( 4, "0 Min" );
		waehle( 6, "Anfang" );
		waehle( 8, "Anfang" );
		waehle( 9, "heute" );
		zeigeTreffer();
		assertTrue( ProgrammStart.log().contains( "Frage: Es ist kein Suchwort angegeben. Soll ohne Suchwort gesucht werden?" ) );
		// After the question is answered yes, all 22 works are listed.
		assertEquals( 22, tabelle().getItemCount() );
	}

	/** Regeln der erweiterten Suche: aber nicht, getrennte Felder, Jahre, Braille-Kriterien, Archiv */
	@Test
	public void erweiterteSucheKriterien() throws Exception {
		starte( "dzbd", "bhbb" );
		ProgrammStart.knopf( "Erweiterte Suche" );
		// "aber nicht" removes the works matched by row 2 from those matched by row 1.
		zeile( 0, "Harms", "a", "aber nicht" );
		zeile( 1, "Fracht", "t", "Ende" );
		zeigeTreffer();
		assertEquals( "[10019, 10001]", nummern() );
		// Autor und Sprecher sind verschiedene Felder
		ProgrammStart.knopf( "Erweiterte Suche" );
		zeile( 0, "Fellner", "a", "Ende" );
		zeigeTreffer();
		assertEquals( "Es wurden keine Treffer gefunden.", meldung() );
		zeile( 0, "Fellner", "s", "Ende" );
		zeigeTreffer();
		assertEquals( "[10013, 10007]", nummern() );
		// aufgesprochen ab 2020, erschienen bis 2020
		ProgrammStart.knopf( "Erweiterte Suche" );
		// Publishing year "von" stays at its default; only production from 2020 (combo 6) and
		// publishing up to 2020 (combo 9) are set.
		waehle( 6, "2020" );
		waehle( 9, "2020" );
		zeigeTreffer();
		assertEquals( "[10002, 10008, 10026]", nummern() );

		// Braille: Druckort, Produktionsjahr, Schriftart, höchstens Bände
		ProgrammStart.menue( "Zurück" );
		// On the Braille form, combo 4 is the production year "von" and combo 6 the script type,
		// and check letter s means print place.
		ProgrammStart.knopf( "Wechseln zu Braille" );
		ProgrammStart.knopf( "Erweiterte Suche" );
		zeile( 0, "Südstadt", "s", "Ende" );
		zeigeTreffer();
		assertEquals( "[20003, 20004, 20010, 20007]", nummern() );
		ProgrammStart.knopf( "Erweiterte Suche" );
		waehle( 4, "2020" );
		waehle( 6, "Vollschrift" );
		// The volume field is an upper bound: only works with at most 3 volumes are kept.
		feld( "Max Bände:" ).setText( "3" );
		zeigeTreffer();
		assertEquals( "[20005, 20009]", nummern() );

		// Archiv: nur Werke aus dem Archiv, nur Werke nicht im Archiv
		Statement lStmt = Bst.conn.createStatement();
		// Adds an archive row for Braille work 20008 directly in the database and commits it, so
		// the next search can see it.
		lStmt.executeUpdate( "INSERT INTO ARCHIV ( TYPWERKNR, KATALOGNR ) VALUES ( 2, 20008 )" );
		lStmt.close();
		RenvotorDB.commit();
		ProgrammStart.menue( "Zurück" );
		ProgrammStart.knopf( "Wechseln zu Daisy" );
		ProgrammStart.knopf( "Wechseln zu Braille" );
		ProgrammStart.knopf( "Erweiterte Suche" );
		( (Button) ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Archiv nicht beachten" ) ).setSelection( false );
		( (Button) ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Nur Werke aus dem Archiv" ) ).setSelection( true );
		zeigeTreffer();
		// With "Nur Werke aus dem Archiv" only the archived work is listed.
		assertEquals( "[20008]", nummern() );
		assertEquals( "Archiv", tabelle().getItem( 0 ).getText( spalte( "Bemerkung" ) ) );
		ProgrammStart.knopf( "Erweiterte Suche" );
		( (Button) ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Archiv nicht beachten" ) ).setSelection( false );
		( (Button) ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Nur Werke, die nicht im Archiv sind" ) ).setSelection( true );
		zeigeTreffer();
		// With "Nur Werke, die nicht im Archiv sind" the other 10 Braille works of the catalog are
		// listed.
		assertEquals( 10, tabelle().getItemCount() );
	}

	//---- B5 Trefferliste

	@Test
	public void trefferlisteDaisyBlaetternUndDetail() throws Exception {
		starte( "dzbd" );
		// "e" matches every one of the 22 works, enough for two pages.
		schnell( "Schnellfinden alles", "e" );
		assertEquals( 22, tabelle().getItemCount() );
		assertEquals( "[Name, Titel, Systematik, Nr., Sprecher, Dauer, Bemerkung]", spaltenKoepfe() );
		assertEquals( "Achterberg, Jens", tabelle().getItem( 0 ).getText( 0 ) );
		// Detail eines Werks mit Familie
		waehleZeile( 3 );
		assertEquals( "10001", gewaehlteNr() );
		assertTrue( detail(), detail().startsWith( "Verfasser: Harms, Theda\nTitel: Nebel über dem Fischmarkt\nWerk-Nr: 10001" ) );
		assertTrue( detail(), detail().endsWith( "Teil 1 der Familie \"Die Hafenkommissarin\" mit Nummer 501"
				+ "\n1: Nebel über dem Fischmarkt (10001)\n2: Tote Fracht (10002)" ) );

		// Blättern um 15 Treffer, an den Enden Meldungen
		ProgrammStart.menue( "Zum Anfang" );
		assertEquals( 0, tabelle().getSelectionIndex() );
		// A page is 15 rows: moving from row 0 goes to row 15; from there a further page is
		// missing because there are only 22 rows.
		ProgrammStart.menue( "Nächste Seite" );
		assertEquals( 15, tabelle().getSelectionIndex() );
		taste( SWT.PAGE_DOWN );
		assertEquals( "Keine weitere Seite", meldung() );
		ProgrammStart.menue( "Zum Ende" );
		// Row 21 is the last of 22; going back one page gives 21 - 15 = 6, and from 6 it stops at
		// 0.
		assertEquals( 21, tabelle().getSelectionIndex() );
		ProgrammStart.menue( "Vorige Seite" );
		assertEquals( 6, tabelle().getSelectionIndex() );
		taste( SWT.PAGE_UP );
		assertEquals( 0, tabelle().getSelectionIndex() );
		taste( SWT.PAGE_UP );
		assertEquals( "Keine vorherige Seite", meldung() );

		// Abbrechen baut das Bild neu mit dem aktuellen Treffer; Zurück zum Hauptbild
		waehleZeile( 4 );
		// Abbrechen rebuilds the screen but keeps row 4, work 10002, as the selected hit.
		ProgrammStart.menue( "Abbrechen" );
		assertEquals( "10002", gewaehlteNr() );
		assertTrue( detail().contains( "Titel: Tote Fracht" ) );
		ProgrammStart.menue( "Zurück" );
		// On the main screen there is no table, and the quick-search buttons are shown again.
		assertNull( tabelle() );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), Button.class, "Schnellfinden alles" ) );
	}

	private static String spaltenKoepfe() {
		List lKoepfe = new ArrayList();
		for( TableColumn lSpalte : tabelle().getColumns() ){
			lKoepfe.add( lSpalte.getText() );
		}
		return lKoepfe.toString();
	}

	/** jede Sortierung des Menüs; der gewählte Treffer bleibt gewählt */
	@Test
	public void trefferlisteSortierenDaisyUndBraille() throws Exception {
		starte( "dzbd", "bhbb" );
		schnell( "Schnellfinden alles", "Sachbuch" );
		assertEquals( "[10013, 10021, 10008, 10007, 10017]", nummern() );
		// Row 2 is work 10008; every sort below must keep it selected.
		waehleZeile( 2 );
		String[][] lSorten = {
				{ "Sortieren nach Titel", "[10013, 10007, 10017, 10021, 10008]" },
				{ "Sortieren nach Systematik", "[10007, 10017, 10013, 10021, 10008]" },
				{ "Sortieren nach Katalognummer", "[10007, 10008, 10013, 10017, 10021]" },
				{ "Sortieren nach Sprecher", "[10013, 10007, 10017, 10021, 10008]" },
				{ "Sortieren nach Dauer", "[10013, 10008, 10021, 10017, 10007]" },
				{ "Sortieren nach Name/Titel", "[10013, 10021, 10008, 10007, 10017]" } };
		for( String[] lSorte : lSorten ){
			ProgrammStart.menue( lSorte[0] );
			assertEquals( lSorte[0], lSorte[1], nummern() );
			assertEquals( lSorte[0], "10008", gewaehlteNr() );
		}
		// Klick auf den Spaltenkopf
		tabelle().getColumn( spalte( "Dauer" ) ).notifyListeners( SWT.Selection, new Event() );
		assertEquals( "[10013, 10008, 10021, 10017, 10007]", nummern() );
		assertEquals( tabelle().getColumn( spalte( "Dauer" ) ), tabelle().getSortColumn() );

		ProgrammStart.menue( "Zurück" );
		ProgrammStart.knopf( "Wechseln zu Braille" );
		schnell( "Schnellfinden alles", "Sachbuch" );
		// Braille lists use their own columns, with script, print place and volume count.
		assertEquals( "[Name, Titel, Systematik, Nr., Schrift, Produktionsort, #Bände, Bemerkung]", spaltenKoepfe() );
		String[][] lSortenBraille = {
				{ "Sortieren nach Schrift", "[20010, 20014, 20003, 20004, 20005]" },
				{ "Sortieren nach Druckort", "[20005, 20014, 20010, 20003, 20004]" },
				{ "Sortieren nach Bandzahl", "[20010, 20003, 20004, 20005, 20014]" } };
		for( String[] lSorte : lSortenBraille ){
			ProgrammStart.menue( lSorte[0] );
			assertEquals( lSorte[0], lSorte[1], nummern() );
		}
		waehleZeile( 1 );
		assertTrue( detail(), detail().contains( "Druckort: Südstadt\nDruckjahr: 2020\nSchriftart: Kurzschrift\nAnz. Bände: 2" ) );
		assertTrue( detail(), detail().endsWith( "Familie \"Wanderwege im Harz\" mit Nummer 701"
				+ "\n1: Wanderwege im Harz: Der Norden (20003)\n2: Wanderwege im Harz: Der Süden (20004)" ) );
	}

	@Test
	public void trefferlisteFilmUndBestellmarken() throws Exception {
		starte( "dzbd", "dzbf" );
		Statement lStmt = Bst.conn.createStatement();
		// Marks Daisy work 10001 as both ordered and archived, so the remark column joins both
		// states.
		lStmt.executeUpdate( "INSERT INTO OFFLINEBESTELLUNG ( TYPWERKNR, KATALOGNR ) VALUES ( 1, 10001 )" );
		lStmt.executeUpdate( "INSERT INTO ARCHIV ( TYPWERKNR, KATALOGNR ) VALUES ( 1, 10001 )" );
		lStmt.close();
		RenvotorDB.commit();
		schnell( "Schnellfinden Name", "Harms" );
		// Row 1 of the name search is work 10001.
		assertEquals( "Bestellt, Archiv", tabelle().getItem( 1 ).getText( spalte( "Bemerkung" ) ) );
		waehleZeile( 1 );
		assertTrue( detail(), detail().contains( "Status: bestellt, im Archiv" ) );

		ProgrammStart.menue( "Zurück" );
		ProgrammStart.knopf( "Wechseln zu Hörfilm" );
		schnell( "Schnellfinden Name", "Strobel" );
		assertEquals( "[Titel, Name, Nr., Dauer, Bemerkung]", spaltenKoepfe() );
		// Film lists put the title first and show play time as hours:minutes; the remark is empty.
		assertEquals( "[Die Tierärztin vom Bodensee: Neubeginn, Strobel, Anke, 30001, 1:28, ]",
				Arrays.toString( new String[] { tabelle().getItem( 0 ).getText( 0 ), tabelle().getItem( 0 ).getText( 1 ),
						tabelle().getItem( 0 ).getText( 2 ), tabelle().getItem( 0 ).getText( 3 ), tabelle().getItem( 0 ).getText( 4 ) } ) );
		assertTrue( detail(), detail().startsWith( "Titel: Die Tierärztin vom Bodensee: Neubeginn\nRegie: Strobel, Anke" ) );
		assertTrue( detail(), detail().endsWith( "\n1: Die Tierärztin vom Bodensee: Neubeginn (30001)"
				+ "\n2: Die Tierärztin vom Bodensee: Sturm am See (30002)" ) );
		ProgrammStart.menue( "Zurück" );
		schnell( "Schnellfinden alles", "Küstenwache" );
		// Clicking the "Nr." header sorts by catalog number before the title sort is checked.
		tabelle().getColumn( spalte( "Nr." ) ).notifyListeners( SWT.Selection, new Event() );
		assertEquals( "[30004, 30005]", nummern() );
		ProgrammStart.menue( "Sortieren nach Titel" );
		assertEquals( "[30005, 30004]", nummern() );
	}
}
