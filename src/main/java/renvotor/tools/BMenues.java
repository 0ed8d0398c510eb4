/*
 * Builds the application's whole menu definition as a Swing tree of BMenues nodes and keeps a
 * static index from each menu number to its node. createMenuMap must run before getMenu. It
 * creates a fresh root and adds six top-level group nodes. It then hands each group to a private
 * builder that appends entries as children and registers every one of them in the same map. Each
 * node carries a label (looked up through Bst.cTx.gS or given literally), a handler name, an
 * optional key code, icon data, and flags for check buttons, focus, permission and toolbar state.
 * Permission and toolbar each keep a current and a baseline value, so hasChanged can tell whether
 * edits differ from the construction state.
 */
package renvotor.tools;

import renvotor.Bst;

import org.eclipse.swt.SWT;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Each instance is both a tree node and a menu record: the tree gives the parent and child layout,
 * while the static map gives direct access by number. Only the root constructor passes a user
 * object to DefaultMutableTreeNode, so the other nodes carry their data solely in the fields
 * below.
 */
public class BMenues extends DefaultMutableTreeNode {
	/**
	 * Raw map from Integer menu number to node, filled only by createMenuMap and its builders; it
	 * is null until createMenuMap has run. Because HashMap.put replaces an existing key, a number
	 * registered twice would leave only the later node reachable through getMenu, while both nodes
	 * stay in the tree.
	 */
	private static HashMap menuMap;
	/**
	 * Root of the tree built by createMenuMap; each call replaces it with a new root.
	 */
	private static BMenues menuRoot;
	
	public static final int mToolbarTrenner = -1;
	/**
	 * Menu numbers serve both as map keys and as each node's menuNr. They are grouped by
	 * thousands, but the builder that adds a node decides its parent, not the range. For example,
	 * mAktuelles (1080) lands under Hilfe and mDaisyPlayBuch (3023) under Werk.
	 */
	public static final int mDatei = 1000;
	public static final int mEnde = 1001;
	public static final int mAbbrechen = 1002;
	public static final int mZurueck = 1003;
	public static final int mSchliessen = 1004;
	public static final int mSpeichern = 1005;
	public static final int mAktualisieren = 1020;
	public static final int mZeigeWerkeLetzterNachtrag = 1070;
	public static final int mAktuelles = 1080;
	public static final int mDownloadInfo = 1081;
	
	/**
	 * The first constant of each group (mDatei, mWerk, mSort, mEinstellungen, mHilfe, mIntern)
	 * becomes a top-level node directly under the root; all other registered numbers become
	 * children of one of these.
	 */
	public static final int mWerk = 2000;
	public static final int mSchnellSuche = 2020;
	public static final int mSchnellFindenAlles = 2021;
	public static final int mSchnellFindenTitel = 2022;
	public static final int mSchnellFindenName = 2023;
	public static final int mErweiterteSuche = 2024;
	public static final int mErweiterteSucheZuletzt = 2026;
	public static final int mZeigeTreffer = 2027;
	public static final int mAuswahlWerkBestellen = 2040;
	public static final int mAlleWerkeBestellen = 2041;
	public static final int mAlleFamWerkeBestellen = 2042;
	public static final int mBestellungenZeigen = 2050;
	public static final int mBestellListeLoeschen = 2053;
	public static final int mOfflineBestellungLoeschen = 2054;
	public static final int mBestellungNormPrio = 2055;
	public static final int mBestellungHohePrio = 2056;
	public static final int mBestellungLoeschen = 2058;
	public static final int mBestellungInDatei = 2061;
	public static final int mBestellungMailen = 2062;
	public static final int mBestellungErstellen = 2065;
	public static final int mBestellungSpeichern = 2066;
	public static final int mBestellungFuerDaisyOnline = 2071;
	public static final int mDownload = 2073;
	public static final int mDaisyOnlineZurueck = 2074;
	public static final int mDaisyOnlineExplorer = 2075;
	public static final int mHoerprobe = 2077;
	public static final int mHoerprobeStop = 2078;
	public static final int mFirstSeite = 2081;
	public static final int mLastSeite = 2084;
	public static final int mPriorSeite = 2086;
	public static final int mNextSeite = 2087;

