/*
 * Holds the one context object of the running program (Bst.cTx): the display and the main shell,
 * the texts, the user, the libraries and the active one, the settings, the login and connection
 * state, the download and sample state, and the windows that are not screens (wait window, help
 * window, choice list). zeigeNeuesBild builds a screen into the main shell, replacing the one
 * shown before.
 */
package renvotor;

import renvotor.bilder.MeineDatenBild;
import renvotor.bilder.MenuBild;
import renvotor.bilder.OfflineBestellBild;
import renvotor.bilder.SuchBild;
import renvotor.bilder.TrefferBild;
import renvotor.interfaces.RenvotorArchivXML;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorFamilieXML;
import renvotor.interfaces.RenvotorKatalogXML;
import renvotor.interfaces.RenvotorNameFunktionXML;
import renvotor.interfaces.RenvotorProfilXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorResultProfilDownloadXML;
import renvotor.interfaces.RenvotorWerkBrailleXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.interfaces.RenvotorWerkFilmXML;
import renvotor.interfaces.RenvotorWerkXML;
import renvotor.katalog.Archiv;
import renvotor.katalog.Familie;
import renvotor.katalog.Lib;
import renvotor.katalog.Name2Werk;
import renvotor.katalog.Nutzer;
import renvotor.katalog.Profil;
import renvotor.katalog.ProfilBestellung;
import renvotor.katalog.Schriftart;
import renvotor.katalog.Systematik;
import renvotor.katalog.Werk;
import renvotor.tools.RenvotorException;
import renvotor.tools.RenvotorProp;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.BMaske;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Kontext des laufenden Programms.
 */
public class RenvotorContext {

	public Display display;
	public DShell aktShell;

	/**
	 * Filled by initDialog; until then gS finds no key and returns each key unchanged.
	 */
	private Properties texte = new Properties();
	/**
	 * Set by leseNutzer; the login, save and logout methods dereference it, so initDialogRenvotor
	 * must have run first.
	 */
	private Nutzer nutzer;
	private LoginTyp loginTyp = LoginTyp.beide;

	// Bibliotheken
	private ArrayList libListe = new ArrayList();
	/**
	 * The active library decides the work type (getAktTypWerkNr), the window title in
	 * zeigeNeuesBild and which library leseXML fills and marks as loaded.
	 */
	private Lib aktLib;

	// Zustand
	private boolean restVerbindungOK = false;
	private boolean neueVersionLaden = false;
	private boolean angemeldet = false;
	private boolean mitDownload = false;
	private boolean archivVorhanden = false;
	private boolean onlineSuche = false;
	private boolean detailStyledText = false;
	private boolean erstmals = true;
	private boolean profLiAktualisieren = false;
	/**
	 * Maps a work type number to the chosen profile list number, with int keys boxed to Integer; a
	 * type with no entry counts as profile 0 in getAktProfLiNr.
	 */
	private HashMap aktProfLiNr = new HashMap();
	private ArrayList profilListe = new ArrayList();
	private int aktProfilInd = 0;
	private int bestSortTyp = 1;
	private int trefferSortTyp = 1;

	// Einstellungen
	private boolean maximiert;
	private boolean updateBeiStart;
	private boolean zeigeEndeMeldung;
	private boolean zeigeAlleMeldungen;
	private boolean grosseSchrift;
	private boolean loginDatenLoeschen;
	private boolean playAutomatisch;

	// Download im Hintergrund
	private volatile boolean downloadBGAktiv = false;
	private volatile boolean downloadBGBeendet = false;
	private volatile String downloadStatusText = "";
	private volatile String downloadStatusWerk = "";
	private RenvotorResultDownloadXML downloadResult;

	// Hörprobe
	private volatile boolean probeAktiv = false;
	private volatile Player probePlayer;
	private volatile boolean probeGestoppt = false;

	// Katalog laden
	private File katalogZipFile;

	// Fenster
	private Shell warteShell;
	private volatile boolean warteFertig;
	private Shell infoShell;
	private Font grosseSchriftFont;

	/**
	 * Only the fields' starting values are set here; display and aktShell are public and must be
	 * assigned from outside before initDialog, which reads display.getSystemFont(), and before any
	 * method that opens a window on aktShell.
	 */
	public RenvotorContext(){
	}

	//---- Texte, Log, Meldungen

	public void log( int pStufe, String pText ){
		Bst.log( pStufe, pText );
	}

	/** Text zum Schlüssel; ein fehlender Schlüssel wird selbst gezeigt */
	public String gS( String pKey ){
		// A missing key comes back as the key itself, so an absent text shows its key rather than
		// null or an empty string.
		return texte.getProperty( pKey, pKey );
	}

	public void meldung( String pText ){
		// The message is logged at level 3 in every case, including log-only mode where no box
		// appears.
		log( 3, "Meldung: " + pText );
		if( !Bst.istDialog ){
			return;
		}
		// Needs aktShell to be set; the box is modal and open() returns only after the user closes
		// it.
		MessageBox lBox = new MessageBox( aktShell.getShell(), SWT.ICON_INFORMATION | SWT.OK );
		lBox.setText( Bst.appliName );
		lBox.setMessage( pText );
		lBox.open();
	}

