/*
 * The search context: which works are looked for and what was found. A context is made for one
 * work type and one search type (1 all fields, 2 title, 3 name, 4 extended search, 5 Nachtrag).
 * The quick search puts its term in suchbegriffNr; the extended search (SuchBild) copies its
 * widgets in through setSb... and the set... methods, whose boolean result tells whether the
 * widget restricts the search (true) or stands at its "any" value (false). Werk.leseWerk fills
 * the hit list; TrefferBild pages and sorts it. The online search keeps the server's answer in
 * result instead.
 */
package renvotor.tools;

import renvotor.Bst;
import renvotor.interfaces.RenvotorResultXML;
import renvotor.katalog.Werk;

import java.sql.Date;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public class SuchContext {

	/** Ergebnis der Online-Suche (Seite des Servers) */
	public RenvotorResultXML result;

	// Sortiertypen der Trefferliste (TrefferBild, BMaskenFelder.werkTableSortMap)
	public static final int sortNameTitel = 1;
	public static final int sortTitel = 2;
	public static final int sortSystematik = 3;
	public static final int sortKatalogNr = 4;
	public static final int sortSprecher = 6;
	public static final int sortDauer = 7;
	public static final int sortSchrift = 8;
	public static final int sortDruckort = 9;
	public static final int sortAnzBand = 10;

	// Verknuepfung der Suchwort-Zeilen, Index in BMaskenFelder.logVerStr
	public static final int logEnde = 0;
	public static final int logUnd = 1;
	public static final int logOder = 2;
	public static final int logAberNicht = 3;

	// Archiv-Auswahl
	public static final int archivEgal = 0;
	public static final int archivNur = 1;
	public static final int archivNicht = 2;

	// Spielzeit-Grenzen in Minuten; der letzte Eintrag ist "beliebig"
	private static final String[] zeitTab = { "0 Min", "30 Min", "1 Std", "2 Std", "3 Std",
			"5 Std", "10 Std", "20 Std", "30 Std", "beliebig" };
	private static final int[] zeitMinuten = { 0, 30, 60, 120, 180, 300, 600, 1200, 1800, 0 };

	// Jahre der von/bis-Auswahl; der erste Eintrag ist "Anfang", der letzte "heute" (offen)
	private static final String[] prodStrTab = { "Anfang", "1970", "1980", "1990", "2000",
			"2005", "2010", "2015", "2020", "heute" };
	private static final String[] erschStrTab = { "Anfang", "1900", "1950", "1960", "1970",
			"1980", "1990", "2000", "2010", "2020", "heute" };

	private int typWerkNr;
	private int suchtyp;

	// Schnellsuche
	private String suchbegriffNr;

	// Nachtrag
	private Date nachtragDatumVon;
	private Date nachtragDatumBis;
	private int famNr;

	// Erweiterte Suche: drei Suchwort-Zeilen
	private String[] sbText;
	private int[] sbVerknuepfung;
	private boolean[] sbTitel;
	private boolean[] sbInhalt;
	private boolean[] sbName;
	private boolean[] sbSprecher;

	private int suchArchiv;
	private int suchKategorieInd;
	private String suchKategorie;
	private int minSpieldauerInd;
	private int maxSpieldauerInd;
	private int vonProdInd;
	private int bisProdInd;
	private boolean mitProduktionsjahr;
	private boolean mitProduktionsdatum;
	private int vonErschInd;
	private int bisErschInd;
	private int suchSchriftartInd;
	private String suchSchriftart;
	private int suchMaxAnzBand;

	// Treffer
	private ArrayList trefferliste;
	private int aktTrefferNr;
	private String fehlermeldung;
	private boolean zuVieleTreffer;

	/**
	 * @param pTypWerkNr	1 Daisy, 2 Braille, 3 Film
	 * @param pSuchtyp	1 alles, 2 Titel, 3 Name, 4 erweiterte Suche, 5 Nachtrag
	 */
	public SuchContext(int pTypWerkNr, int pSuchtyp) {
		typWerkNr = pTypWerkNr;
		suchtyp = pSuchtyp;
		reset();
	}

	/**
	 * Alle Suchkriterien auf "beliebig" und die Treffer zuruecksetzen; Werktyp und Suchtyp
	 * bleiben.
	 */
	public void reset() {
		sbText = new String[] { "", "", "" };
		sbVerknuepfung = new int[3];
		sbTitel = new boolean[] { true, true, true };
		sbInhalt = new boolean[] { true, true, true };
		sbName = new boolean[] { true, true, true };
		sbSprecher = new boolean[3];
		suchArchiv = archivEgal;
		suchKategorieInd = 0;
		suchKategorie = null;
		minSpieldauerInd = 0;
		maxSpieldauerInd = zeitTab.length - 1;
		vonProdInd = 0;
		bisProdInd = prodStrTab.length - 1;
		mitProduktionsjahr = false;
		mitProduktionsdatum = false;
		vonErschInd = 0;
		bisErschInd = erschStrTab.length - 1;
		suchSchriftartInd = 0;
		suchSchriftart = null;
		suchMaxAnzBand = 0;
		trefferliste = new ArrayList();
		aktTrefferNr = 0;
		fehlermeldung = null;
		zuVieleTreffer = false;
		result = null;
	}

	public int getTypWerkNr() {
		return typWerkNr;
	}

	public int getSuchtyp() {
		return suchtyp;
	}

	public String getSuchbegriffNr() {
		return suchbegriffNr;
	}

	public void setSuchbegriffNr(String pSuchbegriffNr) {
		suchbegriffNr = pSuchbegriffNr;
	}

	public Date getNachtragDatumVon() {
		return nachtragDatumVon;
	}

	public void setNachtragDatumVon(Date pDatum) {
		nachtragDatumVon = pDatum;
	}

	public Date getNachtragDatumBis() {
		return nachtragDatumBis;
	}

	public void setNachtragDatumBis(Date pDatum) {
		nachtragDatumBis = pDatum;
	}

	public int getFamNr() {
		return famNr;
	}

	public void setFamNr(int pFamNr) {
		famNr = pFamNr;
	}

	/* ******************** Suchwort-Zeilen 0..2 ******************** */

	public String getSbText(int i) {
		return sbText[i];
	}

	public void setSbText(String pText, int i) {
		sbText[i] = pText == null ? "" : pText.trim();
	}

	/** Verknuepfung der Zeile i mit Zeile i+1: 0 Ende, 1 und, 2 oder, 3 aber nicht */
	public int getSbVerknuepfung(int i) {
		return sbVerknuepfung[i];
	}

	public void setSbVerknuepfung(int pVerknuepfung, int i) {
		sbVerknuepfung[i] = pVerknuepfung < 0 ? logEnde : pVerknuepfung;
	}

	public boolean getSbTitel(int i) {
		return sbTitel[i];
	}

	public void setSbTitel(boolean pWert, int i) {
		sbTitel[i] = pWert;
	}

	public boolean getSbInhalt(int i) {
		return sbInhalt[i];
	}

	public void setSbInhalt(boolean pWert, int i) {
		sbInhalt[i] = pWert;
	}

	public boolean getSbName(int i) {
		return sbName[i];
	}

	public void setSbName(boolean pWert, int i) {
		sbName[i] = pWert;
	}

	/** Sprecher, bei Braille der Druckort */
	public boolean getSbSprecher(int i) {
		return sbSprecher[i];
	}

	public void setSbGelesenVon(boolean pWert, int i) {
		sbSprecher[i] = pWert;
	}

	/* ******************** weitere Kriterien ******************** */

	/**
	 * Archiv-Auswahl der drei Radio-Knoepfe.
	 * @return true, wenn nur Werke im Archiv oder nur Werke nicht im Archiv gesucht werden
	 */
	public boolean setSuchArchiv(boolean pNein, boolean pNur, boolean pNicht) {
		if (pNur) {
			suchArchiv = archivNur;
		} else if (pNicht) {
			suchArchiv = archivNicht;
		} else {
			suchArchiv = archivEgal;
		}
		return suchArchiv != archivEgal;
	}

	public int getSuchArchiv() {
		return suchArchiv;
	}

	/**
	 * Kategorie aus der Combo (Lib.getSystematikValues, Eintrag 0 = alle Kategorien).
	 * @return true, wenn eine Kategorie gewaehlt ist
	 */
	public boolean setSuchKategorie(Combo pCombo) {
		int lInd = pCombo.getSelectionIndex();
		if (lInd <= 0) {
			suchKategorieInd = 0;
			suchKategorie = null;
			return false;
		}
		suchKategorieInd = lInd;
		suchKategorie = pCombo.getItem(lInd);
		return true;
	}

	public int getSuchKategorieInd() {
		return suchKategorieInd;
	}

	/** Name der gewaehlten Kategorie, null = alle */
	public String getSuchKategorie() {
		return suchKategorie;
	}

	public String[] getZeitTab() {
		return zeitTab;
	}

	/**
	 * Spielzeit zwischen min und max; SuchBild hat min &lt; max bereits geprueft.
	 * @return true, wenn nicht "0 Min" bis "beliebig" gewaehlt ist
	 */
	public boolean setSpieldauer(Combo pMin, Combo pMax) {
		minSpieldauerInd = pMin.getSelectionIndex() < 0 ? 0 : pMin.getSelectionIndex();
		maxSpieldauerInd = pMax.getSelectionIndex() < 0 ? zeitTab.length - 1 : pMax.getSelectionIndex();
		return getMinSpielzeit() > 0 || getMaxSpielzeit() > 0;
	}

	public int getMinSpieldauerInd() {
		return minSpieldauerInd;
	}

	public int getMaxSpieldauerInd() {
		return maxSpieldauerInd;
	}

	/** untere Grenze der Spielzeit in Minuten, 0 = keine */
	public int getMinSpielzeit() {
		return zeitMinuten[minSpieldauerInd];
	}

	/** obere Grenze der Spielzeit in Minuten, 0 = keine ("beliebig") */
	public int getMaxSpielzeit() {
		if (maxSpieldauerInd >= zeitTab.length - 1) {
			return 0;
		}
		return zeitMinuten[maxSpieldauerInd];
	}

	public String[] getProdStrTab() {
		return prodStrTab;
	}

	/**
	 * Produktionsjahr (Braille, Druckjahr) von/bis.
	 * @return true, wenn nicht "Anfang" bis "heute" gewaehlt ist
	 */
	public boolean setProduktionsjahr(Combo pVon, Combo pBis) {
		setProdInd(pVon, pBis);
		mitProduktionsjahr = getVonProdJahr() > 0 || getBisProdJahr() > 0;
		return mitProduktionsjahr;
	}

	/**
	 * Produktionsdatum (Daisy: Aufsprachedatum, Film: ausleihbar seit) von/bis.
	 * @return true, wenn nicht "Anfang" bis "heute" gewaehlt ist
	 */
	public boolean setProduktionsdatum(Combo pVon, Combo pBis) {
		setProdInd(pVon, pBis);
		mitProduktionsdatum = getVonProdJahr() > 0 || getBisProdJahr() > 0;
		return mitProduktionsdatum;
	}

	private void setProdInd(Combo pVon, Combo pBis) {
		vonProdInd = pVon.getSelectionIndex() < 0 ? 0 : pVon.getSelectionIndex();
		bisProdInd = pBis.getSelectionIndex() < 0 ? prodStrTab.length - 1 : pBis.getSelectionIndex();
	}

	public int getVonProdInd() {
		return vonProdInd;
	}

	public int getBisProdInd() {
		return bisProdInd;
	}

	/** erstes Produktionsjahr, 0 = keine Grenze */
	public int getVonProdJahr() {
		return getJahr(prodStrTab, vonProdInd, true);
	}

	/** letztes Produktionsjahr, 0 = keine Grenze */
	public int getBisProdJahr() {
		return getJahr(prodStrTab, bisProdInd, false);
	}

	public String[] getErschStrTab() {
		return erschStrTab;
	}

	/**
	 * Erscheinungsjahr von/bis (von gleich bis ist erlaubt).
	 * @return true, wenn nicht "Anfang" bis "heute" gewaehlt ist
	 */
	public boolean setErschJahr(Combo pVon, Combo pBis) {
		vonErschInd = pVon.getSelectionIndex() < 0 ? 0 : pVon.getSelectionIndex();
		bisErschInd = pBis.getSelectionIndex() < 0 ? erschStrTab.length - 1 : pBis.getSelectionIndex();
		return getVonErschJahr() > 0 || getBisErschJahr() > 0;
	}

	public int getVonErschInd() {
		return vonErschInd;
	}

	public int getBisErschInd() {
		return bisErschInd;
	}

	public int getVonErschJahr() {
		return getJahr(erschStrTab, vonErschInd, true);
	}

	public int getBisErschJahr() {
		return getJahr(erschStrTab, bisErschInd, false);
	}

	/*
	 * Jahr eines Tabelleneintrags: "Anfang" ist keine Grenze, "heute" als Anfang das laufende
	 * Jahr, als Ende keine Grenze.
	 */
	private static int getJahr(String[] pTab, int pInd, boolean pVon) {
		if (pInd <= 0) {
			return 0;
		}
		if (pInd >= pTab.length - 1) {
			if (pVon) {
				return new GregorianCalendar().get(Calendar.YEAR);
			}
			return 0;
		}
		return Integer.parseInt(pTab[pInd]);
	}

	/** true, wenn die Produktionsgrenzen als Jahr (Braille) gelten */
	public boolean istMitProduktionsjahr() {
		return mitProduktionsjahr;
	}

	/** true, wenn die Produktionsgrenzen als Datum (Daisy, Film) gelten */
	public boolean istMitProduktionsdatum() {
		return mitProduktionsdatum;
	}

	/**
	 * Schriftart aus der Combo (Lib.getSchriftartValues, Eintrag 0 = alle Schriftarten).
	 * @return true, wenn eine Schriftart gewaehlt ist
	 */
	public boolean setSuchSchriftart(Combo pCombo) {
		int lInd = pCombo.getSelectionIndex();
		if (lInd <= 0) {
			suchSchriftartInd = 0;
			suchSchriftart = null;
			return false;
		}
		suchSchriftartInd = lInd;
		suchSchriftart = pCombo.getItem(lInd);
		return true;
	}

	public int getSuchSchriftartInd() {
		return suchSchriftartInd;
	}

	/** Name der gewaehlten Schriftart, null = alle */
	public String getSuchSchriftart() {
		return suchSchriftart;
	}

	/**
	 * Hoechstzahl der Baende (Braille); leer oder 0 heisst beliebig.
	 * @return true, wenn eine Hoechstzahl angegeben ist
	 */
	public boolean setSuchMaxAnzBand(Text pText) {
		String s = pText.getText().trim();
		int lAnz = 0;
		if (s.length() > 0) {
			try {
				lAnz = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				lAnz = 0;
			}
		}
		suchMaxAnzBand = lAnz;
		return suchMaxAnzBand > 0;
	}

	public int getSuchMaxAnzBand() {
		return suchMaxAnzBand;
	}

	/* ******************** Treffer ******************** */

	public ArrayList getTrefferliste() {
		return trefferliste;
	}

	public void setTrefferliste(ArrayList pListe) {
		trefferliste = pListe;
		aktTrefferNr = 0;
	}

	public int getAnzTreffer() {
		return trefferliste.size();
	}

	/** aktueller Treffer (Werk), null bei leerer Liste */
	public Object getAktTreffer() {
		if (trefferliste.size() == 0) {
			return null;
		}
		if (aktTrefferNr >= trefferliste.size()) {
			aktTrefferNr = trefferliste.size() - 1;
		}
		return trefferliste.get(aktTrefferNr);
	}

	/** Index des aktuellen Treffers, ab 0 */
	public int getAktTrefferNr() {
		return aktTrefferNr;
	}

	public void setAktTrefferNr(int pNr) {
		aktTrefferNr = pNr;
	}

	/**
	 * Sortiert die Trefferliste: 1 Name/Titel, 2 Titel, 3 Systematik, 4 Katalognummer, 6 Sprecher,
	 * 7 Dauer, 8 Schriftart, 9 Druckort, 10 Anzahl Baende; bei gleichem Wert nach Titel und
	 * Katalognummer. Der aktuelle Treffer bleibt dasselbe Werk.
	 */
	public void sortTrefferListe(int pSortTyp) {
		final Collator lCollator = Collator.getInstance(Locale.GERMAN);
		final int lSortTyp = pSortTyp;
		Object lAktTreffer = getAktTreffer();
		Collections.sort(trefferliste, new Comparator() {
			public int compare(Object o1, Object o2) {
				Werk w1 = (Werk) o1;
				Werk w2 = (Werk) o2;
				int c = 0;
				switch (lSortTyp) {
				case sortNameTitel:
					c = lCollator.compare(nn(w1.getName1()), nn(w2.getName1()));
					break;
				case sortSystematik:
					c = lCollator.compare(nn(w1.getSystematikName()), nn(w2.getSystematikName()));
					break;
				case sortKatalogNr:
					c = Integer.compare(w1.getKatalogNr(), w2.getKatalogNr());
					break;
				case sortSprecher:
					c = lCollator.compare(nn(w1.getSprecher()), nn(w2.getSprecher()));
					break;
				case sortDauer:
					c = Integer.compare(w1.getSpielzeit(), w2.getSpielzeit());
					break;
				case sortSchrift:
					c = lCollator.compare(nn(w1.getSchriftartName()), nn(w2.getSchriftartName()));
					break;
				case sortDruckort:
					c = lCollator.compare(nn(w1.getProduktionsOrt()), nn(w2.getProduktionsOrt()));
					break;
				case sortAnzBand:
					c = Integer.compare(w1.getAnzBand(), w2.getAnzBand());
					break;
				default:
					break;
				}
				if (c == 0) {
					c = lCollator.compare(w1.getSortTitel(), w2.getSortTitel());
				}
				if (c == 0) {
					c = Integer.compare(w1.getKatalogNr(), w2.getKatalogNr());
				}
				return c;
			}
		});
		// die Trefferanzeige markiert danach die Spalte dieser Sortierung
		Bst.cTx.setTrefferSortTyp(pSortTyp);
		if (lAktTreffer != null) {
			aktTrefferNr = trefferliste.indexOf(lAktTreffer);
		}
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	public String getFehlermeldung() {
		return fehlermeldung;
	}

	public void setFehlermeldung(String pMeldung) {
		fehlermeldung = pMeldung;
	}

	public boolean getZuVieleTreffer() {
		return zuVieleTreffer;
	}

	public void setZuVieleTreffer(boolean pWert) {
		zuVieleTreffer = pWert;
	}
}