	public static final int mEinstellungen = 3000;
	public static final int mFensterMaximiert = 3010;
	public static final int mUpdateBeiStart = 3012;
	public static final int mZeigeEndeMeldung = 3013;
	public static final int mZeigeAlleMeldungen = 3014;
	public static final int mLoginDatenLoeschen = 3015;
	public static final int mOnlineSuche = 3016;
	public static final int mSetDaisyPlayer = 3021;
	public static final int mPlayAutomatisch = 3022;
	public static final int mDaisyPlayBuch = 3023;
	public static final int mGrosseSchrift = 3031;
	
	/**
	 * These 4000 numbers have no top-level node of their own; createMenuEinstellungen adds every
	 * one of them as a child of the Einstellungen group (3000).
	 */
	public static final int mLogin = 4001;
	public static final int mLoginMail = 4002;
	public static final int mLogout = 4003;
	public static final int mRegistrieren = 4004;
	public static final int mNutzungsordnung = 4005;
	public static final int mMeineDaten = 4006;
	public static final int mZurMediathek = 4008;
	public static final int mWechselnZuDaisy = 4011;
	public static final int mWechselnZuBraille = 4012;
	public static final int mWechselnZuFilm = 4013;
	public static final int mKatalogLaden = 4021;
	public static final int mKatalogVomNetzLaden = 4022;
	public static final int mKatalogEntladen = 4024;
	public static final int mNeueWerkeLaden = 4025;
	public static final int mZeigeProfil = 4040;
	public static final int mZeigeArchiv = 4041;
	
	public static final int mSort = 5000;
	public static final int mSortNameTitel = 5001;
	public static final int mSortTitel = 5002;
	public static final int mSortSystematik = 5003;
	public static final int mSortKatalogNr = 5004;
	public static final int mSortSprecher = 5005;
	public static final int mSortDauer = 5006;
	public static final int mSortSchrift = 5010;
	public static final int mSortDruckort = 5011;
	public static final int mSortAnzBand = 5012;
	public static final int mBestSortNameTitel = 5021;

	// für Intern:
	public static final int mIntern = 9900;
	public static final int mOkEnter = 9901;
	public static final int mJa = 9902;
	public static final int mNeinEnter = 9903;
	
	// für Hilfe:
	public static final int  mHilfe   = 9910;
	public static final int  mZeigeHilfe  = 9911;
	public static final int  mUeberRenvoTor  = 9912;
	public static final int  mNeuesInRenvoTor = 9915;
	
	// Menues anlegen
	public static void createMenuMap() throws Exception{
	    // Starting with a new map means a repeat call drops all earlier nodes from lookup; after
	    // it, getMenu returns only nodes of the newly built tree.
	    menuMap = new HashMap();
	    
	    int lGruppeNr = 1;
	    int lToolbar = 1;
	    int lMNr = 0;
	    BMenues lM;
	    
	    // The root uses the two-argument constructor, so it gets menuNr -1 and isMenu false. It is
	    // never put into menuMap, so getMenu(-1) returns null.
	    menuRoot = new BMenues("Gruppe", lGruppeNr);
	    
	    // Datei uses the five-argument constructor with an empty handler name, so isTypMenu is
	    // false for it. The '&' before D sets the alt key: 'd' is 100, giving altKey 0x1010000 |
	    // 100 = 0x1010064.
	    lM = new BMenues(lGruppeNr, lMNr = mDatei, "&Datei", "", 0);
	    // Each group is registered before its builder runs, and the builders register their own
	    // children, so the map ends up holding every node except the root.
	    menuMap.put(new Integer(lMNr), lM);
	    menuRoot.add(lM);
	    // DefaultMutableTreeNode.add appends each node as the last child, so the order of
	    // statements inside a builder is the child order of its group.
	    createMenuDatei(lM);

	    // Every top-level group passes an empty handler name and so reports isTypMenu false, while
	    // every child created by the builders passes a non-empty handler and reports true.
	    lM = new BMenues(lGruppeNr, lMNr = mWerk, "&Werk", lToolbar, "", "");
	    menuMap.put(new Integer(lMNr), lM);
	    menuRoot.add(lM);
	    createMenuWerk(lM);

	    // Sortiere contains no '&', so setNameAltKey leaves altKey at 0; the same holds for the
	    // Hilfe and Intern groups.
	    lM = new BMenues(lGruppeNr, lMNr = mSort, "Sortiere", lToolbar, "", "");
	    menuMap.put(new Integer(lMNr), lM);
	    menuRoot.add(lM);
	    createMenuSort(lM);

	    lM = new BMenues(lGruppeNr, lMNr = mEinstellungen, "&Einstellungen", lToolbar, "", "");
	    menuMap.put(new Integer(lMNr), lM);
	    menuRoot.add(lM);
	    createMenuEinstellungen(lM);
	    
	    lM = new BMenues(lGruppeNr, lMNr = mHilfe,  "Hilfe", lToolbar, "", "");
	    menuMap.put(new Integer(lMNr), lM);
	    menuRoot.add(lM);
	    createMenuHilfe(lM);
	    
	    lM = new BMenues(lGruppeNr, lMNr = mIntern, "Intern", lToolbar, "", "");
	    menuMap.put(new Integer(lMNr), lM);
	    menuRoot.add(lM);
	    createMenuIntern(lM);
	}
	