	/** Texte, Einstellungen und Schriften laden
	 */
	public void initDialog() throws Exception{
		try( InputStream lIn = getClass().getResourceAsStream( "/renvotor/texte.properties" ) ){
			// The reader decodes UTF-8, so umlauts in the file come through; Properties.load on a
			// bare stream would read ISO-8859-1.
			texte.load( new InputStreamReader( lIn, StandardCharsets.UTF_8 ) );
		}
		// The settings file lives in the working folder; the fields below take copies of its
		// values, and the setters further down change only the copies, not Bst.prop.
		Bst.prop = new RenvotorProp( new File( Bst.userDir, "renvotor.properties" ) );
		maximiert = Bst.prop.getAnzeige();
		updateBeiStart = Bst.prop.getUpdateBeiStart();
		zeigeEndeMeldung = Bst.prop.getEndeMeldung();
		zeigeAlleMeldungen = Bst.prop.getAlleMeldungen();
		grosseSchrift = Bst.prop.getGrosseSchrift();
		loginDatenLoeschen = Bst.prop.getLoginDatenLoeschen();
		playAutomatisch = Bst.prop.getPlayAutomatisch();
		// The first FontData of the system font is the base for both fonts, so they match the
		// platform face.
		FontData lFD = display.getSystemFont().getFontData()[0];
		// The bold status font goes into Bst so every class can reach it; disposeFonts frees it.
		Bst.statusFontBold = new Font( display, lFD.getName(), lFD.getHeight(), SWT.BOLD );
		// Integer arithmetic: a 9-point system font gives 9 * 3 / 2 = 13 points, and a 10-point
		// font gives 15.
		grosseSchriftFont = new Font( display, lFD.getName(), lFD.getHeight() * 3 / 2, SWT.NORMAL );
	}

	/** Nutzer lesen */
	public void initDialogRenvotor() throws Exception{
		leseNutzer();
	}

	public void disposeFonts(){
		// Both fonts are null if initDialog stopped before its font lines, so each check lets
		// shutdown still run.
		if( Bst.statusFontBold != null ){
			Bst.statusFontBold.dispose();
		}
		if( grosseSchriftFont != null ){
			grosseSchriftFont.dispose();
		}
	}

	/** Schrift der Bilder: bei großer Schrift vergrößert, sonst null (Standard) */
	public Font getBildFont(){
		// The flag is read on each call, so a changed setting applies to the next screen built;
		// null leaves the widgets in their default font.
		return grosseSchrift ? grosseSchriftFont : null;
	}

	public boolean istMac(){
		// The comparison is on a lowercased prefix, so "Mac OS X" gives "mac os x" and matches.
		return System.getProperty( "os.name" ).toLowerCase().startsWith( "mac" );
	}

	public boolean istLinux(){
		return System.getProperty( "os.name" ).toLowerCase().startsWith( "linux" );
	}

	public void speicherbelegung(){
		Runtime lRT = Runtime.getRuntime();
		// Used memory is total minus free; each value is divided down to whole KB by integer
		// division.
		log( 3, "Speicher: belegt " + ( lRT.totalMemory() - lRT.freeMemory() ) / 1024 + " KB von " +
				lRT.totalMemory() / 1024 + " KB, max " + lRT.maxMemory() / 1024 + " KB" );
	}

	//---- Nutzer und Login

	public Nutzer getNutzer(){
		return nutzer;
	}

	public void leseNutzer() throws Exception{
		nutzer = Nutzer.leseNutzer();
	}

	public void setLoginTyp( int pLoginTypNr ){
		// The number is used as an enum ordinal: 0 beide, 1 alt, 2 mail; any other number throws
		// ArrayIndexOutOfBoundsException.
		loginTyp = LoginTyp.values()[pLoginTypNr];
	}

	public LoginTyp getLoginTyp(){
		return loginTyp;
	}

	public void setNutzerNr( int pNutzerNr ) throws Exception{
		nutzer.setNutzNr( pNutzerNr );
		nutzer.speichernDB();
		// The commit makes the new number permanent right away instead of waiting for a later
		// save.
		RenvotorDB.commit();
	}

	public boolean login() throws Exception{
		// The birth date goes out as dd.MM.yyyy through Bst.getDatumStr; a missing date is sent as
		// an empty string.
		angemeldet = Bst.restClient.login( nutzer.getNutzNr(), nutzer.getVorname(), nutzer.getNachname(),
				Bst.getDatumStr( nutzer.getGeburtsdatum() ) );
		// On failure the false result is also kept in angemeldet, so istAngemeldet reports the
		// failed state.
		if( !angemeldet ){
			meldung( "Die Anmeldung ist nicht gelungen." );
		}
		return angemeldet;
	}

	public boolean loginMail() throws Exception{
		angemeldet = Bst.restClient.loginMail( nutzer.getEMail(), nutzer.getPasswort() );
		if( !angemeldet ){
			meldung( "Die Anmeldung ist nicht gelungen." );
		}
		return angemeldet;
	}

	/** Nach gelungenem Login: beim nächsten Start automatisch anmelden */
	public void setNutzerImmerAnmelden() throws Exception{
		// Stored as 1, the flag asks for automatic login on the next start.
		nutzer.setAnmelden( 1 );
		nutzer.speichernDB();
		RenvotorDB.commit();
	}

	/** Nach Logout: nicht mehr automatisch anmelden, bei "Logindaten löschen" auch Passwort weg */
	public void setNutzerNichtAnmelden() throws Exception{
		nutzer.setAnmelden( 0 );
		// The password is cleared only when the user chose to delete login data; auto login is
		// switched off in either case.
		if( loginDatenLoeschen ){
			nutzer.setPasswort( "" );
		}
		nutzer.speichernDB();
		RenvotorDB.commit();
	}

	public boolean istAngemeldet(){
		return angemeldet;
	}

	public void setAngemeldet( boolean pAngemeldet ){
		angemeldet = pAngemeldet;
	}

	public void setMitDownload( boolean pMitDownload ){
		mitDownload = pMitDownload;
	}

	public boolean istMitDownload(){
		return mitDownload;
	}

