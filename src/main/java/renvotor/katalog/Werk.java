/*
 * A work of the local catalogue: one row of WERK_<LibKurzID> of the active library, with its
 * first name from NAME2WERK_<LibKurzID> and two marks taken from the user's data when it is read:
 * ordered (a profile or offline order of it exists) and the number of copies in the archive.
 * The static finders carry out the local searches of a SuchContext (quick search, extended
 * search, Nachtrag) and put the hits into it; the getItem.../getDetail... methods give the row
 * of the hit table and the detail text of the hit screen for each work type.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.SuchContext;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds SQL conditions from a search context, reads the matching works of the active library's
 * catalogue table, and returns the hits to that context. leseWerk picks the extended or the quick
 * condition builder. Each builder appends SQL text to a buffer and, at the same moment, the value
 * for each placeholder to a list. setParameter later binds that list by position. leseWerke runs
 * the work query first, then a name query and two queries on the user's tables, and merges the
 * results through a map keyed by catalogue number. The display methods turn the read fields into
 * table rows and multi-line text. speichernDB writes one work back as a single INSERT.
 */
public class Werk {

	/** mehr Treffer werden nicht gelesen, die Suche meldet "zu viele Treffer" */
	public static final int maxTreffer = 1000;

	/**
	 * Key that joins a work to its names, the order tables and ARCHIV; leseWerke keys its map by
	 * it.
	 */
	private int katalogNr;
	/**
	 * 0 means the work belongs to no family; statusUndFamilie then stops before the family block.
	 */
	private int famNr;
	private int famFolgeNr;
	private String sortierTitel;
	private String titel;
	private String verlag;
	private String ortErsch;
	/**
	 * 0 stands for an unknown year; zahl turns it into null, so detail text leaves the line out.
	 */
	private int jahrErsch;
	private String seitenzahl;
	private String annotation;
	private int systematikNr;
	private String systematikName;
	private String isbnNr;
	private String produktionsOrt;
	private String instKurz;
	private Date ausleihbarSeit;
	private Date aufspracheDatum;
	private String sprecher;
	/**
	 * Playing time in minutes; 0 or less shows as an empty duration.
	 */
	private int spielzeit;
	private int druckJahr;
	private int schriftartNr;
	private String schriftartName;
	private int anzBand;
	private String originalTitel;
	private int erstsendejahr;
	private int fskNr;
	private String filmCode;

	// beim Lesen ermittelt
	private String name1;
	/**
	 * Function of the first name; stays null when the work has no name row.
	 */
	private String funktion1;
	/**
	 * True when the catalogue number appears in either order table for the current work type. It
	 * is set only by leseWerke or setBestellt, so it is false on works built by hand.
	 */
	private boolean bestellt;
	/**
	 * Number of ARCHIV rows with this catalogue number for the current work type; 0 when there are
	 * none.
	 */
	private int anzArchiv;

	/**
	 * Every field stays 0 or null until lesen or the setters fill it, and speichernDB writes those
	 * zeros and nulls as they are.
	 */
	public Werk() {
	}

	/**
	 * The name is built from the active library on every call, so a library switch applies to the
	 * next query. For example, short ID "abc" gives WERK_ABC.
	 */
	private static String getTabName() {
		return "WERK_" + Bst.cTx.getAktLib().getLibKurzID().toUpperCase();
	}

	/** String auf die Spaltenbreite kuerzen */
	static String kuerzen(String s, int pLaenge) {
		// The length counts characters, and null passes through unchanged. For example, "Hoerbuch"
		// cut to 4 gives "Hoer".
		if (s != null && s.length() > pLaenge) {
			return s.substring(0, pLaenge);
		}
		return s;
	}

	/* ****************************** Suchen ****************************** */

	/**
	 * Lokale Suche nach den Kriterien des SuchContext (Suchtyp 1 alles, 2 Titel, 3 Name,
	 * 4 erweiterte Suche). Die Treffer, eine Fehlermeldung und die Marke "zu viele Treffer"
	 * stehen danach im SuchContext.
	 */
	public static void leseWerk(SuchContext pSC) throws Exception {
		// The builders fill the condition and the parameters together, so the n-th ? always meets
		// the n-th list entry.
		StringBuffer lWhere = new StringBuffer();
		ArrayList lParam = new ArrayList();
		// Every other search type, including 5, goes to the quick builder.
		if (pSC.getSuchtyp() == 4) {
			bedingungErweitert(pSC, lWhere, lParam);
		} else {
			bedingungSchnell(pSC, lWhere, lParam);
		}
		sucheTreffer(pSC, lWhere.toString(), lParam);
	}

	/**
	 * Werke des letzten Nachtrags: ausleihbar seit dem "von"-Datum des SuchContext.
	 */
	public static void leseWerkNachtrag(SuchContext pSC) throws Exception {
		ArrayList lParam = new ArrayList();
		// Only the lower date bound filters here. A null date is not a Date instance, so
		// setParameter binds it through setString.
		lParam.add(pSC.getNachtragDatumVon());
		sucheTreffer(pSC, "W.AUSLEIHBARSEIT >= ?", lParam);
	}