	/**
	 * Appends the file-level actions under Datei. Every label is looked up through Bst.cTx.gS by
	 * key except Abbrechen, which is a literal.
	 */
	private static void createMenuDatei(BMenues pMDatei)  throws Exception{
	    int lGruppeNr = 1;
	    int lToolbar = 1;
	    int lMNr = 0;
	    BMenues lM;
	    
	    lM = new BMenues(lGruppeNr, lMNr = mEnde, Bst.cTx.gS("aEnde"), lToolbar, "endeFkt", "ESCAPE");
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mAbbrechen, "Abbrechen", lToolbar, "abbrechenFkt", "ESCAPE");
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mZurueck, Bst.cTx.gS("aZurueck"), lToolbar, "zurueckFkt", "ESCAPE");
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mSchliessen, Bst.cTx.gS("aSchliessen"), "schliessenFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mSpeichern, Bst.cTx.gS("aSpeichern"), "speichernFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	    // The only Datei entry with a non-zero taste; the value is copied unchanged into taste and
	    // read back through getTaste.
	    lM = new BMenues(lGruppeNr, lMNr = mAktualisieren, Bst.cTx.gS("aAktualisieren"), "aktualisierenFkt", SWT.F5);
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mZeigeWerkeLetzterNachtrag, Bst.cTx.gS("aZeigeWerkeLetzterNachtrag"), "zeigeWerkeLetzterNachtragFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mDownloadInfo, Bst.cTx.gS("aDownloadInfo"), "downloadInfoFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMDatei.add(lM);
	}

	/**
	 * Fills Einstellungen with direct children only, no sub-groups. The order is option toggles,
	 * mode switches, account actions, then catalogue actions. A failing label lookup aborts the
	 * whole createMenuMap call, because every builder declares throws Exception and none catches
	 * it.
	 */
	private static void createMenuEinstellungen(BMenues pMEinstellungen)  throws Exception {
	    int lGruppeNr = 1;
	    int lToolbar = 1;
	    int lMNr = 0;
	    BMenues lM;
	    
	    lM = new BMenues(lGruppeNr, lMNr = mFensterMaximiert, Bst.cTx.gS("aFensterMaximiert"),lToolbar, "maximiertFkt", "");
	    // setIsCheckButton is a separate call after construction. It is applied only to the option
	    // entries; mSetDaisyPlayer and the Wechseln, login and catalogue entries keep the default
	    // false.
	    lM.setIsCheckButton(true);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
		lM = new BMenues(lGruppeNr, lMNr = mUpdateBeiStart, Bst.cTx.gS("aUpdateBeiStart"),lToolbar, "updateBeiStartFkt", "");
		lM.setIsCheckButton(true);
        menuMap.put(new Integer(lMNr), lM);
        pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mZeigeEndeMeldung, Bst.cTx.gS("aZeigeEndeMeldung"),lToolbar, "zeigeEndeMeldungFkt", "");
	    lM.setIsCheckButton(true);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mZeigeAlleMeldungen, Bst.cTx.gS("aZeigeAlleMeldungen"),lToolbar, "zeigeAlleMeldungenFkt", "");
	    lM.setIsCheckButton(true);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mLoginDatenLoeschen, Bst.cTx.gS("aLoginDatenLoeschen"),lToolbar, "loginDatenLoeschenFkt", "");
	    lM.setIsCheckButton(true);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    // Built with the five-argument form but still marked as a check button, so check-button
	    // status does not depend on which constructor is used.
	    lM = new BMenues(lGruppeNr, lMNr = mOnlineSuche, Bst.cTx.gS("aOnlineSuche"), "onlineSucheFkt", 0);
	    lM.setIsCheckButton(true);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mSetDaisyPlayer, Bst.cTx.gS("aSetDaisyPlayer"), "setDaisyPlayerFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mPlayAutomatisch, Bst.cTx.gS("aPlayAutomatisch"),lToolbar, "playAutomatischFkt", "");
	    lM.setIsCheckButton(true);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);

	    lM = new BMenues(lGruppeNr, lMNr = mGrosseSchrift, Bst.cTx.gS("aGrosseSchrift"),lToolbar, "grosseSchriftFkt", "");
	    lM.setIsCheckButton(true);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);

	    lM = new BMenues(lGruppeNr, lMNr = mWechselnZuDaisy, Bst.cTx.gS("aWechselnZuDaisy"),lToolbar, "wechselnZuDaisyFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mWechselnZuBraille, Bst.cTx.gS("aWechselnZuBraille"),lToolbar, "wechselnZuBrailleFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mWechselnZuFilm, Bst.cTx.gS("aWechselnZuFilm"),lToolbar, "wechselnZuFilmFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    
	    lM = new BMenues(lGruppeNr, lMNr = mLogin, Bst.cTx.gS("aLogin"),lToolbar, "loginFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mLoginMail, Bst.cTx.gS("aLoginMail"),lToolbar, "loginMailFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mLogout, Bst.cTx.gS("aLogout"),lToolbar, "logoutFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mMeineDaten,  Bst.cTx.gS("aPersoenlicheDaten"),  "meineDatenFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mRegistrieren,  Bst.cTx.gS("aRegistrieren"),  "registrierenFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mNutzungsordnung,  Bst.cTx.gS("aZeigeNutzung"),  "zeigeNutzungsordnungFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mZurMediathek, Bst.cTx.gS("aWechselnZurMediathek"), "zurMediathekFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mZeigeProfil, Bst.cTx.gS("aZeigeProfil"), "zeigeProfilFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mZeigeArchiv, Bst.cTx.gS("aZeigeArchiv"), "zeigeArchivFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    
	    lM = new BMenues(lGruppeNr, lMNr = mKatalogLaden, Bst.cTx.gS("aKatalogLaden"), "katalogLadenFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    // The only entry in this group whose label is a literal rather than a Bst.cTx.gS lookup,
	    // so it contains no '&' and keeps altKey 0.
	    lM = new BMenues(lGruppeNr, lMNr = mKatalogVomNetzLaden, "Katalog vom Netz Laden", "katalogVomNetzLadenFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mKatalogEntladen, Bst.cTx.gS("aKatalogEntladen"), "katalogEntladenFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mNeueWerkeLaden, Bst.cTx.gS("aNeueWerkeLaden"), "neueWerkeLadenFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMEinstellungen.add(lM);
	}

	/**
	 * Fills Werk in order with search entries, ordering and order-list handling, DAISY online and
	 * sample playback, and finally the four page-navigation entries.
	 */
	private static void createMenuWerk(BMenues pMWerk)  throws Exception {
        int lGruppeNr = 1;
        int lToolbar = 1;
        int lMNr = 0;
        BMenues lM;

        lM = new BMenues(lGruppeNr, lMNr = mSchnellSuche, Bst.cTx.gS("aSchnellSuche"), lToolbar, "schnellSucheFkt", "");
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mSchnellFindenAlles, Bst.cTx.gS("aSchnellSuchenAlles"), lToolbar, "schnellFindenAllesFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mSchnellFindenTitel, Bst.cTx.gS("aSchnellSuchenTitel"), lToolbar, "schnellFindenTitelFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mSchnellFindenName, Bst.cTx.gS("aSchnellSuchenName"), lToolbar, "schnellFindenNameFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mErweiterteSuche, Bst.cTx.gS("aErweiterteSuche"), lToolbar, "erweiterteSucheFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mErweiterteSucheZuletzt, Bst.cTx.gS("aErweiterteSucheZuletzt"), lToolbar, "erweiterteSucheZuletztFkt", "");
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mZeigeTreffer, Bst.cTx.gS("aZeigeTreffer"), lToolbar, "zeigeTrefferFkt", "");
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mAuswahlWerkBestellen, Bst.cTx.gS("aWerkBestellen"), "werkBestellenFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mAlleWerkeBestellen, Bst.cTx.gS("aWerkeBestellen"), lToolbar, "alleWerkeBestellenFkt", "");
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mAlleFamWerkeBestellen, Bst.cTx.gS("aFamTitelBestellen"), lToolbar, "alleFamTitelBestellenFkt", "");
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mBestellungenZeigen,  Bst.cTx.gS("aBestListe"), lToolbar, "bestellungenZeigenFkt", "");
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mBestellListeLoeschen,  Bst.cTx.gS("aBestListeLoeschen"), lToolbar, "deleteBestListeFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mOfflineBestellungLoeschen, Bst.cTx.gS("aOfflineBestellungLoeschen"), "deleteOfflineBestellungFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mBestellungNormPrio,  Bst.cTx.gS("aBestellungNormPrio"), "bestellungNormPrioFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mBestellungHohePrio,  Bst.cTx.gS("aBestellungHohePrio"), "bestellungHohePrioFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mBestellungLoeschen,  Bst.cTx.gS("aBestellungLoeschen"), "deleteBestellungFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mBestellungErstellen,  Bst.cTx.gS("aBestellungErstellen"), lToolbar, "bestellungErstellenFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mBestellungSpeichern,  Bst.cTx.gS("aBestellungSpeichern"), lToolbar, "bestellungErstellenFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mBestellungInDatei,  Bst.cTx.gS("aDateiErstellen"), lToolbar, "bestellungInDateiFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mBestellungMailen,  Bst.cTx.gS("aMailSenden"), lToolbar, "bestellungMailenFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mBestellungFuerDaisyOnline,  Bst.cTx.gS("aWerkFuerDaisyOnlineBestellen"), "werkFuerDaisyOnlineBestellenFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mDownload,  Bst.cTx.gS("aDownload"), "downloadFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mDaisyOnlineZurueck, Bst.cTx.gS("aDaisyOnlineZurueck"), "daisyOnlineZurueckFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mDaisyOnlineExplorer, Bst.cTx.gS("aDaisyOnlineExplorer"), "daisyOnlineExplorerFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
        // Although numbered in the 3000 range, this entry is added here, so its parent is Werk and
        // not Einstellungen.
        lM = new BMenues(lGruppeNr, lMNr = mDaisyPlayBuch,  Bst.cTx.gS("aDaisyPlayBuch"), "daisyPlayBuchFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mHoerprobe, Bst.cTx.gS("aDaisyHoerprobe"), "daisyHoerprobeFkt", 0);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mHoerprobeStop, Bst.cTx.gS("aDaisyHoerprobeStop"), "daisyHoerprobeStopFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mFirstSeite, Bst.cTx.gS("yZumAnfang"), lToolbar, "firstSeiteFkt", "ctrl HOME");
        // Icons are attached only to the four page-navigation entries and to the help entry; every
        // other node keeps a null iconName and sizes of 0.
        lM.setIcon("Pfeil_Anfang.gif", 26);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mLastSeite, Bst.cTx.gS("yZumEnde"), lToolbar, "lastSeiteFkt", "ctrl END");
        lM.setIcon("Pfeil_Ende.gif", 26);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mPriorSeite, Bst.cTx.gS("yPriorSeite"), lToolbar, "priorSeiteFkt", "PAGE_UP");
        lM.setIcon("Pfeil_links.gif", 26);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mNextSeite, Bst.cTx.gS("yNextSeite"), lToolbar, "nextSeiteFkt", "PAGE_DOWN");
        lM.setIcon("Pfeil_rechts.gif", 26);
        menuMap.put(new Integer(lMNr), lM);
        pMWerk.add(lM);
	}

	/**
	 * Appends the sort choices as plain entries through the five-argument form with taste 0; none
	 * is marked as a check button.
	 */
	private static void createMenuSort(BMenues pMSort)  throws Exception {
	    int lGruppeNr = 1;
	    int lToolbar = 1;
	    int lMNr = 0;
	    BMenues lM;

	    lM = new BMenues(lGruppeNr, lMNr =  mSortNameTitel, Bst.cTx.gS("aSortNameTitel"), "sortNameTitelFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr =  mSortTitel, Bst.cTx.gS("aSortTitel"), "sortTitelFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr =  mSortSystematik, Bst.cTx.gS("aSortSystematik"), "sortSystematikFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr =  mSortKatalogNr, Bst.cTx.gS("aSortKatalogNr"), "sortKatalogNrFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr =  mSortSprecher, Bst.cTx.gS("aSortSprecher"), "sortSprecherFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr =  mSortDauer, Bst.cTx.gS("aSortDauer"), "sortDauerFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    
	    lM = new BMenues(lGruppeNr, lMNr =  mSortSchrift, Bst.cTx.gS("aSortSchrift"), "sortSchriftFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr =  mSortDruckort, Bst.cTx.gS("aSortDruckort"), "sortDruckortFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr =  mSortAnzBand, Bst.cTx.gS("aSortAnzBand"), "sortAnzBandFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);

	    lM = new BMenues(lGruppeNr, lMNr =  mBestSortNameTitel, Bst.cTx.gS("aBestSortNameTitel"), "bestSortNameTitelFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMSort.add(lM);
	}

	/**
	 * Appends the help, news and about entries under Hilfe; only the first carries an icon.
	 */
	private static void createMenuHilfe(BMenues pMHilfe)  throws Exception {
	    int lGruppeNr = 1;
	    int lToolbar = 1;
	    int lMNr = 0;
	    BMenues lM;

        lM = new BMenues(lGruppeNr, lMNr = mZeigeHilfe, Bst.cTx.gS("aHilfe"), lToolbar, "zeigeHilfe", "F1");
        lM.setIcon("Hilfe.gif",26);
        menuMap.put(new Integer(lMNr), lM);
        pMHilfe.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mAktuelles, Bst.cTx.gS("aAktuelles"), "aktuellesFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMHilfe.add(lM);
        lM = new BMenues(lGruppeNr, lMNr = mUeberRenvoTor, Bst.cTx.gS("aUeberRenvoTor"), lToolbar, "aboutFkt", "F1");
        // The only node in the tree with keinFocus set; all others keep the default false.
        lM.setKeinFocus(true);
        menuMap.put(new Integer(lMNr), lM);
        pMHilfe.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mNeuesInRenvoTor, Bst.cTx.gS("aNeuesInRenvoTor"), "neuesFkt", 0);
	    menuMap.put(new Integer(lMNr), lM);
	    pMHilfe.add(lM);
	}

	/**
	 * Registers the dialog answers Ok, Ja and Nein under the Intern group, so they can be fetched
	 * by number like any menu entry.
	 */
	private static void createMenuIntern(BMenues pMIntern)  throws Exception {
	    int lGruppeNr = 1;
	    int lToolbar = 0;
	    int lMNr = 0;
	    BMenues lM;

        lM = new BMenues(lGruppeNr, lMNr = mOkEnter, "Ok", lToolbar, "okFkt", "ENTER");
        menuMap.put(new Integer(lMNr), lM);
        pMIntern.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mJa, Bst.cTx.gS("aJa"), lToolbar, "jaFkt", "");
	    menuMap.put(new Integer(lMNr), lM);
	    pMIntern.add(lM);
	    lM = new BMenues(lGruppeNr, lMNr = mNeinEnter, Bst.cTx.gS("yNein"), lToolbar, "neinFkt", "ENTER");
	    menuMap.put(new Integer(lMNr), lM);
	    pMIntern.add(lM);
	}

	/**
	 * Boxes the number into an Integer, which equals the stored key by value, and casts the raw
	 * map result. It returns null for numbers never registered, such as -1. It throws
	 * NullPointerException if createMenuMap has not run, since menuMap is then still null.
	 */
	public static BMenues getMenu(int pMenuNr) {
	    return (BMenues)menuMap.get(new Integer(pMenuNr));
	}

	
	//**************************************************************************
	// Attribute der einzelnen _Menues
	
	private boolean isMenu;
	/**
	 * Number as passed to the constructor; -1 for the root.
	 */
	private int menuNr;
	private int gruppeNr;
	/**
	 * Label exactly as given, '&' included.
	 */
	private String name;
	/**
	 * Set by setNameAltKey to the same text as name, '&' included, since the buffer there is never
	 * edited.
	 */
	private String menuText;
	private boolean enabled;
	/**
	 * Handler name; a non-null, non-empty value is what makes isMenu true.
	 */
	private String fktName;
	private String kurzname;
	private int menuTyp;
	private String iconName;
	private int iconBreit;
	private int iconHoch;
	private boolean iconOnly;
	/**
	 * Key code taken from the five-argument constructor; 0 for nodes built by the other
	 * constructors.
	 */
	private int taste;
	/**
	 * Stays 0 unless the label has a character after its first '&'.
	 */
	private int altKey;
	/**
	 * Set true by setAllowed and setInToolbar only when a value actually changes; nothing in the
	 * class clears it again.
	 */
	private boolean modified;
	/**
	 * Current permission. Both numbered constructors start it and isAllowedAlt at true, while the
	 * root leaves both at false, so isAllowed on the root returns false.
	 */
	private boolean isAllowedNeu;
	private boolean isAllowedAlt;
	/**
	 * Starts at the toolbar value of the six-argument constructor; setInToolbar only ever writes 0
	 * or 1, but inToolbar treats any non-zero value as true.
	 */
	private int toolbarNeu;		// 0: nicht in Toolbar, 1: in Toolbar
	/**
	 * Baseline for hasChanged; the six-argument constructor sets it with toolbarNeu, the other
	 * constructors leave it 0.
	 */
	private int toolbarAlt; 
	private boolean keinFocus;
	private boolean isCheckButton;
	private String helpDateiName;

	/**
	 * Used only for the root. super(pName) makes the name the node's user object, and no handler,
	 * alt key or permission is set.
	 */
	public BMenues(String pName, int pGruppeNr) {
	    super(pName);
	    this.isMenu = false;
	    this.name = pName;
	    this.enabled = true;
	    this.gruppeNr = pGruppeNr;
	    this.menuNr = -1;
	}

	/**
	 * isMenu becomes true only for a non-null, non-empty handler: "endeFkt" gives true and ""
	 * gives false. The null test comes first, so a null handler never reaches equals.
	 */
	public BMenues(int pGruppeNr, int pMenuNr, String pName, int pToolbar, String pFktName, String pTaste) {
	    
	    if (pFktName != null && !pFktName.equals("")) this.isMenu = true;
	    else this.isMenu = false;
	    
	    this.gruppeNr = pGruppeNr;
	    this.menuNr = pMenuNr;
	    this.name = pName;
	    this.enabled = true;
	    // Fills menuText and altKey from the label; a null label makes the StringBuffer
	    // constructor throw NullPointerException, aborting construction.
	    setNameAltKey(pName);
	    this.isAllowedAlt = this.isAllowedNeu = true;
	    this.toolbarAlt = this.toolbarNeu = pToolbar;
	    this.fktName = pFktName;
	}
	
    /**
     * Same as the six-argument form except that pTaste is an int key code stored in taste.
     */
    public BMenues(int pGruppeNr, int pMenuNr, String pName, String pFktName, int pTaste) {
	
	    if (pFktName != null && !pFktName.equals("")) this.isMenu = true;
	    else this.isMenu = false;
	    
	    this.gruppeNr = pGruppeNr;
	    this.menuNr = pMenuNr;
	    this.name = pName;
	    this.enabled = true;
	    setNameAltKey(pName);
	    this.isAllowedAlt = this.isAllowedNeu = true;
	    this.fktName = pFktName;
	    this.taste = pTaste;
	}
    
    // Tastenkombination für HotKey auslesen
    private void setNameAltKey(String name) {
        // Only the first '&' counts: "&Datei" gives index 0 and the following character 'd'. When
        // there is no '&', or it is the last character, altKey keeps its previous value, which is
        // 0 for a new node.
        StringBuffer buffer = new StringBuffer(name);
        int ampIndex = buffer.indexOf("&");
        if (ampIndex != -1) {
            if ((ampIndex + 1) < buffer.length()) {
                // The character is lowercased before use, so "&Werk" gives 'w' (119) and altKey
                // 0x1010000 | 119 = 0x1010077.
                int a = name.toLowerCase().charAt(ampIndex + 1);
                this.altKey = 0x1010000 | a;
            }
        }
        // The buffer is only searched, never changed, so menuText ends up equal to the label.
        this.menuText = buffer.toString();
    }
    
    public int getGruppeNr() {
        return this.gruppeNr;
    }
    
    public int getMenuNr() {
        return this.menuNr;
    }
    
    public String getName()	{
        return this.name;
    }
    
    public String getMenuText()	{
        return this.menuText;
    }

    public String getKurzname()	{
        return this.kurzname;
    }

    public boolean getEnabled()	{
        return this.enabled;
    }
    
    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    /**
     * Uses one size for both width and height, so 26 gives a 26 by 26 icon.
     */
    public void setIcon(String pIconName, int pIconGroesse) {
        this.setIconName(pIconName);
        this.setIconBreit(pIconGroesse);
        this.setIconHoch(pIconGroesse);
    }
    
    public String getIconName() {
        return this.iconName;
    }
    
    public void setIconName(String s) {
        this.iconName = s;
    }
    
    public int getIconBreit() {
        return this.iconBreit;
    }
    
    public void setIconBreit(int i) {
        this.iconBreit = i;
    }
    
    public int getIconHoch() {
        return this.iconHoch;
    }
    
    public void setIconHoch(int i) {
        this.iconHoch = i;
    }
    
    public boolean getIconOnly() {
        return this.iconOnly;
    }
    
    public void setIconOnly(boolean b) {
        this.iconOnly = b;
    }
    
    public String getFktName() {
        return this.fktName;
    }
    
    public int getAltKey() {
        return this.altKey;
    }
    
    public int getTaste() {
        return this.taste;
    }

    public boolean isTypMenu() {
        return this.isMenu;
    }

    public boolean isAllowed() {
        return this.isAllowedNeu;
    }

    /**
     * Writes and marks modified only on a real change, so repeated calls with the same value leave
     * modified untouched.
     */
    public void setAllowed(boolean pAllow) {
        if (pAllow != this.isAllowedNeu) {
            this.modified = true;
            this.isAllowedNeu = pAllow;
        }
    }
    
    public int getToolbar() {
        return this.toolbarNeu;
    }
    /**
     * Any non-zero toolbarNeu counts as being in the toolbar.
     */
    public boolean inToolbar() {
        if (   this.toolbarNeu == 0) return false;
        else return true;
    }
    /**
     * Maps the boolean to 0 or 1 and, like setAllowed, sets modified only when the stored value
     * differs.
     */
    public void setInToolbar(boolean pToolbar) {
        int lToolbar = 0;
        if (pToolbar) lToolbar = 1;
        if (lToolbar != this.toolbarNeu) {
            this.modified = true;
            this.toolbarNeu = lToolbar;
        }
    }
    /**
     * Flips permission through setAllowed, so every call changes the value and sets modified.
     */
    public void toggle() {
        this.setAllowed(!this.isAllowed());
    }
    /**
     * Flips between 0 and 1 through setInToolbar; a value other than 0 is treated as present and
     * becomes 0.
     */
    public void toggleToolbar() {
        if (this.toolbarNeu == 0) this.setInToolbar(true);
        else this.setInToolbar(false);
    }
    /**
     * Compares current values with their baselines rather than reading modified. Starting from
     * allowed true/true, one toggle gives false/true and returns true here. A second toggle
     * restores true/true and returns false, even though modified stays true.
     */
    public boolean hasChanged() {
        if (this.toolbarNeu == this.toolbarAlt && this.isAllowedNeu == this.isAllowedAlt) {
            return false;
        }
        return true;
    }
    
    public boolean getKeinFocus() {
        return this.keinFocus;
    }
    
    public void setKeinFocus(boolean b) {
        this.keinFocus = b;
    }
    
    public boolean isCheckButton() {
        return this.isCheckButton;
    }
    
    public void setIsCheckButton(boolean b) {
        this.isCheckButton = b;
    }
    
    public void setHelpDateiName(String s){
        this.helpDateiName = s;
    }
    
    public String getHelpDateiName() {
        return this.helpDateiName;
    }
}