	/** Profile, Bestellungen und Archiv vom Server in die Online-Tabellen übernehmen */
	public void leseProfilArchiv( RenvotorResultProfilDownloadXML pResult ) throws Exception{
		// The online tables are emptied first, so the server result fully replaces the profiles,
		// orders and archive held before.
		RenvotorDB.deleteOnlineTabellen( false );
		HashMap lAltProfLiNr = aktProfLiNr;		// gewählte Profile bleiben, wenn der Nutzer sie noch hat
		aktProfLiNr = new HashMap();
		for( RenvotorProfilXML lP : pResult.getProfil() ){
			new Profil( lP.getTypWerkNr(), lP.getProfLiNr(), lP.getProfLiName(), lP.getBedarf(), lP.getBedarfOffen(),
					lP.getAnzAusgeliehen(), lP.getAnzBestellungen() ).speichernDB();
			// Because && binds tighter than ||, a profile is chosen when it equals the earlier
			// choice for its type, or when its type has no choice yet and its number is not 24.
			// Example: old choice {1→5} and server profiles 24, 3, 5 for type 1: 24 is skipped, 3
			// is taken since nothing is chosen yet, then 5 replaces it because it matches the old
			// choice.
			if( Integer.valueOf( lP.getProfLiNr() ).equals( lAltProfLiNr.get( lP.getTypWerkNr() ) ) ||
					getAktProfLiNr( lP.getTypWerkNr() ) == 0 && lP.getProfLiNr() != 24 ){
				setAktProfLiNr( lP.getTypWerkNr(), lP.getProfLiNr() );
			}
		}
		for( RenvotorBestellungXML lB : pResult.getBestellung() ){
			speichernBestellung( lB );
		}
		for( RenvotorArchivXML lA : pResult.getArchiv() ){
			// The catalog number arrives as a long and is narrowed to int, as in
			// speichernBestellung.
			new Archiv( lA.getTypWerkNr(), (int) lA.getKatalogNr(), lA.getName1(), lA.getTitel(),
					lA.getAusleihDatum(), lA.getRueckgabeDatum() ).speichernDB();
		}
		// The date of this download is stored with the user record, and all rows share the one
		// commit that follows.
		nutzer.setLastOnlineUpdateDatum( new java.sql.Date( System.currentTimeMillis() ) );
		nutzer.speichernDB();
		RenvotorDB.commit();
		// Recomputed after the new archive rows exist, so the flag reflects the fresh data for the
		// active work type.
		setArchivVorhanden();
	}

	private void speichernBestellung( RenvotorBestellungXML pB ) throws Exception{
		// Catalog and family numbers come as longs and are narrowed to int; the record is written
		// only after every field is set.
		ProfilBestellung lBest = new ProfilBestellung( pB.getTypWerkNr(), pB.getProfLiNr(), (int) pB.getKatalogNr(),
				pB.getBestNr(), pB.getBestDatum() );
		lBest.setStatusNr( pB.getBestStatusNr() );
		lBest.setPrioNr( pB.getBestPrioNr() );
		lBest.setAusleihDatum( pB.getAusleihDatum() );
		lBest.setBemerkung( pB.getBestZusatz() );
		lBest.setName1( pB.getName1() );
		lBest.setTitel( pB.getTitel() );
		lBest.setFamNr( (int) pB.getFamNr() );
		lBest.setFamFolgeNr( pB.getFamFolgeNr() );
		lBest.speichernDB();
	}

	/** Profile eines Werktyps neu vom Server lesen */
	public void aktualisierenProfilListe( int pTypWerkNr ) throws Exception{
		RenvotorResultProfilDownloadXML lResult = Bst.restClient.leseProfilListe( pTypWerkNr );
		for( RenvotorProfilXML lP : lResult.getProfil() ){
			// Only profiles of the requested type are replaced, each one deleted and inserted
			// again; profiles of other types in the answer are ignored.
			if( lP.getTypWerkNr() == pTypWerkNr ){
				Profil.delete( pTypWerkNr, lP.getProfLiNr() );
				new Profil( lP.getTypWerkNr(), lP.getProfLiNr(), lP.getProfLiName(), lP.getBedarf(), lP.getBedarfOffen(),
						lP.getAnzAusgeliehen(), lP.getAnzBestellungen() ).speichernDB();
			}
		}
		RenvotorDB.commit();
		// The cached list is reloaded for the active work type, not for pTypWerkNr, so it shows
		// the active library's profiles.
		profilListe = Profil.leseProfile( getAktTypWerkNr() );
	}

	/** Bestellungen eines Profils neu vom Server lesen */
	public void aktualisierenBestListe( int pTypWerkNr, int pProfLiNr ) throws Exception{
		// The profile's local orders are removed before paging starts, so orders the server no
		// longer lists do not remain.
		ProfilBestellung.deleteProfLi( pTypWerkNr, pProfLiNr );
		int lSeiteNr = 1;
		while( true ){
			// Pages of 100 entries are requested starting with page 1.
			ArrayList lListe = Bst.restClient.leseBestellListe( pTypWerkNr, pProfLiNr, 100, lSeiteNr ).getTrefferliste();
			for( int i = 0; i < lListe.size(); i++ ){
				speichernBestellung( (RenvotorBestellungXML) lListe.get( i ) );
			}
			// A short page ends the loop. Example: 250 orders give pages of 100, 100 and 50, so
			// three requests; 200 orders also take three, the last page coming back empty.
			if( lListe.size() < 100 ){
				break;
			}
			lSeiteNr++;
		}
		RenvotorDB.commit();
	}

	/** Archiv des aktuellen Werktyps vorhanden? */
	public void setArchivVorhanden() throws Exception{
		// With no active library the type number is 0, and the flag then depends on archive rows
		// of type 0.
		archivVorhanden = Archiv.leseArchivMitTypWerkNr( getAktTypWerkNr() ).size() > 0;
	}

	public boolean istArchivVorhanden(){
		return archivVorhanden;
	}

	public int getAktProfLiNr( int pTypWerkNr ){
		// A type with no chosen profile yields 0.
		Integer lNr = (Integer) aktProfLiNr.get( pTypWerkNr );
		return lNr == null ? 0 : lNr.intValue();
	}

	public void setAktProfLiNr( int pTypWerkNr, int pProfLiNr ){
		aktProfLiNr.put( pTypWerkNr, pProfLiNr );
	}

	public boolean getProfLiAktualisieren(){
		return profLiAktualisieren;
	}

	public void setProfLiAktualisieren( boolean pWert ){
		profLiAktualisieren = pWert;
	}

	public void setProfilListe( ArrayList pListe ){
		profilListe = pListe;
	}

	public ArrayList getProfilListe(){
		return profilListe;
	}

	public int getAktProfilInd(){
		return aktProfilInd;
	}