	/**
	 * @return das Werk mit dieser Katalognummer oder null
	 */
	public static Werk leseWerk(int pKatalogNr) throws Exception {
		ArrayList lParam = new ArrayList();
		// pMax 1 caps the read at one row; the equality on the key yields at most one row anyway.
		lParam.add(new Integer(pKatalogNr));
		ArrayList lListe = leseWerke("W.KATALOGNR = ?", "", lParam, 1);
		// An unknown number gives null, not an exception.
		if (lListe.size() == 0) {
			return null;
		}
		return (Werk) lListe.get(0);
	}

	/**
	 * @return alle Werke der Familie nach ihrer Folgenummer
	 */
	public static ArrayList leseAlleTitelEinerFamilie(int pFamNr) throws Exception {
		ArrayList lParam = new ArrayList();
		lParam.add(new Integer(pFamNr));
		// pMax 0 reads every member. Ties on the follow number are ordered by catalogue number.
		return leseWerke("W.FAMNR = ?", " ORDER BY W.FAMFOLGENR, W.KATALOGNR", lParam, 0);
	}

	public static int getAnzWerk() throws Exception {
		// Without a loaded catalogue the WERK table does not exist and the COUNT would fail, so 0
		// is returned first.
		if (!Bst.cTx.getAktLib().istGeladen()) {
			return 0;	// Katalog nicht geladen: keine Tabellen
		}
		return RenvotorDB.leseZahl("SELECT COUNT(*) FROM " + getTabName());
	}

	/*
	 * Treffer lesen, begrenzen, nach Name/Titel sortieren und in den SuchContext stellen. Ein
	 * Datenbankfehler (z.B. durch den Suchbegriff) wird als Fehlermeldung zurueckgegeben.
	 */
	private static void sucheTreffer(SuchContext pSC, String pWhere, ArrayList pParam)
			throws Exception {
		ArrayList lListe = null;
		try {
			// Reading one row beyond the cap detects overflow without a separate COUNT. For
			// example, 1001 rows read means more than 1000 exist.
			lListe = leseWerke(pWhere, " ORDER BY W.KATALOGNR", pParam, maxTreffer + 1);
		} catch (SQLException e) {
			Bst.log(1, "Suche: " + pWhere + " " + e.getMessage());
			pSC.setTrefferliste(new ArrayList());
			pSC.setFehlermeldung(e.getMessage());
			return;
		}
		if (lListe.size() > maxTreffer) {
			// Removing index 1000 keeps exactly 1000 hits. Because the query orders by KATALOGNR,
			// the kept hits are the ones with the lowest numbers.
			lListe.remove(maxTreffer);
			pSC.setZuVieleTreffer(true);
			pSC.setFehlermeldung("Es gibt mehr als " + maxTreffer
					+ " Treffer.\nBitte schr\u00e4nken Sie die Suche ein.");
		}
		pSC.setTrefferliste(lListe);
		// Sorting happens after the cut, so only the kept hits are re-ordered by name and title.
		// sortTrefferListe moves the current index to wherever the old first hit lands, and the
		// next line puts it back on row 0.
		pSC.sortTrefferListe(SuchContext.sortNameTitel);
		pSC.setAktTrefferNr(0);
	}

	/*
	 * Schnellsuche: eine Zahl ist die Katalognummer, sonst muss jedes Wort des Suchbegriffs in
	 * einem der Felder stehen (Suchtyp 1 alle Felder, 2 Titel, 3 Namen).
	 */
	private static void bedingungSchnell(SuchContext pSC, StringBuffer pWhere, ArrayList pParam) {
		// A null term is treated as empty; surrounding blanks are ignored.
		String lSB = pSC.getSuchbegriffNr() == null ? "" : pSC.getSuchbegriffNr().trim();
		// At most nine digits always fits an int. For example, " 4711 " searches KATALOGNR = 4711,
		// while an 11-digit number becomes a word search.
		if (lSB.matches("[0-9]{1,9}")) {
			pWhere.append("W.KATALOGNR = ?");
			pParam.add(new Integer(lSB));
			return;
		}
		String[] lFelder;
		switch (pSC.getSuchtyp()) {
		case 2:
			lFelder = new String[] { "TITEL" };
			break;
		case 3:
			// "#NAME" is no column; bedingungWorte turns it into a subquery on the name table.
			lFelder = new String[] { "#NAME" };
			break;
		default:
			lFelder = new String[] { "TITEL", "ORIGINALTITEL", "ANNOTATION", "SYSTEMATIKNAME",
					"SPRECHER", "VERLAG", "PRODUKTIONSORT", "ISBNNR", "#NAME" };
			break;
		}
		String lBed = bedingungWorte(lSB, lFelder, pParam);
		// An empty term gives "1 = 1", which matches every work, capped at maxTreffer.
		pWhere.append(lBed == null ? "1 = 1" : lBed);
	}

