/*
 * Local catalogue search (job B3, B4, B5, B6) on a fresh Derby database with a small Daisy
 * catalogue "test": quick search, extended search, sorting the hit list, Nachtrag, families.
 */
package renvotor.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import renvotor.Bst;
import renvotor.RenvotorContext;
import renvotor.tools.SuchContext;
import renvotor.tools.db.RenvotorDB;

import java.nio.file.Files;
import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SucheTest {

	private static Lib lib;

	@BeforeClass
	public static void initKatalog() throws Exception {
		Bst.userDir = Files.createTempDirectory("renvotor").toString();
		RenvotorDB.initDB();
		RenvotorDB.createLadeTabellen("test");
		lib = new Lib();
		lib.setLibKurzID("test");
		lib.setLibKurzName("dzb");
		lib.setTypWerkNr(1);
		Bst.cTx = new RenvotorContext();
		Bst.cTx.setKatalogZumLaden("renvotor_", null, lib);

		String[] lSys = { "Belletristik/Roman", "Belletristik/Klassiker", "Sachbuch/Politik", "Kinderbuch/Fantasy" };
		for (int i = 0; i < lSys.length; i++) {
			Systematik lS = new Systematik();
			lS.setSystematikNr(i + 1);
			lS.setSystematikName(lSys[i]);
			lS.speichernDB();
		}
		Familie lFam = new Familie();
		lFam.setFamNr(7);
		lFam.setFamTitel("Harry Potter");
		lFam.speichernDB();

		// Nr, Titel, Sortiertitel, Annotation, SystematikNr, Sprecher, Spielzeit, Druckort, Schrift, Baende, ausleihbar seit
		werk(101, "Der Schatten des Windes", "Schatten des Windes", "Barcelona 1945: ein Junge entdeckt ein Buch",
				1, "Meier, Hans", 600, "Leipzig", "Kurzschrift", 3, "2020-01-01", 0, 0);
		werk(102, "Krieg und Frieden", null, "Russland zur Zeit Napoleons", 2, "Schulz, Anna", 3000,
				"Marburg", "Vollschrift", 9, "2019-06-01", 0, 0);
		werk(103, "Frieden schaffen", null, "Ein Sachbuch \u00fcber Politik und Krieg", 3, "Tolstoi, Leo", 240,
				"Berlin", "Basisschrift", 1, "2018-01-01", 0, 0);
		// Teil 2 vor Teil 1 gespeichert: die Familie wird nach Folgenummer gelesen
		werk(105, "Harry Potter und die Kammer des Schreckens", null, "Zweites Jahr in Hogwarts", 4,
				"Beck, Rufus", 540, "Zwickau", "Kurzschrift", 5, "2024-03-01", 7, 2);
		werk(104, "Harry Potter und der Stein der Weisen", null, "Ein Junge erf\u00e4hrt, dass er zaubern kann", 4,
				"Beck, Rufus", 560, "Aachen", "Vollschrift", 4, "2024-03-01", 7, 1);
		name(101, 1, "Ruiz Zaf\u00f3n, Carlos", "Autor");
		name(102, 1, "Tolstoi, Leo", "Autor");
		name(103, 1, "M\u00fcller, Karl", "Autor");
		name(105, 2, "Fritz, Klaus", "\u00dcbersetzer");
		name(105, 1, "Rowling, Joanne K.", "Autor");
		name(104, 1, "Rowling, Joanne K.", "Autor");

		Statement lStmt = Bst.conn.createStatement();
		lStmt.executeUpdate("INSERT INTO OFFLINEBESTELLUNG (TYPWERKNR, KATALOGNR) VALUES (1, 101)");
		lStmt.executeUpdate("INSERT INTO ARCHIV (TYPWERKNR, KATALOGNR) VALUES (1, 102)");
		lStmt.close();
		RenvotorDB.commit();
	}

	@AfterClass
	public static void ende() throws Exception {
		RenvotorDB.shutdown();
	}

	private static void werk(int pNr, String pTitel, String pSortTitel, String pAnnotation, int pSysNr,
			String pSprecher, int pSpielzeit, String pOrt, String pSchrift, int pBaende, String pSeit,
			int pFamNr, int pFolgeNr) throws Exception {
		Werk lWerk = new Werk();
		lWerk.setKatalogNr(pNr);
		lWerk.setTitel(pTitel);
		lWerk.setSortierTitel(pSortTitel);
		lWerk.setAnnotation(pAnnotation);
		lWerk.setSystematikNr(pSysNr);
		lWerk.setSystematikName(new String[] { "", "Belletristik/Roman", "Belletristik/Klassiker",
				"Sachbuch/Politik", "Kinderbuch/Fantasy" }[pSysNr]);
		lWerk.setSprecher(pSprecher);
		lWerk.setSpielzeit(pSpielzeit);
		lWerk.setProduktionsOrt(pOrt);
		lWerk.setSchriftartName(pSchrift);
		lWerk.setAnzBand(pBaende);
		lWerk.setAusleihbarSeit(pSeit == null ? null : Date.valueOf(pSeit));
		lWerk.setFamNr(pFamNr);
		lWerk.setFamFolgeNr(pFolgeNr);
		lWerk.speichernDB();
	}

	private static void name(int pNr, int pFolge, String pName, String pFunktion) throws Exception {
		Name2Werk lN2W = new Name2Werk();
		lN2W.setKatalogNr(pNr);
		lN2W.setFolgeNr(pFolge);
		lN2W.setName(pName);
		lN2W.setFunktion(pFunktion);
		lN2W.speichernDB();
	}

	/* Katalognummern der Treffer in Listenfolge */
	private static String nummern(SuchContext pSC) {
		ArrayList lNr = new ArrayList();
		for (int i = 0; i < pSC.getAnzTreffer(); i++) {
			lNr.add(new Integer(((Werk) pSC.getTrefferliste().get(i)).getKatalogNr()));
		}
		return lNr.toString();
	}

	private static SuchContext schnell(int pSuchtyp, String pBegriff) throws Exception {
		SuchContext lSC = new SuchContext(1, pSuchtyp);
		lSC.setSuchbegriffNr(pBegriff);
		Werk.leseWerk(lSC);
		return lSC;
	}

	private static SuchContext sortiert(SuchContext pSC) {
		pSC.sortTrefferListe(SuchContext.sortKatalogNr);
		return pSC;
	}

	/* erweiterte Suche: Zeile i mit Suchwort, Feldern (t Titel, i Inhalt, a Autor, s Sprecher) und Verknuepfung */
	private static void zeile(SuchContext pSC, int i, String pWort, String pFelder, int pVerkn) {
		pSC.setSbText(pWort, i);
		pSC.setSbTitel(pFelder.contains("t"), i);
		pSC.setSbInhalt(pFelder.contains("i"), i);
		pSC.setSbName(pFelder.contains("a"), i);
		pSC.setSbGelesenVon(pFelder.contains("s"), i);
		pSC.setSbVerknuepfung(pVerkn, i);
	}

	@Test
	public void schnellsuche() throws Exception {
		// alle Felder: Annotation ohne Gross-/Kleinschreibung, Name, jedes Wort irgendwo
		assertEquals("[101]", nummern(sortiert(schnell(1, "barcelona"))));
		assertEquals("[102, 103]", nummern(sortiert(schnell(1, "Tolstoi"))));
		assertEquals("[102]", nummern(sortiert(schnell(1, "krieg napoleons"))));
		// Titel, Name, Katalognummer
		assertEquals("[102, 103]", nummern(sortiert(schnell(2, "FRIEDEN"))));
		assertEquals("[104, 105]", nummern(sortiert(schnell(3, "rowling"))));
		assertEquals("[102]", nummern(schnell(3, " 102 ")));
		// kein Treffer
		SuchContext lSC = schnell(3, "Frieden");
		assertEquals(0, lSC.getAnzTreffer());
		assertNull(lSC.getFehlermeldung());
		assertFalse(lSC.getZuVieleTreffer());
	}

	@Test
	public void zuVieleTreffer() throws Exception {
		for (int i = 0; i <= Werk.maxTreffer; i++) {
			werk(5000 + i, "Massenwerk " + i, null, null, 1, null, 0, null, null, 0, null, 0, 0);
		}
		try {
			SuchContext lSC = schnell(2, "massenwerk");
			assertTrue(lSC.getZuVieleTreffer());
			assertNotNull(lSC.getFehlermeldung());
			assertEquals(Werk.maxTreffer, lSC.getAnzTreffer());
		} finally {
			Statement lStmt = Bst.conn.createStatement();
			lStmt.executeUpdate("DELETE FROM WERK_TEST WHERE KATALOGNR >= 5000");
			lStmt.close();
			RenvotorDB.commit();
		}
	}

	@Test
	public void erweiterteSuche() throws Exception {
		SuchContext lSC = new SuchContext(1, 4);
		zeile(lSC, 0, "Krieg", "t", SuchContext.logUnd);
		zeile(lSC, 1, "Frieden", "t", SuchContext.logEnde);
		Werk.leseWerk(lSC);
		assertEquals("[102]", nummern(sortiert(lSC)));

		lSC.reset();
		zeile(lSC, 0, "Krieg", "t", SuchContext.logOder);
		zeile(lSC, 1, "Potter", "t", SuchContext.logEnde);
		Werk.leseWerk(lSC);
		assertEquals("[102, 104, 105]", nummern(sortiert(lSC)));

		lSC.reset();
		zeile(lSC, 0, "Frieden", "ti", SuchContext.logAberNicht);
		zeile(lSC, 1, "Krieg", "t", SuchContext.logEnde);
		Werk.leseWerk(lSC);
		assertEquals("[103]", nummern(sortiert(lSC)));

		// Autor und Sprecher sind verschiedene Felder
		lSC.reset();
		zeile(lSC, 0, "Tolstoi", "a", SuchContext.logEnde);
		Werk.leseWerk(lSC);
		assertEquals("[102]", nummern(sortiert(lSC)));
		lSC.reset();
		zeile(lSC, 0, "Tolstoi", "s", SuchContext.logEnde);
		Werk.leseWerk(lSC);
		assertEquals("[103]", nummern(sortiert(lSC)));

		// Kategorie ohne Suchwort; Spielzeit 5 bis 20 Stunden; nur Werke im Archiv
		lSC.reset();
		assertTrue(lSC.setSuchKategorie(3, "Sachbuch/Politik"));
		Werk.leseWerk(lSC);
		assertEquals("[103]", nummern(sortiert(lSC)));
		lSC.reset();
		java.util.List lZeit = Arrays.asList(lSC.getZeitTab());
		assertTrue(lSC.setSpieldauer(lZeit.indexOf("5 Std"), lZeit.indexOf("20 Std")));
		Werk.leseWerk(lSC);
		assertEquals("[101, 104, 105]", nummern(sortiert(lSC)));
		lSC.reset();
		assertTrue(lSC.setSuchArchiv(false, true, false));
		Werk.leseWerk(lSC);
		assertEquals("[102]", nummern(sortiert(lSC)));
	}

	@Test
	public void sortierung() throws Exception {
		SuchContext lSC = new SuchContext(1, 4);
		Werk.leseWerk(lSC);
		// nach der Suche nach Name/Titel sortiert
		assertEquals("[103, 104, 105, 101, 102]", nummern(lSC));
		int[][] lErwartet = {
				{ SuchContext.sortTitel, 103, 104, 105, 102, 101 },
				{ SuchContext.sortSystematik, 102, 101, 104, 105, 103 },
				{ SuchContext.sortKatalogNr, 101, 102, 103, 104, 105 },
				{ SuchContext.sortSprecher, 104, 105, 101, 102, 103 },
				{ SuchContext.sortDauer, 103, 105, 104, 101, 102 },
				{ SuchContext.sortSchrift, 103, 105, 101, 104, 102 },
				{ SuchContext.sortDruckort, 104, 103, 101, 102, 105 },
				{ SuchContext.sortAnzBand, 103, 101, 104, 105, 102 },
				{ SuchContext.sortNameTitel, 103, 104, 105, 101, 102 } };
		for (int i = 0; i < lErwartet.length; i++) {
			// der aktuelle Treffer bleibt dasselbe Werk
			lSC.setAktTrefferNr(lSC.getAnzTreffer() - 1);
			int lAktNr = ((Werk) lSC.getAktTreffer()).getKatalogNr();
			lSC.sortTrefferListe(lErwartet[i][0]);
			assertEquals("Sortierung " + lErwartet[i][0], Arrays.toString(Arrays.copyOfRange(lErwartet[i], 1, 6)),
					nummern(lSC));
			assertEquals(lAktNr, ((Werk) lSC.getAktTreffer()).getKatalogNr());
		}
		assertEquals(SuchContext.sortNameTitel, Bst.cTx.getTrefferSortTyp());
	}

	@Test
	public void nachtrag() throws Exception {
		SuchContext lSC = new SuchContext(1, 5);
		lSC.setNachtragDatumVon(Date.valueOf("2024-02-01"));
		Werk.leseWerkNachtrag(lSC);
		assertEquals("[104, 105]", nummern(sortiert(lSC)));
		// ohne Datum im SuchContext gilt der letzte Nachtrag der Bibliothek
		lib.setLibLetzterNachtragDatumVon(Date.valueOf("2019-07-01"));
		lSC = new SuchContext(1, 5);
		Werk.leseWerkNachtrag(lSC);
		assertEquals("[101, 104, 105]", nummern(sortiert(lSC)));
		lib.setLibLetzterNachtragDatumVon(null);
		lSC = new SuchContext(1, 5);
		Werk.leseWerkNachtrag(lSC);
		assertEquals(0, lSC.getAnzTreffer());
		assertNotNull(lSC.getFehlermeldung());
	}

	@Test
	public void familieUndAnzeige() throws Exception {
		ArrayList lFam = Werk.leseAlleTitelEinerFamilie(7);
		assertEquals(2, lFam.size());
		assertEquals(104, ((Werk) lFam.get(0)).getKatalogNr());
		assertEquals(105, ((Werk) lFam.get(1)).getKatalogNr());
		// erster Name nach Folgenummer, Familie im Detail
		Werk lWerk = Werk.leseWerk(105);
		assertEquals("Rowling, Joanne K.", lWerk.getName1());
		String lDetail = lWerk.getDetailDaisy("dzb").toString();
		assertTrue(lDetail, lDetail.contains("Familie \"Harry Potter\""));
		assertTrue(lDetail, lDetail.contains("\n1: Harry Potter und der Stein der Weisen (104)"));
		// Tabellenzeile: Dauer Std:Min, Bemerkung aus Bestellung und Archiv
		assertEquals(Arrays.asList("Ruiz Zaf\u00f3n, Carlos", "Der Schatten des Windes", "Belletristik/Roman",
				"101", "Meier, Hans", "10:00", "Bestellt"), Arrays.asList(Werk.leseWerk(101).getItemDaisy("dzb")));
		assertEquals("Archiv", Werk.leseWerk(102).getItemDaisy("dzb")[6]);
		assertNull(Werk.leseWerk(999));
	}
}