	public void setAktProfilInd( int pInd ){
		aktProfilInd = pInd;
	}

	public int getBestSortTyp(){
		return bestSortTyp;
	}

	public void setBestSortTyp( int pTyp ){
		bestSortTyp = pTyp;
	}

	//---- Server

	public boolean testRestVerbindung() throws Exception{
		// The result is kept, so istRestVerbindungOK reports the last test without asking the
		// server again.
		restVerbindungOK = Bst.restClient.info();
		log( 3, "Online-Verbindung: " + restVerbindungOK );
		return restVerbindungOK;
	}

	public boolean istRestVerbindungOK(){
		return restVerbindungOK;
	}

	/** Neuere Programmversion auf dem Server? */
	public void testRenvotorVersionPC() throws Exception{
		String lVersion = Bst.restClient.getRenvotorVersionPC();
		// A missing server version means no update; a positive comparison means the server's
		// version is newer.
		neueVersionLaden = lVersion != null && vergleicheVersion( lVersion.trim(), Bst.appliVersion ) > 0;
		log( 3, "Version Server: " + lVersion + " neu laden: " + neueVersionLaden );
		if( neueVersionLaden ){
			// This folder is relative to the process's current directory, not to Bst.userDir.
			new File( "lib" ).mkdirs();		// dorthin lädt MenuBild.downloadRenvotorJar die neue Version
		}
	}

	/** Versionen wie 2.1 oder 2.10.3 nummernweise vergleichen */
	private static int vergleicheVersion( String pV1, String pV2 ){
		// A leading V is stripped only from the first argument, the server's version.
		String[] l1 = pV1.replaceFirst( "^V", "" ).split( "\\." );
		String[] l2 = pV2.split( "\\." );
		for( int i = 0; i < Math.max( l1.length, l2.length ); i++ ){
			// Missing parts count as 0, so 2.1 equals 2.1.0. Example: V2.10.3 against 2.1 gives 10
			// - 1 = 9 at the second part, so the server is newer. A non-numeric part throws
			// NumberFormatException out of testRenvotorVersionPC.
			int lN1 = i < l1.length ? Integer.parseInt( l1[i] ) : 0;
			int lN2 = i < l2.length ? Integer.parseInt( l2[i] ) : 0;
			if( lN1 != lN2 ){
				return lN1 - lN2;
			}
		}
		return 0;
	}

	public boolean getNeueVersionLaden(){
		return neueVersionLaden;
	}

	/** Meldung an das Server-Log, Fehler nur protokolliert */
	public void infoLogServer( String pMeldung ){
		try{
			// Any failure is only logged at level 3, so callers can send server log messages
			// without handling errors.
			Bst.restClient.infoLog( pMeldung );
		}
		catch( Exception e ){
			log( 3, "infoLog: " + e.getMessage() );
		}
	}

	//---- Bibliotheken

	/** Bibliotheken und Vorgaben des Nutzers aus der mitgelieferten Definitionsdatei anlegen */
	public void ladeLibs() throws Exception{
		Properties lDef = new Properties();
		try( InputStream lIn = getClass().getResourceAsStream( "/renvotor/libs.properties" ) ){
			lDef.load( new InputStreamReader( lIn, StandardCharsets.UTF_8 ) );
		}
		// Keys are read as lib.1, lib.2 and so on until the first missing number; with lib.1,
		// lib.2 and lib.4 only two libraries are created, and the counter becomes the library
		// number.
		for( int i = 1; lDef.getProperty( "lib." + i ) != null; i++ ){
			// Each value holds six fields split on semicolons, in order: type, short ID, short
			// name, name, catalog URL and rules URL; fewer fields throw
			// ArrayIndexOutOfBoundsException.
			String[] lF = lDef.getProperty( "lib." + i ).split( ";" );
			Lib lLib = new Lib();
			lLib.setLibNr( i );
			lLib.setTypWerkNr( Integer.parseInt( lF[0] ) );
			lLib.setLibKurzID( lF[1] );
			lLib.setLibKurzName( lF[2] );
			lLib.setLibName( lF[3] );
			lLib.setLibKatalogURL( lF[4] );
			lLib.setLibNutzungsordnungURL( lF[5] );
			lLib.speichernDB();
		}
		nutzer.setRestUrl( lDef.getProperty( "restUrl" ) );
		// A missing loginTyp key throws NumberFormatException from Integer.parseInt, after the
		// libraries have been saved but before the user record is.
		nutzer.setLoginTypNr( Integer.parseInt( lDef.getProperty( "loginTyp" ) ) );
		nutzer.speichernDB();
		log( 3, "Bibliotheken angelegt" );
	}

	/** Alle Bibliotheken lesen; aktiv wird die mit der Kurz-ID, sonst die bisherige Art, sonst die erste
	 */
	public void leseAlleLibs( String pLibKurzID ) throws Exception{
		// The previous active library's type is taken before the list is replaced, so it can be
		// matched again.
		int lAltTyp = aktLib == null ? 0 : aktLib.getTypWerkNr();
		libListe = Lib.leseAlleLibs();
		// Default when nothing matches; with an empty list aktLib is null.
		aktLib = libListe.isEmpty() ? null : (Lib) libListe.get( 0 );
		// Walking backwards lets lower indexes overwrite later matches, so the first match wins.
		// Example: types [1, 2, 2], old type 2, no short ID: index 2 matches, then index 1, so
		// index 1 is active. Short IDs are compared ignoring case.
		for( int i = libListe.size() - 1; i >= 0; i-- ){
			Lib lLib = (Lib) libListe.get( i );
			if( pLibKurzID == null ? lLib.getTypWerkNr() == lAltTyp : pLibKurzID.equalsIgnoreCase( lLib.getLibKurzID() ) ){
				aktLib = lLib;
			}
		}
	}

	public int getAnzLibs(){
		return libListe.size();
	}

	public Lib getAktLib(){
		return aktLib;
	}

	public int getAktTypWerkNr(){
		return aktLib == null ? 0 : aktLib.getTypWerkNr();
	}