	/*
	 * Jedes Wort von pText in einem der Felder (ohne Unterschied der Gross-/Kleinschreibung).
	 * "#NAME" ist ein Name des Werks, "#AUTOR" ein Name mit der Funktion Autor, Verfasser oder
	 * Regie (Film) oder ohne Funktion.
	 * @return null, wenn pText kein Wort enthaelt
	 */
	private static String bedingungWorte(String pText, String[] pFelder, ArrayList pParam) {
		// Splitting an empty string yields one empty element, which the length check below skips.
		String[] lWorte = pText.trim().split("\\s+");
		StringBuffer lSb = new StringBuffer();
		for (int i = 0; i < lWorte.length; i++) {
			if (lWorte[i].length() == 0) {
				continue;
			}
			String lMuster = "%" + lWorte[i].toUpperCase() + "%";
			// Each word becomes a parenthesized OR group over all fields, and the groups are
			// joined with AND. For example, "Mann Berg" over TITEL and #NAME gives two groups of
			// two placeholders, bound to "%MANN%", "%MANN%", "%BERG%", "%BERG%".
			lSb.append(lSb.length() == 0 ? "(" : " AND (");
			for (int j = 0; j < pFelder.length; j++) {
				if (j > 0) {
					lSb.append(" OR ");
				}
				if (pFelder[j].equals("#NAME")) {
					lSb.append("W.KATALOGNR IN (SELECT N.KATALOGNR FROM " + Name2Werk.getTabName()
							+ " N WHERE UPPER(N.NAME) LIKE ?)");
				} else if (pFelder[j].equals("#AUTOR")) {
					lSb.append("W.KATALOGNR IN (SELECT N.KATALOGNR FROM " + Name2Werk.getTabName()
							+ " N WHERE UPPER(N.NAME) LIKE ? AND (N.FUNKTION IS NULL"
							+ " OR UPPER(N.FUNKTION) LIKE 'AUTOR%' OR UPPER(N.FUNKTION) LIKE 'VERFASS%'"
							+ " OR UPPER(N.FUNKTION) LIKE 'REGIE%'))");
				} else {
					lSb.append("UPPER(W." + pFelder[j] + ") LIKE ?");
				}
				// One value per field and word, matching the single ? that each branch above
				// appended.
				pParam.add(lMuster);
			}
			lSb.append(")");
		}
		// null lets callers drop the line instead of adding empty brackets.
		if (lSb.length() == 0) {
			return null;
		}
		return lSb.toString();
	}