	public void setAktTypWerkNr( int pTypWerkNr ) throws Exception{
		// A type with no library leaves the active library and the archive flag unchanged.
		int lNr = getLibNrMitTypWerkNr( pTypWerkNr );
		if( lNr != -1 ){
			aktLib = (Lib) libListe.get( lNr );
			setArchivVorhanden();
		}
	}

	/** @return Index der ersten Bibliothek dieses Werktyps, -1 wenn keine */
	public int getLibNrMitTypWerkNr( int pTypWerkNr ){
		for( int i = 0; i < libListe.size(); i++ ){
			if( ( (Lib) libListe.get( i ) ).getTypWerkNr() == pTypWerkNr ){
				return i;
			}
		}
		return -1;
	}

	//---- Katalog laden

	/** Merkt die Zip-Datei; die zu ladende Bibliothek wird die aktive, damit ihre Tabellen gefüllt werden */
	public void setKatalogZumLaden( String pPrefix, File pZipFile, Lib pLib ){
		log( 3, "Katalog zum Laden: " + pPrefix + pLib.getLibKurzID() + " " + pZipFile );
		katalogZipFile = pZipFile;
		// The switch happens at once, before any loading, so leseXML writes into this library even
		// if the load fails later.
		aktLib = pLib;
	}

	/** Katalog-XML aus der Zip-Datei in die Ladetabellen der aktiven Bibliothek übernehmen */
	public void leseXML( String pZipDir, String pXmlName ) throws Exception{
		RenvotorKatalogXML lKat;
		try( ZipFile lZip = new ZipFile( katalogZipFile ) ){
			// Folder and name are joined unchanged, so pZipDir must end with a slash when the
			// entry lies in a folder.
			ZipEntry lEntry = lZip.getEntry( pZipDir + pXmlName );
			if( lEntry == null ){
				throw new RenvotorException( "Im Katalog fehlt " + pZipDir + pXmlName );
			}
			try( InputStream lIn = lZip.getInputStream( lEntry ) ){
				// The stream is unmarshalled while the zip is still open; a new JAXBContext is
				// built on each call.
				lKat = (RenvotorKatalogXML) JAXBContext.newInstance( RenvotorKatalogXML.class ).createUnmarshaller().unmarshal( lIn );
			}
		}
		// Families are stored before works, which refer to them by family number.
		for( RenvotorFamilieXML lF : lKat.getFamilie() ){
			Familie lFam = new Familie();
			lFam.setFamNr( (int) lF.getFamNr() );
			lFam.setFamTitel( lF.getTitel() );
			lFam.speichernDB();
		}
		// Both maps live only for this load: numbers start at 1 each time and are given out in
		// first-seen order. Systematics are shared by all three work kinds, so Daisy works with
		// Roman, Krimi, Roman get 1, 2, 1 and a Braille Roman later also gets 1.
		TreeMap lSystematik = new TreeMap();
		TreeMap lSchriftart = new TreeMap();
		for( RenvotorWerkDaisyXML lW : lKat.getWerkDaisy() ){
			Werk lWerk = neuesWerk( lW, lSystematik );
			lWerk.setVerlag( lW.getVerlag() );
			lWerk.setOrtErsch( lW.getOrtErsch() );
			lWerk.setJahrErsch( lW.getJahrErsch() );
			// The page count is a number in the XML and is stored as text.
			lWerk.setSeitenzahl( lW.getSeitenzahl() + "" );
			lWerk.setProduktionsOrt( lW.getProduktionsort() );
			lWerk.setInstKurz( lW.getInstKurz() );
			lWerk.setAufspracheDatum( RenvotorDB.toDate( lW.getAufsprachedatum() ) );
			lWerk.setSprecher( lW.getSprecher() );
			lWerk.setSpielzeit( lW.getSpielzeit() );
			lWerk.speichernDB();
		}
		for( RenvotorWerkBrailleXML lW : lKat.getWerkBraille() ){
			Werk lWerk = neuesWerk( lW, lSystematik );
			lWerk.setVerlag( lW.getVerlag() );
			lWerk.setOrtErsch( lW.getOrtErsch() );
			lWerk.setJahrErsch( lW.getJahrErsch() );
			lWerk.setSeitenzahl( lW.getSeitenzahl() + "" );
			// The Braille printing place goes into the same production place field that Daisy
			// works use.
			lWerk.setProduktionsOrt( lW.getDruckort() );
			lWerk.setDruckJahr( lW.getDruckjahr() );
			lWerk.setSchriftartName( lW.getSchriftart() );
			lWerk.setSchriftartNr( nummer( lSchriftart, lW.getSchriftart(), false ) );
			lWerk.setAnzBand( lW.getAnzBaende() );
			lWerk.speichernDB();
		}
		for( RenvotorWerkFilmXML lW : lKat.getWerkFilm() ){
			Werk lWerk = neuesWerk( lW, lSystematik );
			lWerk.setInstKurz( lW.getInstKurz() );
			lWerk.setSpielzeit( lW.getSpielzeit() );
			lWerk.setOriginalTitel( lW.getOriginaltitel() );
			lWerk.setErstsendejahr( lW.getErstsendejahr() );
			lWerk.setFskNr( lW.getFskNr() );
			lWerk.setFilmCode( lW.getFilmCode() );
			lWerk.speichernDB();
		}
		// The catalog's title and dates are set only after every work is stored, and one commit at
		// the end covers the whole load.
		aktLib.setLibKatalogTitel( lKat.getKatalogTitel() );
		aktLib.setLibKatalogDatum( RenvotorDB.toDate( lKat.getKatalogDatum() ) );
		aktLib.setLibNachtragDatum( RenvotorDB.toDate( lKat.getNachtragDatum() ) );
		aktLib.setLibLetzterNachtragDatumVon( null );	// noch kein Nachtrag (Neue Werke laden) geladen
		aktLib.setGeladen( true );
		aktLib.speichernDB();
		RenvotorDB.commit();
		log( 3, "Katalog " + aktLib.getLibKurzID() + ": " + Werk.getAnzWerk() + " Werke" );
	}