	/*
	 * Erweiterte Suche: die Suchwort-Zeilen, verknuepft mit und / oder / aber nicht (von links
	 * nach rechts), und die weiteren Kriterien, alle mit und.
	 */
	private static void bedingungErweitert(SuchContext pSC, StringBuffer pWhere, ArrayList pParam) {
		// The work type of the context chooses the Sprecher column and the date column below.
		int lTypWerkNr = pSC.getTypWerkNr();
		String lSuchwort = null;
		for (int i = 0; i < 3; i++) {
			// The first line has no link before it and counts as "and".
			int lVerkn = SuchContext.logUnd;
			if (i > 0) {
				// Link i-1 joins line i to the result so far. logEnde stops the loop, so filled
				// lines after it are ignored.
				lVerkn = pSC.getSbVerknuepfung(i - 1);
				if (lVerkn == SuchContext.logEnde) {
					break;
				}
			}
			ArrayList lFelder = new ArrayList();
			if (pSC.getSbTitel(i)) {
				lFelder.add("TITEL");
			}
			if (pSC.getSbInhalt(i)) {
				lFelder.add("ANNOTATION");
			}
			if (pSC.getSbName(i)) {
				lFelder.add("#AUTOR");
			}
			if (pSC.getSbSprecher(i)) {
				// For Braille (type 2) the Sprecher box searches the production place.
				lFelder.add(lTypWerkNr == 2 ? "PRODUKTIONSORT" : "SPRECHER");
			}
			// A line with no box ticked, or with no words, adds nothing. The next used line then
			// joins the result with its own link.
			if (lFelder.size() == 0) {
				continue;
			}
			String lBed = bedingungWorte(pSC.getSbText(i),
					(String[]) lFelder.toArray(new String[lFelder.size()]), pParam);
			if (lBed == null) {
				continue;
			}
			// If the first used line comes with "aber nicht", it is negated on its own.
			if (lSuchwort == null) {
				lSuchwort = lVerkn == SuchContext.logAberNicht ? "NOT (" + lBed + ")" : lBed;
			} else if (lVerkn == SuchContext.logOder) {
				lSuchwort = "(" + lSuchwort + " OR " + lBed + ")";
			} else if (lVerkn == SuchContext.logAberNicht) {
				lSuchwort = "(" + lSuchwort + " AND NOT (" + lBed + "))";
			} else {
				lSuchwort = "(" + lSuchwort + " AND " + lBed + ")";
			}
		}
		// With no word lines the other criteria stand alone; each one below is appended with AND.
		pWhere.append(lSuchwort == null ? "1 = 1" : lSuchwort);

		// Archiv
		if (pSC.getSuchArchiv() == SuchContext.archivNur) {
			pWhere.append(" AND W.KATALOGNR IN (SELECT A.KATALOGNR FROM ARCHIV A WHERE A.TYPWERKNR = ?)");
			pParam.add(new Integer(lTypWerkNr));
		} else if (pSC.getSuchArchiv() == SuchContext.archivNicht) {
			pWhere.append(" AND W.KATALOGNR NOT IN (SELECT A.KATALOGNR FROM ARCHIV A WHERE A.TYPWERKNR = ?)");
			pParam.add(new Integer(lTypWerkNr));
		}
		// Kategorie
		if (pSC.getSuchKategorie() != null) {
			// The category name matches either through the systematik table or through the name
			// stored on the work, so the same name is bound to both placeholders.
			pWhere.append(" AND (W.SYSTEMATIKNR IN (SELECT S.SYSTEMATIKNR FROM SYSTEMATIK_"
					+ Bst.cTx.getAktLib().getLibKurzID().toUpperCase()
					+ " S WHERE S.SYSTEMATIKNAME = ?) OR W.SYSTEMATIKNAME = ?)");
			pParam.add(pSC.getSuchKategorie());
			pParam.add(pSC.getSuchKategorie());
		}
		// Spielzeit in Minuten
		if (pSC.getMinSpielzeit() > 0) {
			pWhere.append(" AND W.SPIELZEIT >= ?");
			pParam.add(new Integer(pSC.getMinSpielzeit()));
		}
		if (pSC.getMaxSpielzeit() > 0) {
			pWhere.append(" AND W.SPIELZEIT <= ?");
			pParam.add(new Integer(pSC.getMaxSpielzeit()));
		}
		// Produktion: Braille Druckjahr, Daisy Aufsprachedatum, Film ausleihbar seit
		if (pSC.istMitProduktionsjahr()) {
			// Braille bounds apply to DRUCKJAHR only after setProduktionsjahr has switched them
			// on.
			if (pSC.getVonProdJahr() > 0) {
				pWhere.append(" AND W.DRUCKJAHR >= ?");
				pParam.add(new Integer(pSC.getVonProdJahr()));
			}
			if (pSC.getBisProdJahr() > 0) {
				pWhere.append(" AND W.DRUCKJAHR <= ?");
				pParam.add(new Integer(pSC.getBisProdJahr()));
			}
		}
		if (pSC.istMitProduktionsdatum()) {
			// Year bounds are widened to whole days. For example, from 2010 to 2015 becomes
			// 2010-01-01 to 2015-12-31, both inclusive.
			String lSpalte = lTypWerkNr == 3 ? "W.AUSLEIHBARSEIT" : "W.AUFSPRACHEDATUM";
			if (pSC.getVonProdJahr() > 0) {
				pWhere.append(" AND " + lSpalte + " >= ?");
				pParam.add(Date.valueOf(pSC.getVonProdJahr() + "-01-01"));
			}
			if (pSC.getBisProdJahr() > 0) {
				pWhere.append(" AND " + lSpalte + " <= ?");
				pParam.add(Date.valueOf(pSC.getBisProdJahr() + "-12-31"));
			}
		}
		// Erscheinungsjahr, bei Film das Jahr der Erstsendung
		String lErschSpalte = lTypWerkNr == 3 ? "W.ERSTSENDEJAHR" : "W.JAHRERSCH";
		if (pSC.getVonErschJahr() > 0) {
			pWhere.append(" AND " + lErschSpalte + " >= ?");
			pParam.add(new Integer(pSC.getVonErschJahr()));
		}
		if (pSC.getBisErschJahr() > 0) {
			pWhere.append(" AND " + lErschSpalte + " <= ?");
			pParam.add(new Integer(pSC.getBisErschJahr()));
		}
		// Braille: Schriftart und hoechstens so viele Baende
		if (pSC.getSuchSchriftart() != null) {
			pWhere.append(" AND W.SCHRIFTARTNAME = ?");
			pParam.add(pSC.getSuchSchriftart());
		}
		if (pSC.getSuchMaxAnzBand() > 0) {
			pWhere.append(" AND W.ANZBAND <= ?");
			pParam.add(new Integer(pSC.getSuchMaxAnzBand()));
		}
	}

	/**
	 * Binding is by list position from 1. Integer and Date get typed setters, and everything else
	 * is cast to String, so the lists may hold only these three kinds.
	 */
	private static void setParameter(PreparedStatement pPS, ArrayList pParam) throws SQLException {
		for (int i = 0; i < pParam.size(); i++) {
			Object o = pParam.get(i);
			if (o instanceof Integer) {
				pPS.setInt(i + 1, ((Integer) o).intValue());
			} else if (o instanceof Date) {
				pPS.setDate(i + 1, (Date) o);
			} else {
				pPS.setString(i + 1, (String) o);
			}
		}
	}

	/*
	 * Werke zur Bedingung pWhere (Tabellenalias W) in der Folge pOrder lesen, hoechstens pMax
	 * (0 = alle), mit erstem Namen, Bestell- und Archivmarke.
	 */
	private static ArrayList leseWerke(String pWhere, String pOrder, ArrayList pParam, int pMax)
			throws SQLException {
		ArrayList lListe = new ArrayList();
		// Lets the name rows find their work by catalogue number.
		HashMap lWerkMap = new HashMap();
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"SELECT W.* FROM " + getTabName() + " W WHERE " + pWhere + pOrder);
		try {
			setParameter(lPS, pParam);
			if (pMax > 0) {
				// 0 skips the limit, so every row is read.
				lPS.setMaxRows(pMax);
			}
			ResultSet lRS = lPS.executeQuery();
			while (lRS.next()) {
				Werk lWerk = new Werk();
				lWerk.lesen(lRS);
				lListe.add(lWerk);
				lWerkMap.put(new Integer(lWerk.katalogNr), lWerk);
			}
			lRS.close();
		} finally {
			lPS.close();
		}
		// An empty result saves the three follow-up queries.
		if (lListe.size() == 0) {
			return lListe;
		}