	/** Gemeinsame Felder eines Werks, Namen speichern */
	private Werk neuesWerk( RenvotorWerkXML pW, TreeMap pSystematik ) throws Exception{
		Werk lWerk = new Werk();
		// Catalog and family numbers are narrowed from long to int.
		lWerk.setKatalogNr( (int) pW.getKatalogNr() );
		lWerk.setFamNr( (int) pW.getFamNr() );
		lWerk.setFamFolgeNr( pW.getFamFolgeNr() );
		lWerk.setSortierTitel( pW.getSortierTitel() );
		lWerk.setTitel( pW.getTitel() );
		lWerk.setAnnotation( pW.getAnnotation() );
		lWerk.setSystematikName( pW.getSystematikName() );
		lWerk.setSystematikNr( nummer( pSystematik, pW.getSystematikName(), true ) );
		lWerk.setIsbnNr( pW.getIsbnNr() );
		String s = pW.getAusleihbarSeit();
		// A four-character value is taken as a year and becomes 1 January: 1998 turns into
		// 01.01.1998. Other values go to toDate as they are, and null stays null.
		lWerk.setAusleihbarSeit( RenvotorDB.toDate( s != null && s.length() == 4 ? "01.01." + s : s ) );
		RenvotorNameFunktionXML[] lNamen = pW.getNamenFunktion();
		// A work without names skips the loop; each name row is saved here, while the caller saves
		// the work itself once its type-specific fields are set.
		for( int i = 0; lNamen != null && i < lNamen.length; i++ ){
			Name2Werk lN2W = new Name2Werk();
			lN2W.setKatalogNr( (int) pW.getKatalogNr() );
			lN2W.setFolgeNr( lNamen[i].getLfdNr() );
			lN2W.setName( lNamen[i].getName() );
			lN2W.setFunktion( lNamen[i].getFunktion() );
			lN2W.speichernDB();
		}
		return lWerk;
	}

	/** Nummer einer Systematik oder Schriftart; eine neue wird angelegt */
	private int nummer( TreeMap pMap, String pName, boolean pSystematik ) throws Exception{
		// A work without a name gets number 0 and no row is stored.
		if( pName == null ){
			return 0;
		}
		Integer lNr = (Integer) pMap.get( pName );
		if( lNr == null ){
			// A new name gets size + 1, so numbers run 1..n without gaps; its row is written only
			// the first time the name is seen.
			lNr = pMap.size() + 1;
			pMap.put( pName, lNr );
			if( pSystematik ){
				Systematik lSys = new Systematik();
				lSys.setSystematikNr( lNr );
				lSys.setSystematikName( pName );
				lSys.speichernDB();
			}
			else{
				Schriftart lSchrift = new Schriftart();
				lSchrift.setSchriftartNr( lNr );
				lSchrift.setSchriftartName( pName );
				lSchrift.speichernDB();
			}
		}
		return lNr;
	}

	//---- Bilder

	public void zeigeNeuesBild( int pBildNr ) throws Exception{
		// The cast to Object picks the private builder; a bare null would be ambiguous between the
		// SuchContext and Integer overloads.
		zeigeNeuesBild( pBildNr, (Object) null );
	}

	public void zeigeNeuesBild( int pBildNr, SuchContext pSC ) throws Exception{
		zeigeNeuesBild( pBildNr, (Object) pSC );
	}

	public void zeigeNeuesBild( int pBildNr, Integer pFolge ) throws Exception{
		zeigeNeuesBild( pBildNr, (Object) pFolge );
	}

	/** Bild bauen: 1 Menü, 2 Suche, 4 Treffer, 5 Offline-Bestellliste, 6 Meine Daten */
	private void zeigeNeuesBild( int pBildNr, Object pParam ) throws Exception{
		log( 5, "zeigeNeuesBild " + pBildNr + " " + pParam );
		// The previous screen's menu bar and controls are disposed before the new screen is built
		// into the same shell.
		shellToAltShell();
		aktShell.setMaximized( maximiert );
		// Example title: RenvoTor 2.1, then " - " and the library name, then " (online)" during an
		// online search.
		String lTitel = Bst.appliName + " " + Bst.appliVersion +
				( aktLib == null ? "" : " - " + aktLib.getLibName() ) + ( onlineSuche ? " (online)" : "" );
		switch( pBildNr ){
			case 1:
				new MenuBild( lTitel ).createMaske();
				// Cleared only when the menu is built, so istErstmals stays true until the first
				// menu appears.
				erstmals = false;
				break;
			case 2:
				new SuchBild( lTitel ).createMaske();
				break;
			case 4:
				// pParam is cast to the type each screen expects; a wrong type throws
				// ClassCastException.
				new TrefferBild( lTitel, (SuchContext) pParam ).createMaske();
				break;
			case 5:
				new OfflineBestellBild( lTitel, (Integer) pParam ).createMaske();
				break;
			case 6:
				if( pParam == null ){
					new MeineDatenBild( lTitel ).createMaske();
				}
				else{
					new MeineDatenBild( lTitel, (Integer) pParam ).createMaske();
				}
				break;
			// Number 3 and every number not listed throw, after the old screen has already been
			// cleared.
			default:
				throw new RenvotorException( "Bild " + pBildNr );
		}
		// A deep layout sizes the newly created controls at every level of the shell.
		aktShell.getShell().layout( true, true );
	}

	/** Der Inhalt der Shell wird abgeräumt, damit ein Bild neu aufgebaut werden kann */
	public void shellToAltShell(){
		Shell lShell = aktShell.getShell();
		// The menu bar is a Menu, not a Control, so getChildren does not return it and it is
		// disposed on its own; the shell itself stays open.
		if( lShell.getMenuBar() != null ){
			lShell.getMenuBar().dispose();
		}
		for( Control lC : lShell.getChildren() ){
			lC.dispose();
		}
	}

	public boolean istErstmals(){
		return erstmals;
	}

	public void setErstmals( boolean pErstmals ){
		erstmals = pErstmals;
	}

	public int getTrefferSortTyp(){
		return trefferSortTyp;
	}

	public void setTrefferSortTyp( int pSortTyp ){
		trefferSortTyp = pSortTyp;
	}

	//---- Wartebild, Infobild, Auswahl

	public void zeigeWarteBild( String pText ){
		// Reset before the window opens, so disposeWarteBild waits for this run's warteDone and
		// not an earlier one.
		warteFertig = false;
		// As a modal child of the main shell, the window blocks input to the program while the
		// work runs.
		warteShell = new Shell( aktShell.getShell(), SWT.TITLE | SWT.APPLICATION_MODAL );
		warteShell.setText( Bst.appliName );
		warteShell.setLayout( new FillLayout() );
		Label lLabel = new Label( warteShell, SWT.CENTER );
		lLabel.setText( "\n   " + pText + " ...   \n" );
		warteShell.pack();
		warteShell.open();
	}

	/** Vom Hintergrund-Thread gerufen, danach display.wake() */
	public void warteDone(){
		// warteFertig is volatile, so the event loop in disposeWarteBild sees the value set by the
		// background thread.
		warteFertig = true;
	}

	/** Ereignisse verarbeiten, bis der Hintergrund-Thread fertig ist, dann Wartebild schließen */
	public void disposeWarteBild(){
		// Runs the event loop on the UI thread until warteDone; display.sleep returns only on an
		// event or display.wake, so a set flag without a wake can wait for the next event.
		while( !warteFertig ){
			if( !display.readAndDispatch() ){
				display.sleep();
			}
		}
		if( warteShell != null && !warteShell.isDisposed() ){
			warteShell.dispose();
		}
		warteShell = null;
	}

	/** Hilfeseite in einem eigenen Fenster */
	public void zeigeInfoBild( String pSeite ) throws Exception{
		String lHtml;
		try( InputStream lIn = getClass().getResourceAsStream( "/renvotor/hilfe/" + pSeite ) ){
			// A missing page throws before any window is touched, so an open help window stays as
			// it was.
			if( lIn == null ){
				throw new RenvotorException( "Hilfeseite fehlt: " + pSeite );
			}
			lHtml = IOUtils.toString( lIn, StandardCharsets.UTF_8 );
		}
		// An open help window is closed first, so only one is shown at a time.
		if( infoShell != null && !infoShell.isDisposed() ){
			infoShell.dispose();
		}
		infoShell = new Shell( aktShell.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE );	// Escape schließt
		infoShell.setText( Bst.appliName + " - Hilfe" );
		infoShell.setLayout( new FillLayout() );
		Browser lBrowser = new Browser( infoShell, SWT.NONE );
		lBrowser.setText( lHtml );
		// The window opens at a fixed 700 by 500 pixels and can be resized.
		infoShell.setSize( 700, 500 );
		infoShell.open();
	}