		// erster Name je Werk (kleinste Folgenummer)
		lPS = Bst.conn.prepareStatement("SELECT N.KATALOGNR, N.NAME, N.FUNKTION FROM "
				+ Name2Werk.getTabName() + " N WHERE N.KATALOGNR IN (SELECT W.KATALOGNR FROM "
				+ getTabName() + " W WHERE " + pWhere + ") ORDER BY N.KATALOGNR, N.FOLGENR");
		try {
			setParameter(lPS, pParam);
			ResultSet lRS = lPS.executeQuery();
			while (lRS.next()) {
				Werk lWerk = (Werk) lWerkMap.get(new Integer(lRS.getInt(1)));
				// Rows arrive sorted by FOLGENR, so the first row of each work wins. A row with a
				// null NAME leaves name1 null, and the next row of that work can still set both
				// fields.
				if (lWerk != null && lWerk.name1 == null) {
					lWerk.name1 = lRS.getString(2);
					lWerk.funktion1 = lRS.getString(3);
				}
			}
			lRS.close();
		} finally {
			lPS.close();
		}

		// Bestellungen und Archiv des Nutzers
		int lTypWerkNr = Bst.cTx.getAktTypWerkNr();
		// Orders from both tables go into one set, so a work ordered twice counts once.
		HashSet lBestellt = new HashSet();
		String[] lBestTab = { "PROFILBESTELLUNG", "OFFLINEBESTELLUNG" };
		for (int i = 0; i < lBestTab.length; i++) {
			lPS = Bst.conn.prepareStatement("SELECT KATALOGNR FROM " + lBestTab[i] + " WHERE TYPWERKNR = ?");
			try {
				lPS.setInt(1, lTypWerkNr);
				ResultSet lRS = lPS.executeQuery();
				while (lRS.next()) {
					lBestellt.add(new Integer(lRS.getInt(1)));
				}
				lRS.close();
			} finally {
				lPS.close();
			}
		}
		// Count per catalogue number. For example, three ARCHIV rows for 4711 give anzArchiv 3.
		HashMap lArchiv = new HashMap();
		lPS = Bst.conn.prepareStatement(
				"SELECT KATALOGNR, COUNT(*) FROM ARCHIV WHERE TYPWERKNR = ? GROUP BY KATALOGNR");
		try {
			lPS.setInt(1, lTypWerkNr);
			ResultSet lRS = lPS.executeQuery();
			while (lRS.next()) {
				lArchiv.put(new Integer(lRS.getInt(1)), new Integer(lRS.getInt(2)));
			}
			lRS.close();
		} finally {
			lPS.close();
		}
		// Every work read here gets both marks set again.
		for (int i = 0; i < lListe.size(); i++) {
			Werk lWerk = (Werk) lListe.get(i);
			Integer lNr = new Integer(lWerk.katalogNr);
			lWerk.bestellt = lBestellt.contains(lNr);
			Integer lAnz = (Integer) lArchiv.get(lNr);
			lWerk.anzArchiv = lAnz == null ? 0 : lAnz.intValue();
		}
		return lListe;
	}

	/**
	 * getInt returns 0 for SQL NULL, so 0 in a number field means missing. String and date fields
	 * stay null.
	 */
	private void lesen(ResultSet pRS) throws SQLException {
		katalogNr = pRS.getInt("KATALOGNR");
		famNr = pRS.getInt("FAMNR");
		famFolgeNr = pRS.getInt("FAMFOLGENR");
		sortierTitel = pRS.getString("SORTIERTITEL");
		titel = pRS.getString("TITEL");
		verlag = pRS.getString("VERLAG");
		ortErsch = pRS.getString("ORTERSCH");
		jahrErsch = pRS.getInt("JAHRERSCH");
		seitenzahl = pRS.getString("SEITENZAHL");
		annotation = pRS.getString("ANNOTATION");
		systematikNr = pRS.getInt("SYSTEMATIKNR");
		systematikName = pRS.getString("SYSTEMATIKNAME");
		isbnNr = pRS.getString("ISBNNR");
		produktionsOrt = pRS.getString("PRODUKTIONSORT");
		instKurz = pRS.getString("INSTKURZ");
		ausleihbarSeit = pRS.getDate("AUSLEIHBARSEIT");
		aufspracheDatum = pRS.getDate("AUFSPRACHEDATUM");
		sprecher = pRS.getString("SPRECHER");
		spielzeit = pRS.getInt("SPIELZEIT");
		druckJahr = pRS.getInt("DRUCKJAHR");
		schriftartNr = pRS.getInt("SCHRIFTARTNR");
		schriftartName = pRS.getString("SCHRIFTARTNAME");
		anzBand = pRS.getInt("ANZBAND");
		originalTitel = pRS.getString("ORIGINALTITEL");
		erstsendejahr = pRS.getInt("ERSTSENDEJAHR");
		fskNr = pRS.getInt("FSKNR");
		filmCode = pRS.getString("FILMCODE");
	}

	/** Werk in die Katalogtabelle einfuegen */
	public void speichernDB() throws Exception {
		// The setters below must follow this column order exactly: 27 columns and 27 placeholders.
		PreparedStatement lPS = Bst.conn.prepareStatement("INSERT INTO " + getTabName()
				+ " (KATALOGNR, FAMNR, FAMFOLGENR, SORTIERTITEL, TITEL, VERLAG, ORTERSCH, JAHRERSCH,"
				+ " SEITENZAHL, ANNOTATION, SYSTEMATIKNR, SYSTEMATIKNAME, ISBNNR, PRODUKTIONSORT,"
				+ " INSTKURZ, AUSLEIHBARSEIT, AUFSPRACHEDATUM, SPRECHER, SPIELZEIT, DRUCKJAHR,"
				+ " SCHRIFTARTNR, SCHRIFTARTNAME, ANZBAND, ORIGINALTITEL, ERSTSENDEJAHR, FSKNR, FILMCODE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try {
			// The running index keeps each value aligned with its placeholder.
			int i = 1;
			lPS.setInt(i++, katalogNr);
			lPS.setInt(i++, famNr);
			lPS.setInt(i++, famFolgeNr);
			lPS.setString(i++, kuerzen(sortierTitel, 400));
			lPS.setString(i++, kuerzen(titel, 400));
			lPS.setString(i++, kuerzen(verlag, 200));
			lPS.setString(i++, kuerzen(ortErsch, 200));
			lPS.setInt(i++, jahrErsch);
			lPS.setString(i++, kuerzen(seitenzahl, 40));
			lPS.setString(i++, kuerzen(annotation, 4000));
			lPS.setInt(i++, systematikNr);
			lPS.setString(i++, kuerzen(systematikName, 200));
			lPS.setString(i++, kuerzen(isbnNr, 40));
			lPS.setString(i++, kuerzen(produktionsOrt, 200));
			lPS.setString(i++, kuerzen(instKurz, 40));
			// A null date is passed on unchanged.
			lPS.setDate(i++, ausleihbarSeit);
			lPS.setDate(i++, aufspracheDatum);
			lPS.setString(i++, kuerzen(sprecher, 200));
			lPS.setInt(i++, spielzeit);
			lPS.setInt(i++, druckJahr);
			lPS.setInt(i++, schriftartNr);
			lPS.setString(i++, kuerzen(schriftartName, 100));
			lPS.setInt(i++, anzBand);
			lPS.setString(i++, kuerzen(originalTitel, 400));
			lPS.setInt(i++, erstsendejahr);
			lPS.setInt(i++, fskNr);
			lPS.setString(i++, kuerzen(filmCode, 40));
			lPS.executeUpdate();
		} finally {
			lPS.close();
		}
	}

	/* ****************************** Anzeige ****************************** */

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	/*
	 * Bemerkung der Trefferzeile: bestellt, im Archiv und bei Daisy eine fremde herstellende
	 * Bibliothek.
	 */
	private String getBemerkung(String pLibKurzName) {
		// Parts are joined with ", ". For example, ordered, in the archive and made by XY while
		// the active library is AB gives "Bestellt, Archiv, von XY".
		StringBuffer lNotiz = new StringBuffer();
		if (bestellt) {
			lNotiz.append("Bestellt");
		}
		if (anzArchiv > 0) {
			lNotiz.append(lNotiz.length() == 0 ? "Archiv" : ", Archiv");
		}
		// Braille and film pass null, so their rows never name the making library.
		if (pLibKurzName != null && instKurz != null && instKurz.length() > 0
				&& !instKurz.equalsIgnoreCase(pLibKurzName)) {
			lNotiz.append((lNotiz.length() == 0 ? "von " : ", von ") + instKurz);
		}
		return lNotiz.toString();
	}

	/** Zeile der Treffertabelle: Name, Titel, Systematik, Nr., Sprecher, Dauer, Bemerkung */
	public String[] getItemDaisy(String pLibKurzName) {
		// The order must match the column headers of the hit table; katalogNr + "" is the number
		// as decimal text.
		return new String[] { nn(name1), nn(titel), nn(systematikName), katalogNr + "",
				nn(sprecher), getSpielzeitStdMin(), getBemerkung(pLibKurzName) };
	}

	/** Zeile: Name, Titel, Systematik, Nr., Schrift, Produktionsort, #Baende, Bemerkung */
	public String[] getItemBraille() {
		return new String[] { nn(name1), nn(titel), nn(systematikName), katalogNr + "",
				nn(schriftartName), nn(produktionsOrt), anzBand + "", getBemerkung(null) };
	}

	/** Zeile: Titel, Name, Nr., Dauer, Bemerkung */
	public String[] getItemFilm() {
		return new String[] { nn(titel), nn(name1), katalogNr + "", getSpielzeitStdMin(),
				getBemerkung(null) };
	}

	/* eine Zeile "Bezeichnung: Wert", leere Werte entfallen */
	private static void zeile(StringBuffer pSb, String pBez, String pWert) {
		// A null or empty value drops the label as well.
		if (pWert == null || pWert.length() == 0) {
			return;
		}
		// The newline goes only between lines, so the text never ends with one.
		if (pSb.length() > 0) {
			pSb.append("\n");
		}
		pSb.append(pBez + ": " + pWert);
	}

	private static String zahl(int i) {
		// 0 maps to null so that zeile leaves the line out.
		return i == 0 ? null : i + "";
	}

	private static String datum(Date pDatum) {
		return pDatum == null ? null : Bst.getDatumStr(pDatum);
	}

	private void namenZeilen(StringBuffer pSb) throws Exception {
		// Each call queries the name table again.
		ArrayList lNamen = Name2Werk.leseNamen(katalogNr);
		for (int i = 0; i < lNamen.size(); i++) {
			Name2Werk lN2W = (Name2Werk) lNamen.get(i);
			String lFunktion = lN2W.getFunktion();
			// A name equal to the speaker is left out here. Only getDetailDaisy prints a Sprecher
			// line.
			if (lN2W.getName() != null && lN2W.getName().equals(sprecher)) {
				continue;	// folgt als Sprecher
			}
			// Without a function the label is "Name".
			zeile(pSb, lFunktion == null || lFunktion.length() == 0 ? "Name" : lFunktion, lN2W.getName());
		}
	}

	private void statusUndFamilie(StringBuffer pSb) throws Exception {
		zeile(pSb, "Ausleihbar seit", datum(ausleihbarSeit));
		// For example, ordered with two archive entries gives "bestellt, im Archiv (2 Mal)". With
		// neither, the empty status is dropped.
		String lStatus = bestellt ? "bestellt" : "";
		if (anzArchiv > 0) {
			lStatus += (bestellt ? ", " : "") + "im Archiv" + (anzArchiv > 1 ? " (" + anzArchiv + " Mal)" : "");
		}
		zeile(pSb, "Status", lStatus);
		if (famNr == 0) {
			return;
		}
		// A missing family row leaves the title empty, but the members are still listed.
		Familie lFam = Familie.leseFamilie(famNr);
		// The blank line separates the family block from the fields.
		pSb.append("\n\nDieses Werk ist Teil " + famFolgeNr + " der Familie \""
				+ (lFam == null ? "" : nn(lFam.getFamTitel())) + "\" mit Nummer " + famNr);
		// The list includes this work itself.
		ArrayList lFamListe = leseAlleTitelEinerFamilie(famNr);
		for (int i = 0; i < lFamListe.size(); i++) {
			Werk lWerk = (Werk) lFamListe.get(i);
			pSb.append("\n" + lWerk.famFolgeNr + ": " + nn(lWerk.titel) + " (" + lWerk.katalogNr + ")");
		}
	}

	/** Detailtext eines Daisy-Werks, ein Feld je Zeile */
	public StringBuffer getDetailDaisy(String pLibKurzName) throws Exception {
		StringBuffer lSb = new StringBuffer();
		namenZeilen(lSb);
		zeile(lSb, "Titel", titel);
		zeile(lSb, "Werk-Nr", katalogNr + "");
		zeile(lSb, "Kategorie", systematikName);
		zeile(lSb, "Inhalt", annotation);
		zeile(lSb, "Verlag", verlag);
		zeile(lSb, "Erscheinungsort", ortErsch);
		zeile(lSb, "Erscheinungsjahr", zahl(jahrErsch));
		zeile(lSb, "Seitenzahl", seitenzahl);
		zeile(lSb, "ISBN", isbnNr);
		zeile(lSb, "Sprecher", sprecher);
		// An empty duration becomes null and is dropped. For example, 125 minutes shows "2:05
		// Std".
		zeile(lSb, "Spielzeit", getSpielzeitStdMin().length() == 0 ? null : getSpielzeitStdMin() + " Std");
		zeile(lSb, "Produktionsort", produktionsOrt);
		// A null pLibKurzName makes equalsIgnoreCase false, so the maker line is shown.
		if (instKurz != null && !instKurz.equalsIgnoreCase(pLibKurzName)) {
			zeile(lSb, "Hergestellt von", instKurz);
		}
		zeile(lSb, "Aufsprachedatum", datum(aufspracheDatum));
		statusUndFamilie(lSb);
		return lSb;
	}

	/** Detailtext eines Braille-Werks, ein Feld je Zeile */
	public StringBuffer getDetailBraille() throws Exception {
		StringBuffer lSb = new StringBuffer();
		namenZeilen(lSb);
		zeile(lSb, "Titel", titel);
		zeile(lSb, "Werk-Nr", katalogNr + "");
		zeile(lSb, "Kategorie", systematikName);
		zeile(lSb, "Inhalt", annotation);
		zeile(lSb, "Verlag", verlag);
		zeile(lSb, "Erscheinungsort", ortErsch);
		zeile(lSb, "Erscheinungsjahr", zahl(jahrErsch));
		zeile(lSb, "Seitenzahl", seitenzahl);
		zeile(lSb, "ISBN", isbnNr);
		zeile(lSb, "Druckort", produktionsOrt);
		zeile(lSb, "Druckjahr", zahl(druckJahr));
		zeile(lSb, "Schriftart", schriftartName);
		zeile(lSb, "Anz. B\u00e4nde", zahl(anzBand));
		statusUndFamilie(lSb);
		return lSb;
	}

	/** Detailtext eines Hoerfilms, ein Feld je Zeile */
	public StringBuffer getDetailFilm() throws Exception {
		StringBuffer lSb = new StringBuffer();
		// Films list the title and original title before the names.
		zeile(lSb, "Titel", titel);
		zeile(lSb, "Originaltitel", originalTitel);
		namenZeilen(lSb);
		zeile(lSb, "Werk-Nr", katalogNr + "");
		zeile(lSb, "Kategorie", systematikName);
		zeile(lSb, "Inhalt", annotation);
		zeile(lSb, "Erstsendung", zahl(erstsendejahr));
		// FSK 0 is dropped; 12 gives "ab 12 Jahren".
		zeile(lSb, "FSK", fskNr == 0 ? null : "ab " + fskNr + " Jahren");
		zeile(lSb, "Spielzeit", getSpielzeitStdMin().length() == 0 ? null : getSpielzeitStdMin() + " Std");
		zeile(lSb, "Film-Code", filmCode);
		statusUndFamilie(lSb);
		return lSb;
	}

	/** Spielzeit als Std:Min, z.B. 125 Minuten als "2:05"; leer ohne Spielzeit */
	public String getSpielzeitStdMin() {
		if (spielzeit <= 0) {
			return "";
		}
		// Minutes get two digits. For example, 59 gives "0:59" and 600 gives "10:00".
		int lMin = spielzeit % 60;
		return (spielzeit / 60) + ":" + (lMin < 10 ? "0" : "") + lMin;
	}

	/* ****************************** get/set ****************************** */

	public boolean istBestellt() {
		return bestellt;
	}

	/**
	 * The value holds until the next read through leseWerke sets the mark again.
	 */
	public void setBestellt(boolean pBestellt) {
		bestellt = pBestellt;
	}

	/** Anzahl der Eintraege dieses Werks im Archiv des Nutzers */
	public int getAnzArchiv() {
		return anzArchiv;
	}

	public String getName1() {
		return name1;
	}

	public String getFunktion1() {
		return funktion1;
	}

	/** Sortiertitel, ohne ihn der Titel */
	public String getSortTitel() {
		// The sort comparator uses this as the tie-break, so an empty sort title falls back to the
		// title, or to "" when that is null.
		if (sortierTitel != null && sortierTitel.length() > 0) {
			return sortierTitel;
		}
		return nn(titel);
	}

	public String getTitel() {
		return titel;
	}

	public void setTitel(String pTitel) {
		titel = pTitel;
	}

	public int getKatalogNr() {
		return katalogNr;
	}

	public void setKatalogNr(int pKatalogNr) {
		katalogNr = pKatalogNr;
	}

	public String getSystematikName() {
		return systematikName;
	}

	public void setSystematikName(String pName) {
		systematikName = pName;
	}

	public void setSystematikNr(int pNr) {
		systematikNr = pNr;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String pAnnotation) {
		annotation = pAnnotation;
	}

	public String getProduktionsOrt() {
		return produktionsOrt;
	}

	public void setProduktionsOrt(String pOrt) {
		produktionsOrt = pOrt;
	}

	public int getDruckJahr() {
		return druckJahr;
	}

	public void setDruckJahr(int pJahr) {
		druckJahr = pJahr;
	}

	public String getSprecher() {
		return sprecher;
	}

	public void setSprecher(String pSprecher) {
		sprecher = pSprecher;
	}

	public int getAnzBand() {
		return anzBand;
	}

	public void setAnzBand(int pAnz) {
		anzBand = pAnz;
	}

	public Date getAusleihbarSeit() {
		return ausleihbarSeit;
	}

	public void setAusleihbarSeit(Date pDatum) {
		ausleihbarSeit = pDatum;
	}

	public Date getAufspracheDatum() {
		return aufspracheDatum;
	}

	public void setAufspracheDatum(Date pDatum) {
		aufspracheDatum = pDatum;
	}

	/** Spielzeit in Minuten */
	public int getSpielzeit() {
		return spielzeit;
	}

	public void setSpielzeit(int pMinuten) {
		spielzeit = pMinuten;
	}

	public int getFamNr() {
		return famNr;
	}

	public void setFamNr(int pFamNr) {
		famNr = pFamNr;
	}

	public int getFamFolgeNr() {
		return famFolgeNr;
	}

	public void setFamFolgeNr(int pFolgeNr) {
		famFolgeNr = pFolgeNr;
	}

	public void setSortierTitel(String pTitel) {
		sortierTitel = pTitel;
	}

	public void setVerlag(String pVerlag) {
		verlag = pVerlag;
	}

	public String getOrtErsch() {
		return ortErsch;
	}

	public void setOrtErsch(String pOrt) {
		ortErsch = pOrt;
	}

	public void setJahrErsch(int pJahr) {
		jahrErsch = pJahr;
	}

	public void setSeitenzahl(String pSeitenzahl) {
		seitenzahl = pSeitenzahl;
	}

	public void setIsbnNr(String pIsbnNr) {
		isbnNr = pIsbnNr;
	}

	public void setInstKurz(String pInstKurz) {
		instKurz = pInstKurz;
	}

	public String getSchriftartName() {
		return schriftartName;
	}

	public void setSchriftartName(String pName) {
		schriftartName = pName;
	}

	public void setSchriftartNr(int pNr) {
		schriftartNr = pNr;
	}

	public void setOriginalTitel(String pTitel) {
		originalTitel = pTitel;
	}

	public void setErstsendejahr(int pJahr) {
		erstsendejahr = pJahr;
	}

	public void setFskNr(int pFskNr) {
		fskNr = pFskNr;
	}

	public void setFilmCode(String pFilmCode) {
		filmCode = pFilmCode;
	}
}