	/** Auswahlliste
	 * @return { gewählter Index } oder null, wenn nichts gewählt wurde
	 */
	public int[] zeigeAuswahl( String pHinweis, String[] pWerte ){
		// In log-only mode no window opens and the first entry counts as chosen; this holds even
		// for an empty list.
		if( !Bst.istDialog ){
			return new int[]{ 0 };
		}
		// A one-element array lets the listener store its result from inside the anonymous class.
		final int[][] lAuswahl = { null };
		final Shell lShell = new Shell( aktShell.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		lShell.setText( Bst.appliName );
		lShell.setLayout( new GridLayout( 2, true ) );
		Label lLabel = new Label( lShell, SWT.LEFT );
		lLabel.setText( pHinweis );
		lLabel.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );
		final List lList = new List( lShell, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL );
		lList.setItems( pWerte );
		lList.setSelection( 0 );
		lList.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 ) );
		Button lOK = new Button( lShell, SWT.PUSH );
		lOK.setText( "OK" );
		lOK.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		Button lAbbrechen = new Button( lShell, SWT.PUSH );
		lAbbrechen.setText( "Abbrechen" );
		lAbbrechen.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		lOK.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ){
				// With a single-selection list this is an array of at most one index; Cancel or
				// closing the window leaves null.
				lAuswahl[0] = lList.getSelectionIndices();
				lShell.dispose();
			}
		} );
		lAbbrechen.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected( SelectionEvent e ){
				lShell.dispose();
			}
		} );
		lShell.setDefaultButton( lOK );
		lShell.pack();
		lShell.open();
		lList.setFocus();
		// A nested event loop blocks the caller until the window is disposed, so the method
		// returns the choice directly.
		while( !lShell.isDisposed() ){
			if( !display.readAndDispatch() ){
				display.sleep();
			}
		}
		return lAuswahl[0];
	}

	//---- Einstellungen

	public boolean getMaximiert(){ return maximiert; }
	public void setMaximiert( boolean pWert ){ maximiert = pWert; }
	/**
	 * Like every setter here, this changes only the field; initDialog filled the fields from
	 * Bst.prop.
	 */
	public boolean getUpdateBeiStart(){ return updateBeiStart; }
	public void setUpdateBeiStart( boolean pWert ){ updateBeiStart = pWert; }
	public boolean getZeigeEndeMeldung(){ return zeigeEndeMeldung; }
	public void setZeigeEndeMeldung( boolean pWert ){ zeigeEndeMeldung = pWert; }
	public boolean getZeigeAlleMeldungen(){ return zeigeAlleMeldungen; }
	public void setZeigeAlleMeldungen( boolean pWert ){ zeigeAlleMeldungen = pWert; }
	public boolean getGrosseSchrift(){ return grosseSchrift; }
	public void setGrosseSchrift( boolean pWert ){ grosseSchrift = pWert; }
	public boolean getLoginDatenLoeschen(){ return loginDatenLoeschen; }
	public void setLoginDatenLoeschen( boolean pWert ){ loginDatenLoeschen = pWert; }
	public boolean getPlayAutomatisch(){ return playAutomatisch; }
	public void setPlayAutomatisch( boolean pWert ){ playAutomatisch = pWert; }
	/**
	 * Read by zeigeNeuesBild, which adds " (online)" to the title of the next screen.
	 */
	public boolean istOnlineSuche(){ return onlineSuche; }
	public void setOnlineSuche( boolean pWert ){ onlineSuche = pWert; }
	public boolean istDetailStyledText(){ return detailStyledText; }
	public void setDetailStyledText( boolean pWert ){ detailStyledText = pWert; }

	//---- Download im Hintergrund

	public boolean istDownloadBGAktiv(){ return downloadBGAktiv; }
	/**
	 * The download fields are volatile because the download thread writes them while the UI thread
	 * reads them.
	 */
	public void setDownloadBGAktiv( boolean pWert ){ downloadBGAktiv = pWert; }
	public String getDownloadStatusText(){ return downloadStatusText; }
	public void setDownloadStatusText( String pText ){ downloadStatusText = pText; }
	public String getDownloadStatusWerk(){ return downloadStatusWerk; }
	public void setDownloadStatusWerk( String pText ){ downloadStatusWerk = pText; }
	public RenvotorResultDownloadXML getDownloadResult(){ return downloadResult; }
	public void setDownloadResult( RenvotorResultDownloadXML pResult ){ downloadResult = pResult; }

	public boolean istDownloadBGBeendet(){
		return downloadBGBeendet;
	}

	/** Vom Download-Thread gesetzt; weckt die Hauptschleife, die dann die Endemeldung zeigt */
	public void setDownloadBGBeendet( boolean pWert ){
		downloadBGBeendet = pWert;
		// Only setting the flag to true wakes the display, so display.sleep in the main loop
		// returns and the flag is checked; a disposed display is left alone.
		if( pWert && display != null && !display.isDisposed() ){
			display.wake();
		}
	}

	public void zeigeDownloadEndeMeldung(){
		// The work comes first, then the status text; in log-only mode meldung only logs it.
		meldung( downloadStatusWerk + "\n" + downloadStatusText );
	}

	/** Ordner eines Buchs: der erste, dessen Name mit der Katalognummer beginnt, sonst ein neuer */
	public static File getDownloadDir( File pDaisyDir, String pOrdnername ){
		// listFiles gives null when the folder is missing, and the loop is then skipped.
		File[] lDirs = pDaisyDir.listFiles();
		for( int i = 0; lDirs != null && i < lDirs.length; i++ ){
			// Example: 00123 matches a folder named 00123 or 00123_Titel but not 001234; listFiles
			// has no fixed order, so with several matches any one may be returned.
			if( lDirs[i].isDirectory() && ( lDirs[i].getName().equals( pOrdnername ) || lDirs[i].getName().startsWith( pOrdnername + "_" ) ) ){
				return lDirs[i];
			}
		}
		// Only the path is built; the folder is not created here.
		return new File( pDaisyDir, pOrdnername );
	}

	/** Zeichen, die in Dateinamen nicht erlaubt sind, ersetzen */
	public String replaceFileName( String pName ){
		// Each of \ / : * ? " < > | becomes an underscore, so a/b:c turns into a_b_c.
		return pName.replaceAll( "[\\\\/:*?\"<>|]", "_" );
	}

	//---- externe Programme

	public boolean mitDaisyPlayer(){
		String lPfad = Bst.prop.getDaisyPlayerPfad();
		// The player counts as present only when a path is set and the file at that path exists.
		return lPfad != null && new File( lPfad ).exists();
	}

	public boolean startDaisyPlayer( File pNccFile ){
		if( !mitDaisyPlayer() ){
			return false;
		}
		return starte( Bst.prop.getDaisyPlayerPfad(), pNccFile.getAbsolutePath() );
	}

	/** Seite im Browser zeigen (über das Öffnen-Programm des Desktops) */
	public void startIE( String pUrl ){
		starte( oeffner(), pUrl );
	}

	/** Ordner im Dateimanager zeigen */
	public void startExplorer( File pDir ){
		starte( oeffner(), pDir.getAbsolutePath() );
	}

	private String oeffner(){
		// Platforms other than Mac and Linux get explorer.
		return istMac() ? "open" : istLinux() ? "xdg-open" : "explorer";
	}

	private boolean starte( String pProgramm, String pArg ){
		try{
			log( 3, "Starte " + pProgramm + " " + pArg );
			// The process starts without waiting and its output is not read; a program that cannot
			// be started is caught and reported as false.
			new ProcessBuilder( pProgramm, pArg ).start();
			return true;
		}
		catch( Exception e ){
			log( 1, "Start nicht möglich: " + pProgramm + " " + e.getMessage() );
			return false;
		}
	}

	//---- Hörprobe

	public boolean istProbeAktiv(){ return probeAktiv; }
	public void setProbeAktiv( boolean pWert ){ probeAktiv = pWert; }

	/** Spielt die MP3-Hörprobe bis zum Ende oder bis stopProbe */
	public void playProbe( InputStream pStream ) throws Exception{
		// Reset for each sample, so an earlier stop cannot swallow this sample's errors.
		probeGestoppt = false;
		Player lPlayer = new Player( pStream );
		// Published in a volatile field, so stopProbe on another thread can close the player while
		// play() blocks.
		probePlayer = lPlayer;
		try{
			lPlayer.play();
		}
		catch( JavaLayerException e ){
			if( !probeGestoppt ){		// stopProbe schließt den Strom, aus dem gerade gelesen wird
				throw e;
			}
		}
		finally{
			// Cleared before close, so a later stopProbe finds no player and returns false.
			probePlayer = null;
			lPlayer.close();
		}
	}

	/** @return true, wenn eine laufende Hörprobe beendet wurde */
	public boolean stopProbe(){
		// A local copy, because the playing thread may set the field to null between the check and
		// close.
		Player lPlayer = probePlayer;
		// playProbe does not set probeAktiv, so the caller must set it, or stopProbe returns
		// false.
		if( !probeAktiv || lPlayer == null ){
			return false;
		}
		// Set before close, so the exception this causes in the playing thread is swallowed
		// instead of thrown.
		probeGestoppt = true;
		lPlayer.close();
		return true;
	}
}
