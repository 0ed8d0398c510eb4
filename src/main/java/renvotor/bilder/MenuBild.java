package renvotor.bilder;

import renvotor.RenvotorContext;
import renvotor.RenvotorDownloadClient;
import renvotor.RenvotorRestClient;
import renvotor.Bst;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorFamilieXML;
import renvotor.interfaces.RenvotorFehlerXML;
import renvotor.interfaces.RenvotorNameFunktionXML;
import renvotor.interfaces.RenvotorResultBrailleXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorResultFamilieXML;
import renvotor.interfaces.RenvotorResultFilmXML;
import renvotor.interfaces.RenvotorTransferDateiXML;
import renvotor.interfaces.RenvotorWerkBrailleXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.interfaces.RenvotorWerkFilmXML;
import renvotor.katalog.Archiv;
import renvotor.katalog.Familie;
import renvotor.katalog.Lib;
import renvotor.katalog.Name2Werk;
import renvotor.katalog.OfflineBestellung;
import renvotor.katalog.Profil;
import renvotor.katalog.ProfilBestellung;
import renvotor.katalog.Schriftart;
import renvotor.katalog.Systematik;
import renvotor.katalog.Werk;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.BMaskenFelder;
import renvotor.tools.db.RenvotorDB;

import com.sun.jersey.api.client.ClientHandlerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Fields such as cTx, focus, statusText, suchbegriffNrText, menuSet and modus are used here but
 * not declared in this class, so they come from BMaskenFelder or one of its ancestors. The layout
 * builders write focus, and setFocus consumes it after each build.
 */
public class MenuBild extends BMaskenFelder {

	/**
	 * Chooses which of the three layouts initMaske builds. zurMediathekFkt, zeigeProfilFkt and
	 * zeigeArchivFkt change it and then rebuild through initMaskeUpdate. zeigeHilfe also reads it
	 * to pick the help page.
	 */
	private int bild;					// aktuelles Teilbild
	/**
	 * bildMenu is also passed to cTx.zeigeNeuesBild whenever an action returns to the menu. Its
	 * value there must therefore match what that method expects for this screen.
	 */
	private static final int bildMenu          = 1;
	private static final int bildProfil        = 2;
	private static final int bildArchiv        = 3;

	// Bild70 Aktualisiert
	private Text aktualisiertText;

	// Bild 30 Profil
	private Table profilTable;
	/**
	 * Filled in createBild30Profile with one column per title in tabTitelProfil, so the array
	 * length always equals the title count.
	 */
	private TableColumn profilTableColumns[];
	/**
	 * TableItem.setText(String[]) fills columns in array order, so this title order must match the
	 * order of the strings returned by Profil.getItem().
	 */
	private final String tabTitelProfil[] = new String[]{ "Typ", "Name", "Bedarf", "Bedarf offen", "#Ausgeliehen", "#Bestellungen" };

	// Bild 40 Bestellung
	private Button buttonNormPrio;
	private Button buttonHohePrio;
	private Button buttonDelBest;
	private Button buttonDownload;
	private Button buttonDaisyOnlineZurueck;
	private Button buttonDaisyPlayBuch;
	private Button buttonDaisyOnlineExplorer;
	/**
	 * Holds the orders shown in bestellTable, in row order. Every order action turns the table's
	 * selection index into an entry here, so the list must be replaced together with the table
	 * rows. zeigeProfilBestellungen does both.
	 */
	private ArrayList bestellListe;
	private Group  groupBestTable;
	/**
	 * The accessible-name listener reads this field when asked instead of copying it once, so
	 * screen readers always hear the count most recently set by zeigeProfilBestellungen.
	 */
	private String bestellTableStr;
	private Table  bestellTable;
	private TableColumn bestellTableColumns[];
	/**
	 * Nine titles matching the nine strings that ProfilBestellung.getItem() is expected to
	 * deliver, in the same order.
	 */
	private final String tabTitelBestellung[] = new String[]{ "Name", "Titel", "Familie", "Status", "Nr.", "Prio", "Bestellt", "Ausleihe", "Bemerkung" };

	// Bild 60 Archiv
	private ArrayList archivListe;
	private Group  groupArchivTable;
	private Table  archivTable;
	private TableColumn archivTableColumns[];
	/**
	 * Column order for the archive rows filled from Archiv.getItem().
	 */
	private final String tabTitelArchiv[] = new String[]{ "Name", "Titel", "Nr.", "Ausleihe", "Rückgabe" };

	// Hilfsfelder für Neue Werke einspielen
	private int anzNeueFamilien;
	/**
	 * Counters that the import worker thread writes and the UI thread reads for the summary
	 * message after the wait picture closes.
	 */
	private int anzNeueWerke;
	/**
	 * Maps a category name to its Integer number. It is taken from index 1 of
	 * Systematik.leseMaps() at the start of each import and extended by insertKategorie, so later
	 * works with the same category reuse the number without another database lookup.
	 */
	private TreeMap systematikMap;
	/**
	 * Next category number to hand out. It starts at the stored maximum plus one and is
	 * post-incremented each time insertKategorie creates a row.
	 */
	private int aktSystematikNr;
	private TreeMap schriftartMap;
	/**
	 * Same role as aktSystematikNr, for font types created by insertSchriftart.
	 */
	private int aktSchriftartNr;

	/**
	 * Four rows of menu entries. The whole table goes to createMenuSet in createMaske and to
	 * createMaskenMenuBar at the end of every initMaske. The two middle rows are empty.
	 */
	private int menuTab[][] =						// Menüeinträge je Bild
    	{
		{ BMenues.mAktualisieren, BMenues.mZeigeWerkeLetzterNachtrag, BMenues.mDownloadInfo,
		  BMenues.mKatalogLaden, BMenues.mKatalogEntladen, BMenues.mNeueWerkeLaden, BMenues.mFensterMaximiert,
		  BMenues.mUpdateBeiStart, BMenues.mZeigeEndeMeldung, BMenues.mZeigeAlleMeldungen,
		  BMenues.mLoginDatenLoeschen, BMenues.mOnlineSuche, BMenues.mSetDaisyPlayer,
		  BMenues.mPlayAutomatisch, BMenues.mGrosseSchrift, BMenues.mMeineDaten, BMenues.mAktuelles,
		  BMenues.mNeuesInRenvoTor, BMenues.mToolbarTrenner, BMenues.mEnde },

		{ },

		{ },

		{ BMenues.mAbbrechen, BMenues.mWechselnZuDaisy, BMenues.mWechselnZuBraille, BMenues.mWechselnZuFilm,
		  BMenues.mZurMediathek, BMenues.mBestellungNormPrio, BMenues.mBestellungHohePrio,
		  BMenues.mBestellungLoeschen, BMenues.mDownload, BMenues.mDaisyOnlineZurueck,
		  BMenues.mDaisyOnlineExplorer, BMenues.mDaisyPlayBuch, BMenues.mBestSortNameTitel,
		  BMenues.mZeigeProfil, BMenues.mZeigeArchiv,
		  BMenues.mLogin, BMenues.mLoginMail, BMenues.mLogout, BMenues.mRegistrieren, BMenues.mSchnellSuche,
		  BMenues.mSchnellFindenAlles, BMenues.mSchnellFindenTitel, BMenues.mSchnellFindenName,
		  BMenues.mErweiterteSuche, BMenues.mErweiterteSucheZuletzt, BMenues.mBestellungenZeigen,
		  BMenues.mKatalogVomNetzLaden }
    };

	//---- Konstrukor/ Klassenmethoden

	public MenuBild( String pTitel ) throws Exception{
		// The superclass constructor runs first, so cTx is already usable for the login check
		// below.
		super( pTitel );
		// A logged-in user starts on the profile view, everyone else on the start menu.
		if( cTx.istAngemeldet() ){
			bild = bildProfil;
			if( cTx.getProfLiAktualisieren() ){
				// The refresh flag is cleared before the server call. A failed read is therefore
				// not retried by the next construction, and the user is marked as logged out
				// instead.
				cTx.setProfLiAktualisieren( false );
				int lStatus = Bst.restClient.leseProfil();
				// Status 408 and every other failure both drop the login. They differ only in the
				// message shown, and the screen is still built afterwards.
				if( lStatus != RenvotorRestClient.statusOK ){
					if( lStatus == RenvotorRestClient.status408 ){
						cTx.setAngemeldet( false );
						meldung( "Zeitablauf - bitte neu anmelden (login)" );
					}
					else{
						cTx.setAngemeldet( false );
						meldung( "Verbindungsfehler: " + lStatus );
					}
				}
			}
		}
		else{
			bild = bildMenu;
		}
	}

	/*
	 * create Maske
	 */
	public void createMaske() throws Exception{
		// The menu set is created once from menuTab before the first build. Later rebuilds go
		// through initMaskeUpdate and reuse it.
		menuSet = createMenuSet( menuTab, null );
		initMaske( "" );
	}

	/**
	 * Rebuilds the current screen. For the profile and archive views of a logged-in user it first
	 * re-reads the profile from the server, so counts and orders are up to date. pModus is stored
	 * in modus before the build.
	 */
	protected void initMaskeUpdate( int pModus, String pMsg ) throws Exception{
		cTx.shellToAltShell();
		modus = pModus;
		// The menu layout needs no profile, so it skips the server round trip.
		if( cTx.istAngemeldet() && ( bild == bildProfil || bild == bildArchiv ) ){	// Profil lesen
			int lStatus = Bst.restClient.leseProfil();
			if( lStatus != RenvotorRestClient.statusOK ){
				if( lStatus == RenvotorRestClient.status408 ){
					// After a failed read the user counts as logged out. The following build then
					// shows login and registration buttons instead of the logout button.
					cTx.setAngemeldet( false );
					meldung( "Zeitablauf - bitte neu anmelden (login)" );
				}
				else{
					cTx.setAngemeldet( false );
					meldung( "Verbindungsfehler: " + lStatus );
				}
			}
		}
		initMaske( pMsg );
	}

	@Override
	protected void initMaske( Composite pParent, String pMsg ) throws Exception{
	  	FormLayout lFL = new FormLayout();	// initialisiere
	  	pParent.setLayout( lFL );

		Control lCLast = null;

	  	// When a new program version is flagged, the new jar is downloaded, the database is shut
	  	// down and the method returns without building any widgets or menu bar.
	  	if( cTx.getNeueVersionLaden() ){
	  		downloadRenvotorJar();
	  		meldung( "Eine neue Programmversion wurde übernommen. Renvotor wird beendet und wieder gestartet." );
	  		// Ende
	  		RenvotorDB.shutdown();
			Bst.conn.close();
			Bst.log( 3, "DB-Connection geschlossen" );
			cTx.speicherbelegung();
			return;
	  	}

		// Composite erzeugen und ins BL einhaengen; Anordnungsspezifische Daten bereits hier festlegen
		switch( bild ){
			case bildMenu:
				{
					Composite lC10 = createBild10Schalter( pParent );
					configureLayout( lC10, new FormAttachment( 0, 0 ), new FormAttachment( 0, 10 ), new FormAttachment( 100, 0 ), null, 600 );
					lCLast = lC10;
					// The search fields appear only when at least one catalog library is known,
					// because the searches below need one.
					if( cTx.getAnzLibs() > 0 ){
						Composite lC80 = createBild80Suchfelder( pParent );
						configureLayout( lC80, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 20 ), new FormAttachment( 100, 0 ), null, 600 );
						lCLast = lC80;
					}
					Composite lC90 = createBild90Status( pParent );
					configureLayout( lC90, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 10 ), new FormAttachment( 100, 0 ), new FormAttachment( 100, 0 ), 600 );
				}
				break;

			case bildProfil:
				{
					Composite lC10 = createBild10Schalter( pParent );					// Profile / Mediathek
					configureLayout( lC10, new FormAttachment( 0, 0 ), new FormAttachment( 0, 10 ), null, null );
					lCLast = lC10;
					Composite lC30 = createBild30Profile( pParent );					// Profil-Listen
					configureLayout( lC30, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 5 ), null, null );
					lCLast = lC30;
					// createBild40Bestellung fills its table from profilTable's selection, so the
					// profile table must be built first.
					Composite lC40 = createBild40Bestellung( pParent );					// Bestellungen
					configureLayout( lC40, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 5 ), null, null );
					lCLast = lC40;
					Composite lC70 = createBild70Aktuell( pParent, bildAendern );		// Details Version / Datum
					configureLayout( lC70, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 10 ), new FormAttachment( 100, 0 ), null );
					lCLast = lC70;
					if( cTx.getAnzLibs() > 0 ){ 										// Katalog ist geladen
						Composite lC80 = createBild80Suchfelder( pParent );				// Suchfelder
						configureLayout( lC80, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 10 ), new FormAttachment( 100, 0 ), null );
						lCLast = lC80;
					}
					Composite lC90 = createBild90Status( pParent );						// Statuszeile
					configureLayout( lC90, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 10 ), new FormAttachment( 100, 0 ), new FormAttachment( 100, 0 ) );
				}
				break;

			case bildArchiv:
				{
					Composite lC10 = createBild10Schalter( pParent );					// Menueleiste
					configureLayout( lC10, new FormAttachment( 0, 0 ), new FormAttachment( 0, 10 ), null, null );
					lCLast = lC10;
					Composite lC60 = createBild60Archiv( pParent );						// Archiv
					configureLayout( lC60, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 5 ), new FormAttachment( 100, 0 ), null );
					lCLast = lC60;
					if( cTx.getAnzLibs() > 0 ){
						Composite lC80 = createBild80Suchfelder( pParent );				// Suchfelder
						configureLayout( lC80, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 10 ), new FormAttachment( 100, 0 ), null );
						lCLast = lC80;
					}
					Composite lC90 = createBild90Status( pParent );						// STatuszeile
					configureLayout( lC90, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 10 ), new FormAttachment( 100, 0 ), new FormAttachment( 100, 0 ) );
				}
				break;

			default:
				// Any other value of bild is a programming error and stops the build with an
				// exception.
				throw new RenvotorException( "Bild: " + bild );
		}

		// internen Status ermitteln:
		if( !cTx.istRestVerbindungOK() ){
			// The connection is tested again only when it is not already known to work. The status
			// line then reports the result.
			cTx.testRestVerbindung();
		}
		if( cTx.istRestVerbindungOK() ){
			statusText.setText( "Online-Verbindung existiert." );
		}
		else{
			statusText.setText( "Keine Online-Verbindung." );
		}
		// Puts the cursor on whichever control a builder chose, then clears the choice for the
		// next build.
		setFocus();
		createMaskenMenuBar( menuTab );
	}

	/**
	 * Builds the top row of action buttons, laid out horizontally on the profile and archive views
	 * and vertically on the menu. When libraries exist, the first build after startup or after a
	 * catalog load may show a hint to load new works and may offer to load catalog zips that are
	 * waiting in the download directory. Without any library, the row shows only an instruction
	 * text and the catalog-load button.
	 */
	private Composite createBild10Schalter( Composite pParent ) throws Exception{
		Composite lC = new Composite( pParent, SWT.NONE );
		if( bild == bildProfil || bild == bildArchiv ){
			lC.setLayout( new RowLayout( SWT.HORIZONTAL ) );
		}
		else{
			lC.setLayout( new RowLayout( SWT.VERTICAL ) );
		}
		Button lButton = null;

		if( cTx.getAnzLibs() > 0 ){
			// katalogLadenStart sets this flag to true after each successful load, so this check
			// also runs again after a catalog has been loaded.
			if( cTx.istErstmals() ){
				Bst.log( 5, "Test auf Updates" );
				// The hint text appears only when the start-up update option is on and
				// neueWerkeHinweis finds the last addition older than 30 days.
				if( cTx.getUpdateBeiStart() && neueWerkeHinweis() ){
					Text lNeueWerkeLadenText = createText( lC, SWT.MULTI | SWT.WRAP | SWT.BORDER, "", false );
					lNeueWerkeLadenText.setText( "Sie haben seit längerer Zeit keine neuen Werke geladen.\nBetätigen Sie die Enter-Taste, damit neue Werke geladen werden." );
					lNeueWerkeLadenText.addKeyListener (new KeyAdapter() {
						public void keyPressed(KeyEvent e){
							// keyCode '\r' is the Enter key. Pressing it in the read-only hint
							// text starts the same import as the menu entry.
							if( e.keyCode == '\r' ){
								neueWerkeLadenFkt();
							}
						}
					} );
					// The hint takes the focus, so the search button below does not claim it.
					focus = lNeueWerkeLadenText;
				}
				File lKatalogDir = new File( Bst.userDir, Bst.libVerzeichnis );
				if( lKatalogDir.exists() ){
					ArrayList lLibListe = getKatLadeListe( lKatalogDir );
					// getKatLadeListe keeps only libraries that are not yet loaded and whose zip
					// file exists. An empty list means nothing is offered.
					if( lLibListe.size() > 0 ){		// es gibt im Downloadverzeichnis Kataloge, die noch nicht geladen sind
						String lMsg = "Sollen Kataloge geladen werden?";
						int ret = frage( lMsg, "Katalog laden" );
						if( ret == SWT.YES ){
							Lib lAltLib = cTx.getAktLib();
							// Each pending library is loaded in turn, each with its own wait
							// picture. For a KurzID of "abc" the file is renvotor_abc.zip and its
							// contents are read from the entry directory renvotor_abc/.
							for( int i = 0; i < lLibListe.size(); i++ ){
								Lib lLib = (Lib) lLibListe.get( i );
								String lZipFileName = "renvotor_" + lLib.getLibKurzID() + ".zip";
								File lZipFile = new File( lKatalogDir, lZipFileName );
								String lKatalogZipDir = "renvotor_" + lLib.getLibKurzID() + "/";
								cTx.setKatalogZumLaden( "renvotor_", lZipFile, lLib );
								katalogLadenStart( lKatalogZipDir, lLib );
							}
							meldung( "Kataloge geladen" );
							// Re-reads all libraries and passes the KurzID of the library that was
							// current before the loads began.
							cTx.leseAlleLibs( lAltLib.getLibKurzID() );
						}
					}
				}
			}

			lButton = createActionButton( lC, BMenues.mSchnellSuche );
			String lText = null;
			String lOnline = null;
			if( cTx.istOnlineSuche() ){
				lOnline = " online";
			}
			else{
				lOnline = "";
			}
			// Type 1 adds " Daisy", 2 adds " Braille" and 3 adds " Hörfilm" to the search button's
			// label. " online" follows when online search is on.
			switch( Bst.cTx.getAktTypWerkNr() ){
				case 1:
					lText = " Daisy";
					break;
				case 2:
					lText = " Braille";
					break;
				case 3:
					lText = " Hörfilm";
					break;
				default:
					break;
			}
			lButton.setText( lButton.getText() + lText +  lOnline );
			// The search button takes the focus only if the new-works hint did not take it first.
			if( focus == null ){
				focus = lButton;
			}
			// Button Bestellung / Profile
			if( Bst.cTx.istAngemeldet() ){
				createActionButton( lC, BMenues.mZurMediathek );
			}
			// Button erweiterte Suche
			if( !cTx.istOnlineSuche() && cTx.getAktLib().istGeladen() && Bst.cTx.getAktTypWerkNr() != 3 ){
				lButton = createActionButton( lC, BMenues.mErweiterteSuche );
				if( Bst.letzterSC != null ){
					lButton = createActionButton( lC, BMenues.mErweiterteSucheZuletzt );
				}
			}
			// Button Typ Daisy
			if( cTx.getAnzLibs() > 1 ){
				if( Bst.cTx.getAktTypWerkNr() != 1  && cTx.getLibNrMitTypWerkNr( 1 ) != -1 ){
					lButton = createActionButton( lC, BMenues.mWechselnZuDaisy );
				}
				// Button Typ Braille
				if( Bst.cTx.getAktTypWerkNr() != 2 && cTx.getLibNrMitTypWerkNr( 2 ) != -1 ){
					lButton = createActionButton( lC, BMenues.mWechselnZuBraille );
				}
				// Button Typ Film
				if( Bst.cTx.getAktTypWerkNr() != 3 && cTx.getLibNrMitTypWerkNr( 3 ) != -1 ){
					lButton = createActionButton( lC, BMenues.mWechselnZuFilm );
				}
			}
			// Button Registrieren / logout
			if( Bst.cTx.istAngemeldet() ){
				createActionButton( lC, BMenues.mLogout );
			}
			else{
				// The login buttons offered follow the configured login type. The registration
				// button is added for every logged-out user.
				switch( cTx.getLoginTyp() ){
					case beide:
						createActionButton( lC, BMenues.mLogin );
						createActionButton( lC, BMenues.mLoginMail );
						break;
					case alt:
						createActionButton( lC, BMenues.mLogin );
						break;
					case mail:
						createActionButton( lC, BMenues.mLoginMail );
						break;
					default:
						break;
				}
				createActionButton( lC, BMenues.mRegistrieren );
			}
			// The button for stored offline orders appears only while there is at least one.
			if( OfflineBestellung.getAnzOfflineBestellungen() != 0 ){
				lButton = createActionButton( lC, BMenues.mBestellungenZeigen );
			}
		}
		else{	// kein Katalog geladen
			// Without a catalog, this text tells the user to press Enter, and its key listener
			// starts katalogLadenFkt, the same action as the button added below.
			Text lLadenText = createText( lC, SWT.MULTI | SWT.WRAP | SWT.BORDER, "", false );
			lLadenText.setText( "Es ist kein Renvotor-Katalog geladen.\nBetätigen Sie die Enter-Taste, damit der Katalog geladen wird." );
			lLadenText.addKeyListener (new KeyAdapter() {
				public void keyPressed(KeyEvent e){
					if( e.keyCode == '\r' ){
						katalogLadenFkt();
					}
				}
			} );
			lButton = createActionButton( lC, BMenues.mKatalogLaden );
			focus = lLadenText;
		}
		lC.pack();
		return lC;
	}

	/**
	 * Reads the profiles of the current work type from the database, stores them in the context,
	 * fills one table row per profile, and selects the current profile. Enter or a double-click
	 * makes the chosen profile the target for new orders, and a plain selection change reloads the
	 * order table below.
	 */
	private Composite createBild30Profile( Composite pParent ) throws Exception{
		Composite lC = new Composite( pParent, SWT.NONE );
		FormLayout lFL = new FormLayout();
		lC.setLayout( lFL );

		// The context's profile list is replaced here. Other methods later index it with
		// profilTable's selection, which works because the rows are added in list order.
		cTx.setProfilListe( Profil.leseProfile( cTx.getAktTypWerkNr() ) );
		ArrayList lProfilListe = cTx.getProfilListe();
		int lAnzProfile = lProfilListe.size();
		String lTitelStr = null;
		// One profile gives "1 Profil". Zero or several give e.g. "0 Profile" or "3 Profile".
		if( lAnzProfile == 1 ){
			lTitelStr = lAnzProfile + " Profil";
		}
		else{
			lTitelStr = lAnzProfile + " Profile";
		}
		// A final copy so the anonymous accessibility listener can read the title.
		final String lProfilTitelStr = lTitelStr;
		Group lCProfilTable = new Group( lC, SWT.SHADOW_NONE );
		lCProfilTable.setText( lTitelStr );
		RowLayout lRL = new RowLayout( SWT.VERTICAL );
		lRL.marginTop = 5;
		lCProfilTable.setLayout( lRL );
		Group lCProfilGroup = new Group( lCProfilTable, SWT.SHADOW_NONE );

		profilTable = createTableSingle( lCProfilGroup, SWT.NONE );
		profilTable.setLayoutData( new GridData( SWT.DEFAULT, SWT.DEFAULT ) );
		Accessible lProfilAccessible = profilTable.getAccessible();
		// Screen readers announce the group title, which includes the profile count, as the
		// table's name.
		lProfilAccessible.addAccessibleListener( new AccessibleAdapter(){
			public void getName( AccessibleEvent e ){
				super.getName( e );
				e.result = lProfilTitelStr;
			}
		} );

		int lCol = 0;
		profilTableColumns = new TableColumn[ tabTitelProfil.length ];
		// The first two columns hold text and are left-aligned. The four numeric columns are
		// right-aligned, 120 pixels each.
		profilTableColumns[lCol] = createTableColumn( profilTable, SWT.LEFT, tabTitelProfil[lCol], 60 );
		lCol++;
		profilTableColumns[lCol] = createTableColumn( profilTable, SWT.LEFT, tabTitelProfil[lCol], 180 );
		lCol++;
		profilTableColumns[lCol] = createTableColumn( profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120 );
		lCol++;
		profilTableColumns[lCol] = createTableColumn( profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120 );
		lCol++;
		profilTableColumns[lCol] = createTableColumn( profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120 );
		lCol++;
		profilTableColumns[lCol] = createTableColumn( profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120 );
		lCol++;

		// Stays 0 when no profile matches the current type and list number, so the first row is
		// then selected.
		int lAktProfil = 0;
		for( int i = 0; i < lProfilListe.size(); i++ ){
			Profil lProfil = (Profil) lProfilListe.get( i );
			// A profile matches only when both its work type and its list number equal the
			// context's current list for the current type.
			if( lProfil.getTypWerkNr() == cTx.getAktTypWerkNr() && lProfil.getProfLiNr() == cTx.getAktProfLiNr( cTx.getAktTypWerkNr() ) ){
				lAktProfil = i;
			}
			String[] lItem = lProfil.getItem();
			TableItem lTI = createTableItem( profilTable, SWT.NONE );
			lTI.setText( lItem );
		}
		profilTable.setSize( 1200, 160 );
		// setSelection is skipped for an empty list, because there is no row 0 to select.
		if( lProfilListe.size() > 0 ){
			profilTable.setSelection( lAktProfil );
		}
		profilTable.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent e){
				try{
					// Uses the typed character rather than keyCode, so Enter arrives as '\r'.
					if( e.character == '\r' ){	// ENTER
						selectProfil();
					}
				}
				catch( Exception kEx ){
					Bst.abbruch( "" + kEx );
				}
			}
		} );
		// Doppelklick
		profilTable.addListener( SWT.MouseDoubleClick, new Listener(){
			public void handleEvent( Event event ){
				try
				{
					selectProfil();
				}
				catch( Exception e ){
					Bst.abbruch( "", e );
				}
			}
		} );

		lCProfilGroup.pack();
		lCProfilTable.pack();
		configureLayout( lCProfilTable, new FormAttachment( 0, 0 ), new FormAttachment( 0, 10 ), new FormAttachment( 100, 0 ), null );

		// Auswahl: Bestellungen des Profils zeigen
		profilTable.addListener( SWT.Selection, new Listener(){
			public void handleEvent( Event event ){
				try
				{
					// Each selection change reloads the orders of the newly selected profile with
					// sort type 1. zeigeProfilBestellungen rejects profiles of another work type.
					zeigeProfilBestellungen( 1 );
				}
				catch( Exception e ){
					Bst.abbruch( "", e );
				}
			}
		});
		lC.pack();
		return lC;
	}

	/**
	 * Makes the selected profile's list the target for new orders of its work type. There is no
	 * server call here, only the context changes.
	 */
	private void selectProfil() throws Exception{
		int lSel = profilTable.getSelectionIndex();
		if( lSel == -1 ){
			meldung( "Keine Profilauswahl" );
			return;
		}
		Profil lProfil = (Profil) cTx.getProfilListe().get( lSel );
		int lTypWerkNr = lProfil.getTypWerkNr();
		int lProfLiNr = lProfil.getProfLiNr();
		// Profile list number 24 is refused with a message, and the current target list stays
		// unchanged.
		if( lProfLiNr == 24 ){
			meldung( "Die Weihnachtsliste kann nicht selektiert werden." );
			return;
		}
		cTx.setAktProfLiNr( lTypWerkNr, lProfLiNr );
		// Bst.typWerkStr is indexed by the work-type number to name the type in the message.
		meldung( "Bestellungen für " + Bst.typWerkStr[lTypWerkNr] + " werden in " + lProfil.getProfLiName() + " eingetragen" );
	}

	/**
	 * Builds the order table with its nine columns, a selection listener that enables or disables
	 * the action buttons, a Delete-key shortcut and the button row below. groupBestTable is
	 * assigned before zeigeProfilBestellungen is first called, because that method writes the
	 * group's title.
	 */
	private Composite createBild40Bestellung( Composite pParent ) throws Exception{
		Composite lC = new Composite( pParent, SWT.NONE );
		FormLayout lFL = new FormLayout();
		lC.setLayout( lFL );
		groupBestTable = new Group( lC, SWT.SHADOW_NONE );
		RowLayout lRL = new RowLayout( SWT.VERTICAL );
		lRL.marginTop = 5;
		groupBestTable.setLayout( lRL );
		Group lCBestGroup = new Group( groupBestTable, SWT.SHADOW_NONE );

		bestellTable = createTableSingle( lCBestGroup, SWT.NONE );
		bestellTable.setLayoutData( new GridData( SWT.DEFAULT, SWT.DEFAULT ) );

		int lCol = 0;
		bestellTableColumns = new TableColumn[ tabTitelBestellung.length ];
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 240 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 290 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 120 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 100 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.RIGHT, tabTitelBestellung[ lCol ], 80 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 50 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 100 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 100 );
		lCol++;
		bestellTableColumns[lCol] = createTableColumn( bestellTable, SWT.LEFT, tabTitelBestellung[ lCol ], 75 );
		lCol++;

		bestellTable.setSize( 1200, 200 );

		// Selection
		bestellTable.addListener( SWT.Selection, new Listener(){
			// Enables buttons to match the selected order. A borrowed order disables both priority
			// buttons and delete. Otherwise delete is enabled, and a priority number of 10 or more
			// counts as high: for prioNr 10 only the normal-priority button is enabled, for prioNr
			// 5 only the high-priority one.
			public void handleEvent( Event event ){
				try
				{
					int i = bestellTable.getSelectionIndex();
					if( i != -1 ){
						ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( i );
						if( lBest.getStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ){
							setButtonEnabled( BMenues.mBestellungNormPrio, buttonNormPrio, false );
							setButtonEnabled( BMenues.mBestellungHohePrio, buttonHohePrio, false );
							setButtonEnabled( BMenues.mBestellungLoeschen, buttonDelBest, false );
						}
						else{
							setButtonEnabled( BMenues.mBestellungLoeschen, buttonDelBest, true );
							if( lBest.getPrioNr() >= 10 ){
								setButtonEnabled( BMenues.mBestellungNormPrio, buttonNormPrio, true );
								setButtonEnabled( BMenues.mBestellungHohePrio, buttonHohePrio, false );
								}
							else{
								setButtonEnabled( BMenues.mBestellungNormPrio, buttonNormPrio, false );
								setButtonEnabled( BMenues.mBestellungHohePrio, buttonHohePrio, true );
							}
						}

						// Download, play, explorer and return are enabled only while the selected
						// profile has list number 36. For any other list all four are disabled.
						// Within list 36, a waiting order disables download, any other status
						// enables it, and only a borrowed order enables return, play and explorer.
						int lSel = profilTable.getSelectionIndex();
						if( lSel != -1 ){
							Profil lProfil = (Profil) cTx.getProfilListe().get( lSel );
							int lProfLiNr = lProfil.getProfLiNr();
							if( lProfLiNr == 36 ){
								if( lBest.getStatusNr() == RenvotorBestellungXML.bestStatusWartet ){
									setButtonEnabled( BMenues.mDownload, buttonDownload, false );
									// The play button exists only when the system is not a Mac and
									// a Daisy player is configured, so it is touched under the
									// same condition as its creation.
									if( !cTx.istMac() && cTx.mitDaisyPlayer() ){
										setButtonEnabled( BMenues.mDaisyPlayBuch, buttonDaisyPlayBuch, false );
									}
									setButtonEnabled( BMenues.mDaisyOnlineExplorer, buttonDaisyOnlineExplorer, false );
								}
								else{
									setButtonEnabled( BMenues.mDownload, buttonDownload, true );
									if( !cTx.istMac() && cTx.mitDaisyPlayer() ){
										setButtonEnabled( BMenues.mDaisyPlayBuch, buttonDaisyPlayBuch, false );
									}
									setButtonEnabled( BMenues.mDaisyOnlineExplorer, buttonDaisyOnlineExplorer, false );
								}
								if( lBest.getStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ){
									setButtonEnabled( BMenues.mDaisyOnlineZurueck, buttonDaisyOnlineZurueck, true );
									if( !cTx.istMac() && cTx.mitDaisyPlayer() ){
										setButtonEnabled( BMenues.mDaisyPlayBuch, buttonDaisyPlayBuch, true );
									}
									setButtonEnabled( BMenues.mDaisyOnlineExplorer, buttonDaisyOnlineExplorer, true );
								}
								else{
									setButtonEnabled( BMenues.mDaisyOnlineZurueck, buttonDaisyOnlineZurueck, false );
									if( !cTx.istMac() && cTx.mitDaisyPlayer() ){
										setButtonEnabled( BMenues.mDaisyPlayBuch, buttonDaisyPlayBuch, false );
									}
									setButtonEnabled( BMenues.mDaisyOnlineExplorer, buttonDaisyOnlineExplorer, false );
								}
							}
							else{
								setButtonEnabled( BMenues.mDownload, buttonDownload, false );
								setButtonEnabled( BMenues.mDaisyOnlineZurueck, buttonDaisyOnlineZurueck, false );
								if( !cTx.istMac() && cTx.mitDaisyPlayer() ){
									setButtonEnabled( BMenues.mDaisyPlayBuch, buttonDaisyPlayBuch, false );
									}
								setButtonEnabled( BMenues.mDaisyOnlineExplorer, buttonDaisyOnlineExplorer, false );
							}
						}
					}
				}
				catch( Exception e ){
					Bst.abbruch( "", e );
					}
			  }
			});
		// setSelection on profilTable sends no Selection event in SWT, so the first fill of the
		// order table is triggered here by hand.
		zeigeProfilBestellungen( 1 );
		Accessible lBestellAccessible = bestellTable.getAccessible();
		lBestellAccessible.addAccessibleListener( new AccessibleAdapter(){
			public void getName( AccessibleEvent e ){
				super.getName( e );
				e.result = bestellTableStr;
			}
		} );

		bestellTable.addKeyListener (new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				try {
					// SWT.DEL is the character the Delete key produces. Pressing it runs the same
					// confirmation and checks as the delete button.
					if (e.character == SWT.DEL) {
						deleteBestellungFkt();
					}
				} catch (Exception kEx) {
					Bst.abbruch( "" + kEx );
				}
			}
		});

		lCBestGroup.pack();
		groupBestTable.pack();
		// The table group fills the width and ends 50 pixels above the bottom, which leaves room
		// for the button row attached 15 pixels below it.
		configureLayout( groupBestTable, new FormAttachment( 0, 0 ), new FormAttachment( 0, 10 ), new FormAttachment( 100, 0 ), new FormAttachment( 100, -50 ) );

		// Buttons
		Composite lCButtons = new Composite( lC, SWT.NONE );
		RowLayout lRl = new RowLayout( SWT.HORIZONTAL );
		lCButtons.setLayout( lRl );
		// The button references are kept in fields so the table's selection listener can switch
		// them on and off.
		buttonNormPrio = createActionButton( lCButtons,  BMenues.mBestellungNormPrio );
		buttonHohePrio = createActionButton( lCButtons, BMenues.mBestellungHohePrio );
		buttonDelBest =  createActionButton( lCButtons, BMenues.mBestellungLoeschen );
		// The download-related buttons exist only when downloads are enabled in the context.
		if( cTx.istMitDownload() ){
			buttonDownload = createActionButton( lCButtons, BMenues.mDownload );
			if( !cTx.istMac() && cTx.mitDaisyPlayer() ){
				buttonDaisyPlayBuch = createActionButton( lCButtons, BMenues.mDaisyPlayBuch );
			}
			buttonDaisyOnlineExplorer = createActionButton( lCButtons, BMenues.mDaisyOnlineExplorer );
			buttonDaisyOnlineZurueck = createActionButton( lCButtons, BMenues.mDaisyOnlineZurueck );
		}

		createActionButton( lCButtons, BMenues.mBestSortNameTitel );

		createActionButton( lCButtons, BMenues.mZeigeArchiv );

		configureLayout( lCButtons, null, new FormAttachment( groupBestTable, 15 ), null, null );
		lC.pack();
		return lC;
	}

	/**
	 * Builds the archive list for the current work type: a five-column table with a counted title
	 * and one button back to the profile view. The table receives the focus.
	 */
	private Composite createBild60Archiv( Composite pParent ) throws Exception{
		Composite lC = new Composite( pParent, SWT.NONE );
		FormLayout lFL = new FormLayout();
		lC.setLayout( lFL );
		groupArchivTable = new Group( lC, SWT.SHADOW_NONE );
		RowLayout lRL = new RowLayout( SWT.VERTICAL );
		lRL.marginTop = 5;
		groupArchivTable.setLayout( lRL );
		Group lCArchivGroup = new Group( groupArchivTable, SWT.SHADOW_NONE );

		archivTable = createTableSingle( lCArchivGroup, SWT.NONE );
		archivTable.setLayoutData( new GridData( SWT.DEFAULT, SWT.DEFAULT ) );

		int lCol = 0;
		archivTableColumns = new TableColumn[ tabTitelArchiv.length ];
		archivTableColumns[lCol] = createTableColumn( archivTable, SWT.LEFT, tabTitelArchiv[ lCol ], 240 );
		lCol++;
		archivTableColumns[lCol] = createTableColumn( archivTable, SWT.LEFT, tabTitelArchiv[ lCol ], 290 );
		lCol++;
		archivTableColumns[lCol] = createTableColumn( archivTable, SWT.RIGHT, tabTitelArchiv[ lCol ], 70 );
		lCol++;
		archivTableColumns[lCol] = createTableColumn( archivTable, SWT.LEFT, tabTitelArchiv[ lCol ], 100 );
		lCol++;
		archivTableColumns[lCol] = createTableColumn( archivTable, SWT.LEFT, tabTitelArchiv[ lCol ], 100 );
		lCol++;

		archivTable.setSize( 1200, 350 );
		// Read for the current work type only. The archive of another type needs a switch of type
		// first.
		archivListe = Archiv.leseArchivMitTypWerkNr( cTx.getAktTypWerkNr() );
		int lAnzArchiv = archivListe.size();
		String lTitelStr = null;
		// One entry gives "1 Archiveintrag", otherwise the plural form with the number.
		if( lAnzArchiv == 1 ){
			lTitelStr = lAnzArchiv + " Archiveintrag";
		}
		else{
			lTitelStr = lAnzArchiv + " Archiveinträge";
		}
		groupArchivTable.setText( lTitelStr );
		final String lArchivTableStr = lTitelStr;
		Accessible lArchivAccessible = archivTable.getAccessible();
		lArchivAccessible.addAccessibleListener( new AccessibleAdapter(){
			public void getName( AccessibleEvent e ){
				super.getName( e );
				e.result = lArchivTableStr;
			}
		} );

		// setFocus at the end of initMaske puts the cursor on this table.
		focus = archivTable;

		for( int i = 0; i < archivListe.size(); i++ ){
			Archiv lArchiv = (Archiv) archivListe.get( i );
			String[] lItem = lArchiv.getItem();
			TableItem lTI = createTableItem( archivTable, SWT.NONE );
			lTI.setText( lItem );
		}

		lCArchivGroup.pack();
		groupArchivTable.pack();
		configureLayout( groupArchivTable, new FormAttachment( 0, 0 ), new FormAttachment( 0, 10 ), new FormAttachment( 100, 0 ), new FormAttachment( 100, -50 ) );

		// Buttons
		Composite lCButtons = new Composite( lC, SWT.NONE );
		RowLayout lRl = new RowLayout( SWT.HORIZONTAL );
		lCButtons.setLayout( lRl );
		createActionButton( lCButtons,  BMenues.mZeigeProfil );

		configureLayout( lCButtons, null, new FormAttachment( groupArchivTable, 15 ), null, null );
		lC.pack();
		return lC;
	}

	/**
	 * A three-column grid: a label, a text holding the time of the last online update, and the
	 * button that rebuilds the screen with fresh server data.
	 */
	private Composite createBild70Aktuell( Composite pParent, boolean pAendern ) throws Exception{
		Composite lC = new Composite( pParent, SWT.NONE );
		GridLayout lGL = new GridLayout( 3, false );
		lC.setLayout( lGL );
		Label lLabel = createLabel( lC, SWT.LEFT, "Aktualisiert" );
		GridData lSpalte1 = new GridData( SWT.LEFT, SWT.CENTER,
			true,
			true, 1, 1); // span
		lSpalte1.widthHint = 100;
		lLabel.setLayoutData( lSpalte1 );
		aktualisiertText = createText( lC, SWT.BORDER, "", false );
		Date lDatum = cTx.getNutzer().getLastOnlineUpdateDatum();
		// A user with no recorded update date sees an empty field.
		if( lDatum == null ){
			aktualisiertText.setText( "");
		}
		else{
			aktualisiertText.setText( "Letzte Aktualisierung vom "+ Bst.getAnzeigeDatumZeitStr( lDatum ) );
		}
		GridData lSpalte2 = new GridData( SWT.LEFT, SWT.CENTER,
			true,
			true, 1, 1 ); // span
		lSpalte2.widthHint = 700;
		aktualisiertText.setLayoutData( lSpalte2 );

		// Button Aktualisieren
		Button lAktualisiertButton = createActionButton( lC, BMenues.mAktualisieren );
		GridData lSpalte3 = new GridData( SWT.LEFT, SWT.CENTER,
			true,
			true, 1, 1 ); // span
		lSpalte3.widthHint = 150;
		lAktualisiertButton.setLayoutData( lSpalte3 );
		lC.pack();
		return lC;
	}

	/**
	 * The quick-search group: one text field for the search term and three buttons for searching
	 * all fields, titles only or names only.
	 */
	private Group createBild80Suchfelder( Composite pParent ) throws Exception{
		Group lC = new Group( pParent, SWT.SHADOW_NONE );
		lC.setText( cTx.gS( "sSuchwort" ) );
		Control lCLast = null;		// für SWT: letztes Feld dieses Bildes
		FormLayout lFL = new FormLayout();
		lC.setLayout( lFL );
		Label lSuchbegriffNrLabel = createLabel( lC, SWT.LEFT, cTx.gS( "mBegriffNr" ) );
		configureLayout( lSuchbegriffNrLabel, new FormAttachment( 0, 0 ), new FormAttachment( 0, 10 ), null, null );
		suchbegriffNrText = createText( lC, SWT.BORDER, "", true );
		// Vergrösserung auf 2 Zeilen bei Bedarf?

		Point lSSize = suchbegriffNrText.getSize();
		lSSize.y = 300;
		suchbegriffNrText.setSize( lSSize );

		// Suchbegriffe: ENTER = Schnellfinden All
		suchbegriffNrText.addListener( SWT.DefaultSelection, new Listener(){
			public void handleEvent( Event e ){
				schnellFindenAllesFkt();
			}
		} );
		configureLayout( suchbegriffNrText, new FormAttachment( lSuchbegriffNrLabel, 10 ), new FormAttachment( 0, 10 ), new FormAttachment( 100, 0 ), null );
		lCLast = suchbegriffNrText;
		// On the profile view the field takes the focus only when no earlier builder claimed it.
		if( bild == bildProfil && focus == null ){
			focus = suchbegriffNrText;
		}

		// Button Schnellfinden All
		Button lSchnellfindenAlles = createActionButton( lC, BMenues.mSchnellFindenAlles );
		// The three buttons sit side by side 15 pixels below the text, each attached 10 pixels to
		// the right of the one before.
		configureLayout( lSchnellfindenAlles, new FormAttachment( 0, 0 ), new FormAttachment( lCLast, 15 ), null, null );

		// Button Schnellfinden Titel
		Button lSchnellfindenTitel = createActionButton( lC, BMenues.mSchnellFindenTitel );
		configureLayout( lSchnellfindenTitel, new FormAttachment( lSchnellfindenAlles, 10 ), new FormAttachment( lCLast, 15 ), null, null );

		// Button Schnellfinden Name
		Button lSchnellfindenName = createActionButton( lC, BMenues.mSchnellFindenName );
		configureLayout( lSchnellfindenName, new FormAttachment( lSchnellfindenTitel, 10 ), new FormAttachment( lCLast, 15 ), null, null );
		return lC;
	}

	/**
	 * Refills the profile table from the cached context list without reading the database, and
	 * selects the row whose type and list number match the arguments, or row 0 if none does.
	 * Callers run it after the server has changed counts through aktualisierenProfilListe.
	 */
	public void zeigeProfile( int pTypWerkNr, int pProfLiNr ) throws Exception{
		ArrayList lProfilListe = cTx.getProfilListe();
		profilTable.removeAll();
		int lAktProfil = 0;
		for( int i = 0; i < lProfilListe.size(); i++ ){
			Profil lProfil = (Profil) lProfilListe.get( i );
			if(  lProfil.getTypWerkNr() == pTypWerkNr && lProfil.getProfLiNr() == pProfLiNr ){
				lAktProfil = i;
			}
			String[] lItem = lProfil.getItem();
			TableItem lTI = new TableItem( profilTable, SWT.NONE );
			lTI.setText( lItem );
		}
		// As in SWT generally, this selection sends no event. Callers therefore call
		// zeigeProfilBestellungen themselves afterwards.
		profilTable.setSelection( lAktProfil );
	}

	/**
	 * Reloads the order table for the profile selected in profilTable, sorted by pBestSortTyp.
	 * With no profiles at all it returns and leaves the table as it is. With no selection it
	 * clears the table and shows a "no orders" title.
	 */
	public void zeigeProfilBestellungen( int pBestSortTyp ) throws Exception{
		ArrayList lProfilListe = cTx.getProfilListe();
		if( lProfilListe.size() == 0 ){
			return;
		}
		int i = profilTable.getSelectionIndex();
		if( i == -1 ){
			bestellTable.removeAll();
			bestellTableStr = "Keine Bestellungen";
			groupBestTable.setText( bestellTableStr );
			return;
		}

		Profil lProfil = (Profil) lProfilListe.get( i );
		int lTypWerkNr = lProfil.getTypWerkNr();
		// A profile of another work type is refused: the previous selection, kept in the context
		// as getAktProfilInd, is restored and the orders stay as they were.
		if( lTypWerkNr != cTx.getAktTypWerkNr() ){
			cTx.meldung( "Dieses Profil gehört nicht zum aktuellen Werktyp." );
			profilTable.setSelection( cTx.getAktProfilInd() );
			return;
		}
		// Stored only after the type check, so the index to restore always points to a profile of
		// the current type.
		cTx.setAktProfilInd( i );
		bestellTable.removeAll();
		int lProfLiNr = lProfil.getProfLiNr();
		// bestellListe is replaced before the rows are rebuilt, which keeps row indexes and list
		// indexes in step.
		bestellListe = ProfilBestellung.leseBestellungenInProfLi( lTypWerkNr, lProfLiNr, pBestSortTyp );
		int lAnzBest = bestellListe.size();
		if( lAnzBest == 1 ){
			bestellTableStr = lAnzBest + " Bestellung";
		}
		else{
			bestellTableStr = lAnzBest + " Bestellungen";
		}
		groupBestTable.setText( bestellTableStr );

		// Reuses i, since the profile index is no longer needed once it has been stored.
		for( i = 0; i < bestellListe.size(); i++ ){
			ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( i );
			String[] lItem = lBest.getItem();
			TableItem lTI = createTableItem( bestellTable, SWT.NONE );
			lTI.setText( lItem );
			}
	}

	/**
	 * Sets the selected order to normal priority on the server. The order needs a selection, must
	 * not be borrowed and needs a confirmed question. Afterwards the cached order list is
	 * refreshed and the table is reloaded with the current sort type.
	 */
	public void bestellungNormPrioFkt(){
		try{
			int lSel = bestellTable.getSelectionIndex();
			if( lSel == -1 ){
				meldung( cTx.gS( "yKeineAuswahl" ) );
				bestellTable.setFocus();
				return;
			}
			ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( lSel );
			if( lBest.getStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ){
				meldung( "ausgeliehene Bestellungen können nicht geändert werden" );
				bestellTable.setFocus();
				return;
			}
			String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();
			Object lArgs[] = new Object[]{ lName, lWerkTitel };
			// The message template receives the first author's name as {0} and the title as {1}.
			String lMsg = MessageFormat.format( cTx.gS( "ySollBestNormPrio" ), lArgs );
			int lRes = frage( lMsg, cTx.gS( "dBestellung" ) );
			if( lRes != SWT.YES ){
				bestellTable.setFocus();
				return;
			}
			// The last argument false asks for normal priority. The high-priority method passes
			// true.
			int lStatus = Bst.restClient.bestWerkPrio( lBest.getTypWerkNr(), lBest.getProfLiNr(), lBest.getKatalogNr(), false );
			if( lStatus != RenvotorRestClient.statusOK ){
				// A 408 status ends the login and rebuilds the screen, which then offers the login
				// buttons. Any other failure only reports it and keeps the selection.
				if( lStatus == RenvotorRestClient.status408 ){
					cTx.setAngemeldet( false );
					meldung( "Zeitablauf - bitte neu anmelden (login)" );
					initMaskeUpdate( 0, "" );
					return;
				}
				else{
					bestellTable.setFocus();
					meldung( "Die Bestellung konnte nicht geändert werden" );
					return;
				}
			}
			// Only after a successful server call is the cached list refreshed, so the table never
			// shows a change the server did not accept.
			cTx.aktualisierenBestListe( lBest.getTypWerkNr(), lBest.getProfLiNr() );
			meldung( "Die Bestellung wurde geändert" );
			zeigeProfilBestellungen( cTx.getBestSortTyp() );
			bestellTable.setFocus();
			}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Same flow as bestellungNormPrioFkt, with the high-priority question text and true as the
	 * priority flag.
	 */
	public void bestellungHohePrioFkt(){
		try{
			int lSel = bestellTable.getSelectionIndex();
			if( lSel == -1 ){
				meldung( cTx.gS( "yKeineAuswahl" ) );
				bestellTable.setFocus();
				return;
			}
			ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( lSel );
			if( lBest.getStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ){
				meldung( "ausgeliehene Bestellungen können nicht geändert werden" );
				bestellTable.setFocus();
				return;
			}
			String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();
			Object lArgs[] = new Object[]{ lName, lWerkTitel };
			String lMsg = MessageFormat.format( cTx.gS( "ySollBestHohePrio" ), lArgs );
			int lRes = frage( lMsg, cTx.gS( "dBestellung" ) );
			if( lRes != SWT.YES ){
				bestellTable.setFocus();
				return;
			}
			int lStatus = Bst.restClient.bestWerkPrio( lBest.getTypWerkNr(), lBest.getProfLiNr(), lBest.getKatalogNr(), true );
			if( lStatus != RenvotorRestClient.statusOK ){
				if( lStatus == RenvotorRestClient.status408 ){
					cTx.setAngemeldet( false );
					meldung( "Zeitablauf - bitte neu anmelden (login)" );
					initMaskeUpdate( 0, "" );
					return;
				}
				else{
					meldung( "Die Bestellung konnte nicht geändert werden" );
					bestellTable.setFocus();
					return;
				}
			}
			cTx.aktualisierenBestListe( lBest.getTypWerkNr(), lBest.getProfLiNr() );
			meldung( "Die Bestellung wurde geändert" );
			zeigeProfilBestellungen( cTx.getBestSortTyp() );
			bestellTable.setFocus();
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Deletes the selected order on the server after the same selection, status and confirmation
	 * checks as the priority changes. It then removes the local copy.
	 */
	public void deleteBestellungFkt(){
		try{
			int lSel = bestellTable.getSelectionIndex();
			if( lSel == -1 ){
				meldung( cTx.gS( "yKeineAuswahl" ) );
				bestellTable.setFocus();
				return;
			}
			ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( lSel );
			if( lBest.getStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ){
				meldung( "ausgeliehene Bestellungen können nicht gelöscht werden" );
				bestellTable.setFocus();
				return;
			}
			String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();
			Object lArgs[] = new Object[]{ lName, lWerkTitel };
			String lMsg = MessageFormat.format( cTx.gS( "ySollBuchGeloescht" ), lArgs );
			int lRes = frage( lMsg, cTx.gS( "dBestellung" ) );
			if( lRes != SWT.YES ){
				bestellTable.setFocus();
				return;
			}
			// The server is asked first, so on any failure the local order stays untouched.
			int lStatus = Bst.restClient.delBestWerk( lBest.getTypWerkNr(), lBest.getProfLiNr(), lBest.getKatalogNr() );
			if( lStatus != RenvotorRestClient.statusOK ){
				if( lStatus == RenvotorRestClient.status408 ){
					cTx.setAngemeldet( false );
					meldung( "Zeitablauf - bitte neu anmelden (login)" );
					initMaskeUpdate( 0, "" );
					return;
					}
				else{
					meldung( "Die Bestellung konnte nicht gelöscht werden" );
					bestellTable.setFocus();
					return;
					}
			}
			// The local order is deleted, saved and committed before the reload, so the re-read in
			// zeigeProfilBestellungen no longer finds it.
			lBest.delete();
			lBest.speichernDB();
			RenvotorDB.commit();
			meldung( "Die Bestellung wurde gelöscht" );
			zeigeProfilBestellungen( cTx.getBestSortTyp() );
			bestellTable.setFocus();
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void schnellSucheFkt(){
		try{
			// Only moves the cursor to the search field. The search itself starts from a find
			// button or with Enter.
			suchbegriffNrText.setFocus();
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void schnellFindenAllesFkt(){
		try{
			// Search type 1 searches all fields. Types 2 and 3 below restrict to titles and names,
			// and online they map to the REST modes "all", "titel" and "nachname". Each search
			// replaces Bst.aktSC with a fresh context.
			Bst.aktSC = new SuchContext( cTx.getAktTypWerkNr(), 1 );
			schnellFinden( Bst.aktSC );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void schnellFindenTitelFkt(){
		try{
			Bst.aktSC = new SuchContext( cTx.getAktTypWerkNr(), 2 );
			schnellFinden( Bst.aktSC );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void schnellFindenNameFkt(){
		try{
			Bst.aktSC = new SuchContext( cTx.getAktTypWerkNr(), 3 );
			schnellFinden( Bst.aktSC );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Copies the search term into the context and runs it online or against the local catalog,
	 * depending on the context's online-search setting. An empty field stops with a message before
	 * anything is searched.
	 */
	public void schnellFinden( SuchContext pSC ) throws Exception{
		String lSB = suchbegriffNrText.getText();
		if( lSB.length() == 0 ){
			meldung( cTx.gS( "mKeinSuchfeld" ) );
			return;
		}
		pSC.setSuchbegriffNr( lSB );
		if( cTx.istOnlineSuche() ){
			ermittleTrefferRest( pSC );
		}
		else{
			ermittleTrefferSchnell( pSC );
		}
	}

	/**
	 * Runs a search against the local catalog in a worker thread while a wait picture is shown.
	 * Afterwards it reports errors, reports zero hits, or opens result screen 4 with the context.
	 */
	private void ermittleTrefferSchnell( final SuchContext pSC ) throws Exception{
		if( !cTx.getAktLib().istGeladen() ){
			meldung( "Lokale Suche ist nicht möglich, Katalog ist nicht geladen." );
			return;
		}
		// The error text and the too-many flag are cleared before the worker starts, because the
		// checks after the wait tell success from failure by these fields alone.
		pSC.setFehlermeldung( null );
		pSC.setZuVieleTreffer( false );
		Runnable lLongJob = new Runnable(){
			public void run(){
				Thread lThread = new Thread( new Runnable(){
				    public void run(){
						try{
							// Search type 5, set by zeigeWerkeLetzterNachtragFkt, lists the works
							// of the last addition instead of matching the search term.
							if( pSC.getSuchtyp() == 5 ){
								Werk.leseWerkNachtrag( pSC );
							}
							else{
								Werk.leseWerk( pSC );
							}
						}
						catch( Throwable t ){
							Bst.abbruch( "", t );
						}
						// These calls come after the try and its catch, so a failed search also
						// ends the wait.
						cTx.warteDone();
						cTx.display.wake();
				    }
				} );
				lThread.start();
			}
		};
		cTx.zeigeWarteBild( Bst.appliName + " ermittelt Daten" );
		BusyIndicator.showWhile( cTx.display , lLongJob );
		cTx.disposeWarteBild();
		String lMsg = pSC.getFehlermeldung();
		if( lMsg != null ){
			// A too-many-hits error is shown as it stands. Any other error text is prefixed with a
			// hint and the search term.
			if( pSC.getZuVieleTreffer() ){
				meldung( lMsg );
			}
			else{
				meldung( "Zugriffsfehler - bitte Suchbegriff überprüfen\n" + pSC.getSuchbegriffNr() + " \n" + lMsg );
			}
			return;
		}
		int lAnzTreffer = pSC.getAnzTreffer();
		if( lAnzTreffer == 0 ){
			meldung( cTx.gS( "sKeineTreffer" ) );
			// An empty result for the addition list rebuilds the screen instead of leaving the
			// user on it.
			if( pSC.getSuchtyp() == 5 ){
				// reset ans Menu
				initMaskeUpdate( 0, "" );
			}
		}
		else{
			cTx.zeigeNeuesBild( 4, pSC );
		}
	}

	/**
	 * Shows the works of the most recent addition through a type-5 local search starting at the
	 * library's last addition date. Without such a date it reports this and rebuilds the screen.
	 */
	public void zeigeWerkeLetzterNachtragFkt(){
		try{
			if( cTx.getAktLib().getLibLetzterNachtragDatumVon() == null ){
				meldung( "Es ist noch kein Nachtrag geladen" );
				initMaskeUpdate( 0, "" );
				return;
			}
			Bst.aktSC = new SuchContext( cTx.getAktTypWerkNr(), 5 );
			Bst.aktSC.setNachtragDatumVon( cTx.getAktLib().getLibLetzterNachtragDatumVon() );
			ermittleTrefferSchnell( Bst.aktSC );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Runs a quick search through the REST client in a worker thread. A ClientHandlerException or
	 * any other Exception is turned into the context's error text, which is shown after the wait
	 * picture closes.
	 */
	private void ermittleTrefferRest( final SuchContext pSC ) throws Exception{
		Runnable lLongJob = new Runnable(){
			public void run(){
				Thread lThread = new Thread( new Runnable(){
				    public void run(){
				    	// The error text is cleared inside the worker just before the call, so a
				    	// message from an earlier search cannot survive.
				    	pSC.setFehlermeldung( null );
						try{
							// Types 1 to 3 choose the REST search mode. Any other type makes no
							// call and leaves pSC.result as it was.
							switch( pSC.getSuchtyp() ){
								case 1:
									pSC.result = Bst.restClient.sucheKatalog( "all", pSC );
									break;
								case 2:
									pSC.result = Bst.restClient.sucheKatalog( "titel", pSC );
									break;
								case 3:
									pSC.result = Bst.restClient.sucheKatalog( "nachname", pSC );
									break;
								default:
									break;
							}
						}
						catch( ClientHandlerException cex ){
							pSC.setFehlermeldung( cex.getMessage() );
						}
						catch( Exception e ){
							pSC.setFehlermeldung( e.getMessage() );
						}
						catch( Throwable t ){
							Bst.abbruch( "", t );
						}
						cTx.warteDone();
						cTx.display.wake();
				    }
				} );
				lThread.start();
			}
		};
		cTx.zeigeWarteBild( Bst.appliName + " ermittelt Daten" );
		BusyIndicator.showWhile( cTx.display , lLongJob );
		cTx.disposeWarteBild();
		if( pSC.getFehlermeldung() != null ){
			meldung( "Fehler: " + pSC.getFehlermeldung() );
			return;
		}
		// The hit count comes from the REST result, not from the context as in the local search.
		int lAnzTreffer = pSC.result.getAnzTreffer();
		if( lAnzTreffer == 0 ){
			meldung( cTx.gS( "sKeineTreffer" ) );
		}
		else{
			cTx.zeigeNeuesBild( 4, pSC );
		}
	}

	public void wechselnZuDaisyFkt(){
		try{
			// Switching the work type discards the current search context, so a search for the old
			// type is not reused, and then returns to the menu.
			Bst.cTx.setAktTypWerkNr( 1 );
			Bst.aktSC = null;
			meldung( "Wechsel zu Daisy" );
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void wechselnZuBrailleFkt(){
		try{
			Bst.cTx.setAktTypWerkNr( 2 );
			Bst.aktSC = null;
			meldung( "Wechsel zu Braille" );
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void wechselnZuFilmFkt(){
		try{
			Bst.cTx.setAktTypWerkNr( 3 );
			Bst.aktSC = null;
			meldung( "Wechsel zu Film" );
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void zurMediathekFkt(){
		try{
			// From the archive this returns to the profile view with fresh server data. On the
			// profile view it only moves the focus to the profile table.
			if( bild == bildArchiv ){
				bild = bildProfil;
				initMaskeUpdate( 0, "" );
			}
			else{
				profilTable.setFocus();
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void zeigeProfilFkt(){
		try{
			bild = bildProfil;
			initMaskeUpdate( 0, "" );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Switches to the archive view. If the selected profile belongs to another work type the user
	 * is told that the archive of the current type is shown, because createBild60Archiv always
	 * reads by the current type.
	 */
	public void zeigeArchivFkt(){
		try{
			ArrayList lProfilListe = cTx.getProfilListe();
			int i = profilTable.getSelectionIndex();
			if( i != -1 ){
				Profil lProfil = (Profil) lProfilListe.get( i );
				int lTypWerkNr = lProfil.getTypWerkNr();
				if( lTypWerkNr != cTx.getAktTypWerkNr() ){
					cTx.meldung( "Das Archiv des aktuellen Werktyps wird angezeigt. " +
						"Um das andere Archiv zu sehen, wechseln Sie bitte in den anderen Werktyp" );
				}
			}
			bild = bildArchiv;
			initMaskeUpdate( 0, "" );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Discards the current view and shows the menu screen.
	 */
	public void abbrechenFkt(){
		try{
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void loginFkt(){
		try{
			// The connection is tested only when it is not already known to work. Without a
			// connection the login screen is not opened.
			if( !cTx.istRestVerbindungOK() ){	// Test versuchen
				if( !cTx.testRestVerbindung() ){
					meldung( "Login ist nicht möglich, keine Verbindung zum Server" );
					return;
				}
			}
			Bst.log( 5, "loginFkt" );
			// Screen 6 receives MeineDatenBild.LOGIN as its start mode. loginMailFkt passes
			// LOGIN_MAIL instead.
			cTx.zeigeNeuesBild( 6, new Integer( MeineDatenBild.LOGIN ) );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void loginMailFkt(){
		try{
			if( !cTx.istRestVerbindungOK() ){	// Test versuchen
				if( !cTx.testRestVerbindung() ){
					meldung( "Login ist nicht möglich, keine Verbindung zum Server" );
					return;
				}
			}
			Bst.log( 5,"loginMailFkt" );
			cTx.zeigeNeuesBild( 6, new Integer( MeineDatenBild.LOGIN_MAIL ) );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Logs out on the server first, then clears the local login state, deletes the locally held
	 * online tables and returns to the menu.
	 */
	public void logoutFkt(){
		try{
			Bst.restClient.logout();
			Bst.cTx.setAngemeldet( false );
			cTx.setNutzerNichtAnmelden();
			RenvotorDB.deleteOnlineTabellen( true );
			meldung( "Abgemeldet" );
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void registrierenFkt(){
		try{
			// For one library short name, registration opens an external page through cTx.startIE
			// and this method ends without a server test.
			if( "dzb".equalsIgnoreCase( cTx.getAktLib().getLibKurzName() ) ){
				cTx.startIE( "http://www.library.example/index.php?site_id=2.2.1&r=b" );
				meldung( "Die Registrierung wird in einem anderen Fenster Angezeigt.\n" +
					"Füllen Sie das formular aus und kehren Sie danach zu diesem Bild zurück." );
				return;
			}
			// Unlike the login, the connection is tested every time before registering.
			if( !cTx.testRestVerbindung() ){
				meldung( "Eine Registrierung ist nicht möglich, keine Verbindung zum Server" );
				return;
			}
			// A user who already has a user number is sent to the ordinary login. Everyone else
			// gets screen 6 in registration mode.
			int lRet = frage( "Haben Sie bereits eine Nutzernummer?", "Registrierung" );
			if( lRet == SWT.YES ){
				loginFkt();
			}
			else{
				cTx.zeigeNeuesBild( 6, new Integer( MeineDatenBild.REGISTER ) );
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void erweiterteSucheFkt(){
		try{
			// Starts a new extended search with type 4 and opens the search screen 2.
			Bst.aktSC = new SuchContext( cTx.getAktTypWerkNr(), 4 );
			cTx.zeigeNeuesBild( 2 );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void erweiterteSucheZuletztFkt(){
		try{
			// Reuses the last extended-search context object itself rather than a copy, so the
			// search screen starts with the previous criteria.
			Bst.aktSC = Bst.letzterSC;
			cTx.zeigeNeuesBild( 2 );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void bestellungenZeigenFkt(){
		try{
			cTx.zeigeNeuesBild( 5 );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void meineDatenFkt(){
		try{
			// For login type "beide", a user without a stored password gets screen 6 in its
			// default mode, and one with a password gets the mail-login mode.
			switch( cTx.getLoginTyp() ){
				case beide:
					String lPasswort = cTx.getNutzer().getPasswort();
					if( lPasswort == null || lPasswort.length() == 0 ){
						cTx.zeigeNeuesBild( 6 );
					}
					else{
						cTx.zeigeNeuesBild( 6, new Integer( MeineDatenBild.LOGIN_MAIL ) );
					}
					break;
				case alt:
					cTx.zeigeNeuesBild( 6 );
					break;
				case mail:
					cTx.zeigeNeuesBild( 6, new Integer( MeineDatenBild.LOGIN_MAIL ) );
					break;
				default:
					break;
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void aktualisierenFkt(){
		try{
			initMaskeUpdate( 0, "" );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Shows program name and version. When a catalog is loaded it adds the library's name, catalog
	 * title and date, the addition date if there is one, and the counts of works and names.
	 */
	public void aktuellesFkt(){
		try{
			if( cTx.getAnzLibs() > 0 ){
				int lAnzWerk = Werk.getAnzWerk();
				int lAnzNamen = Name2Werk.getAnzNamen();
				String lNachtragText = null;
				if( cTx.getAktLib().getLibNachtragDatum() == null ){
					lNachtragText = "";
				}
				else{
					lNachtragText = "\nNachtrag bis: " + Bst.getDatumStr( cTx.getAktLib().getLibNachtragDatum() );
				}
				meldung( Bst.appliName + " Version " + Bst.appliVersion + "\n" +
					cTx.getAktLib().getLibName() + "\n" + cTx.getAktLib().getLibKatalogTitel() +
					" Datum " + Bst.getDatumStr( cTx.getAktLib().getLibKatalogDatum()  ) +
					lNachtragText +
					"\nAnzahl Titel: " + lAnzWerk +
					"\nAnzahl Namen: " + lAnzNamen );
			}
			else{
				meldung( Bst.appliName + " Version " + Bst.appliVersion );
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void downloadInfoFkt(){
		try{
			// Reports the background download's progress text and work, which downloadEinzelnBG
			// keeps up to date while it runs.
			if( cTx.istDownloadBGAktiv() ){
				meldung( cTx.getDownloadStatusText() + "\n" + cTx.getDownloadStatusWerk() );
			}
			else{
				meldung( "Derzeit läuft kein Download" );
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/** Katalogdateien laden
	 *
	 */
	public void katalogLadenFkt(){
		// Loads a catalog zip from the local catalog directory into the database. With several
		// candidates the user picks one, a single candidate is taken directly, and none stops with
		// a message. After loading, the library list is re-read and the menu is shown.
		try{
			File lKatalogDir = new File( Bst.userDir, Bst.libVerzeichnis);
			if( !lKatalogDir.exists() ){
				meldung( "Katalog kann nicht geladen werden, Verzeichnis existiert nicht: " + lKatalogDir.getPath() );
				return;
			}
			ArrayList lLibListe = getKatLadeListe( lKatalogDir );
			Lib lLib = null;
			if( lLibListe.size() == 0 ){
				meldung( "Es steht kein Katalog zu Laden bereit" );
				return;
			}
			else if( lLibListe.size() != 1 ){
				String lStrArray[] = new String[ lLibListe.size() ];
				for( int i = 0; i < lLibListe.size(); i++){
					lLib = (Lib) lLibListe.get( i );
					lStrArray[i] = lLib.getLibKurzID() + " - " + lLib.getLibName();
				}
				String lHinweis = "Welcher Katalog soll geladen werden?";
				int lAuswahlArray[] = cTx.zeigeAuswahl( lHinweis, lStrArray );
				// zeigeAuswahl may return null, an empty array or -1 for no choice. Otherwise only
				// the first chosen entry is loaded.
				if( lAuswahlArray == null || lAuswahlArray.length < 1 || lAuswahlArray[0] == -1 ){
					meldung( cTx.gS( "yKeineAuswahl" ) );
					return;
				}
				lLib = (Lib) lLibListe.get( lAuswahlArray[0] );
			}
			else{
				lLib = (Lib) lLibListe.get( 0 );
			}
			String lZipFileName = "renvotor_" + lLib.getLibKurzID() + ".zip";
			File lZipFile = new File( lKatalogDir, lZipFileName );
			String lMsg = "Lade Katalog von\n" + lZipFile.getAbsolutePath();
			int ret = frage( lMsg, "Katalog laden" );
			if( ret != SWT.YES ){
				return;
			}
			// Remembered before loading, so the re-read after the load can be given the previously
			// current library.
			Lib lAltLib = cTx.getAktLib();
			String lKatalogZipDir = "renvotor_" + lLib.getLibKurzID() + "/";
			cTx.setKatalogZumLaden( "renvotor_", lZipFile, lLib );
			katalogLadenStart( lKatalogZipDir, lLib );
			meldung( "Katalog geladen: " + lLib.getLibKurzID() );
			cTx.leseAlleLibs( lAltLib.getLibKurzID() );
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * @return nicht geladene Kataloge, deren Zip-Datei im Verzeichnis liegt
	 */
	private ArrayList getKatLadeListe( File pKatalogDir ) throws Exception{
		// Starts from every library the database lists as not loaded and keeps only those whose
		// renvotor_<KurzID>.zip exists in pKatalogDir.
		ArrayList lLibListe = Lib.leseAlleNichtGeladenenLibs();
		cTx.log( 5, "Nicht geladene Kataloge: " + lLibListe.size() );
		Lib lLib = null;
		// The loop runs backwards, so remove(i) only shifts entries that have already been
		// checked. With [A, B, C], removing C at index 2 leaves A and B at their indexes.
		for( int i = lLibListe.size() - 1; i >= 0; i-- ){
			lLib = (Lib) lLibListe.get( i );
			String lZipFileName = "renvotor_" + lLib.getLibKurzID() + ".zip";
			cTx.log( 5, "Nicht geladene: " + lZipFileName );
			File lZipFile = new File( pKatalogDir, lZipFileName );
			cTx.log( 5, "Zip: " + lZipFile.getPath() );
			if( !lZipFile.exists() ){
				cTx.log( 3, "Existiert Nicht: " + lZipFileName );
				lLibListe.remove( i );
			}
		}
		return lLibListe;
	}

	/**
	 * Loads one catalog in a worker thread: it creates the library's load tables, reads
	 * katalog_<KurzID>.xml from pKatalogZipDir, stores the zip's file date as the library's
	 * catalog date and commits.
	 */
	private void katalogLadenStart( final String pKatalogZipDir, final Lib pLib ) throws Exception{
		Runnable lLongJob = new Runnable(){
			public void run(){
				Thread lThread = new Thread( new Runnable(){
				    public void run(){
						try{
							RenvotorDB.createLadeTabellen( pLib.getLibKurzID() );
							cTx.leseXML( pKatalogZipDir, "katalog_" + pLib.getLibKurzID() + ".xml"  );
							Bst.log( 3, "Katalog geladen " + pKatalogZipDir );
							// File für Datum
							String lZipFileName = "renvotor_" + pLib.getLibKurzID() + ".zip";
							File lKatalogDir = new File( Bst.userDir, Bst.libVerzeichnis);

							File lZipFile = new File( lKatalogDir, lZipFileName );

							// The zip's modification time becomes the stored catalog date.
							// katalogVomNetzLadenStart sets that time to the server's
							// Last-Modified, so getKatalogURL later compares like with like.
							java.sql.Date lKatalogDate = new java.sql.Date( lZipFile.lastModified() );
							pLib.setLibKatalogURLDatum( lKatalogDate );
							pLib.speichernDB();
							RenvotorDB.commit();
							// Makes the next createBild10Schalter run its first-start checks
							// again.
							cTx.setErstmals( true );
						}
						catch( Exception e ){
							Bst.abbruch( "", e );
						}
						catch( Throwable t ){
							Bst.abbruch( "", t );
						}
						cTx.warteDone();
						cTx.display.wake();
				    }
				} );
				lThread.start();
			}
		};
		cTx.zeigeWarteBild( "Katalogdaten werden geladen für " + pLib.getLibKurzID() + " - bitte Geduld" );
		BusyIndicator.showWhile( cTx.display , lLongJob );
		cTx.disposeWarteBild();
	}

	/**
	 * Downloads the current library's catalog zip from its URL when the server has a newer one,
	 * after checking that the catalog directory and file can be written and after the user
	 * confirms. The zip is only stored here: the library list is re-read and the menu shown, so
	 * the later first-start check offers to load it.
	 */
	public void katalogVomNetzLadenFkt(){
		try{
			Lib lLib = cTx.getAktLib();
			URLConnection lUrlConn = getKatalogURL( lLib );
			if( lUrlConn == null ){
				meldung( "Es ist kein neuer Katalog verfügbar" );
				return;
			}
			File lKatalogDir = new File( Bst.userDir, Bst.libVerzeichnis);
			if( !lKatalogDir.exists() ){
				// mkdir creates only the last directory level. If the directory still does not
				// exist afterwards, the method gives up.
				lKatalogDir.mkdir();
				if( !lKatalogDir.exists() ){
					meldung( "Katalog kann nicht geladen werden, Verzeichnis existiert nicht: " + lKatalogDir.getPath() );
					return;
				}
			}
			String lZipFileName = "renvotor_" + lLib.getLibKurzID() + ".zip";
			File lZipFile = new File( lKatalogDir, lZipFileName );
			if( lZipFile.exists() ){
				// An existing zip must be writable because the download overwrites it. For a new
				// file the parent directory must be writable instead.
				if( !lZipFile.canWrite() ){
					meldung( "Die Katalogdatei kann nicht erstellt werden" );
					return;
				}
			}
			else{
				if( !lZipFile.getParentFile().canWrite() ){
					meldung( "Verzeichnis ist nicht beschreibbar: " + lZipFile.getParent() );
					return;
				}
			}

			// Uses the same Last-Modified value that getKatalogURL compared, so the date shown is
			// the one that made the catalog count as newer.
			java.sql.Date lNeuDate = new java.sql.Date( lUrlConn.getLastModified() );
			String lMsg = "Es ist ein Katalog vom " + Bst.getDatumStr( lNeuDate ) + " verfügbar.\n";
			int ret = frage( lMsg + "Soll dieser Katalog vom Internet geladen werden?", "Katalog laden" );
			if( ret != SWT.YES ){
				return;
			}

			katalogVomNetzLadenStart( lUrlConn, lZipFile, lLib );
			meldung( "Katalog geladen: " + lLib.getLibKurzID() );
			cTx.leseAlleLibs( lLib.getLibKurzID() );
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/** Bei gültiger Internetverbindung wird hier eine contentType.equals "application/zip" verlangt und
	 *  zugleich geprüft, ob eine neue Datei geladen werden kann, d.h. zurzeit vorhandene Datei älter ist
	 *
	 * @param pLib
	 * @return UrlConnection, wenn Katalog geladen werden kann, sonst null
	 * @throws Exception
	 */
	private URLConnection getKatalogURL( final Lib pLib ) throws Exception{
		// Any failure in building the URL or opening the connection is swallowed and leaves the
		// connection null, which the caller reports as "no new catalog".
		URLConnection lUrlConn = null;
		String lURLString = pLib.getLibKatalogURL();
		Bst.log( 3, "URL: " + lURLString );
		try{
			URL lUrl = new URL( lURLString );
			lUrlConn = lUrl.openConnection();
		}
		catch( Exception e ){}
		if( lUrlConn == null ){
			Bst.log( 3, "Keine Internetverbindung / Falscher URL: " + lURLString );
			return null;
		}
		final String lZIPTyp = "application/zip";
		// Requesting the content type makes the connection contact the server. A null type is
		// treated like an unreachable address.
		String lTyp = lUrlConn.getContentType();
		if( lTyp == null ){
			Bst.log( 3, "Keine Internetverbindung / Falscher URL: " + lURLString );
			return null;
		}
		// The type is lower-cased and then must equal "application/zip" exactly.
		if( !lZIPTyp.equals( lTyp.toLowerCase() ) ){
			Bst.log( 3, "Falscher Content-Typ: " + lUrlConn.getContentType() + "\nkeine Zip-Datei zum Download" );
			return null;
		}
		// Datum überprüfen, wenn kein neuerer Katalog, return null
		java.sql.Date lLastKatalogDate = pLib.getLibKatalogURLDatum();
		java.sql.Date lNeuDate =  new java.sql.Date( lUrlConn.getLastModified() );
		// A missing stored date always counts as newer. Otherwise the server date must be strictly
		// later: a stored date of 1 March and a server date of 5 March return the connection,
		// equal dates return null.
		if( lLastKatalogDate == null || lLastKatalogDate.before( lNeuDate ) ){
			Bst.log( 3, "Neuer Katalog Datum: " + Bst.getDatumZeitStr(  lLastKatalogDate ) + " / " + Bst.getDatumZeitStr( lNeuDate )  );
			return lUrlConn;
		}
		return null;
	}

	/**
	 * Copies the catalog from its URL into pZipFile in a worker thread, then gives the file the
	 * server's Last-Modified time. On an exception the partly written zip is deleted.
	 */
	private void katalogVomNetzLadenStart( final URLConnection pUrlConn, final File pZipFile, final Lib pLib ) throws Exception{
		Runnable lLongJob = new Runnable(){
			public void run(){
				Thread lThread = new Thread( new Runnable(){
				    public void run(){
						// Opens a fresh stream on the connection's URL. Try-with-resources closes
						// both streams even when copying fails.
						try( InputStream lIs = pUrlConn.getURL().openStream();
							FileOutputStream lFos = new FileOutputStream( pZipFile ) ){
							int lOneChar;
							// Copies one byte per call until read returns -1 at the end of the
							// stream.
							while( ( lOneChar = lIs.read() ) != -1 ){
								lFos.write( lOneChar );
							}
							// The streams are closed before the file date is set, so the date
							// applies to the finished file. The second close by try-with-resources
							// has no further effect.
							lIs.close();
							lFos.close();
							pZipFile.setLastModified(pUrlConn.getLastModified() );	// das Datum der Original-Datei übernehmen
						}
						catch( Exception e ){
							pZipFile.delete();	// keine halbe Zip-Datei im Katalogordner lassen
							Bst.abbruch( "", e );
						}
						catch( Throwable t ){
							Bst.abbruch( "", t );
						}
						cTx.warteDone();
						cTx.display.wake();
				    }
				} );
				lThread.start();
			}
		};
		cTx.zeigeWarteBild( "Katalogdaten werden vom Internet geladen - bitte Geduld"  );
		BusyIndicator.showWhile( cTx.display , lLongJob );
		cTx.disposeWarteBild();
	}

	/**
	 * @return true, wenn Hinweis gegeben werden soll
	 */
	private boolean neueWerkeHinweis() throws Exception {
		// Returns true when the current catalog is loaded and its last addition date, or the
		// catalog date if there has been no addition, lies more than 30 days before now. With a
		// last addition 45 days ago the hint is shown, with 10 days it is not.
		final boolean HINWEIS_ZEIGEN = true;
		Lib lLib = cTx.getAktLib();
		if( lLib.istGeladen() ){
			Date lDatumVon = lLib.getLibNachtragDatum();
			if( lDatumVon == null ){
				lDatumVon = lLib.getLibKatalogDatum();	// noch kein Nachtrag: neue Werke seit dem Katalog
			}
			GregorianCalendar lCal = new GregorianCalendar();
			lCal.add( Calendar.DATE, -30 );
			Date lVorEinemMonat = new Date( lCal.getTimeInMillis() );
			if( lVorEinemMonat.after( lDatumVon ) ){
				return HINWEIS_ZEIGEN;
			}
		}
		return false;
	}

	/**
	 * Imports works that are new since the last addition, or since the catalog date if there has
	 * been none, up to yesterday. If that start date is later than yesterday, for example today,
	 * the catalog counts as current.
	 */
	public void neueWerkeLadenFkt(){
		try{
			Lib lLib = cTx.getAktLib();
			Date lDatumVon = lLib.getLibNachtragDatum();
			if( lDatumVon == null ){
				lDatumVon = lLib.getLibKatalogDatum();	// noch kein Nachtrag: neue Werke seit dem Katalog
			}
			GregorianCalendar lCal = new GregorianCalendar();
			lCal.add( Calendar.DATE, -1 );
			Date lGestern = new Date( lCal.getTimeInMillis() );
			if( lGestern.before( lDatumVon ) ){
				meldung( "Der Katalog ist aktuell." );
				return;
			}
			String lMsg = "Sollen für den Katalog " + lLib.getLibKurzID() +
				" neue Werke eingespielt werden?" +
				"\nvon: " + Bst.getDatumStr( lDatumVon ) +
				" bis: " +  Bst.getDatumStr( lGestern );

			int ret = frage( lMsg, "Neue Werke laden" );
			if( ret != SWT.YES ){
				return;
				}

			Bst.aktSC = new SuchContext( cTx.getAktTypWerkNr(), 1 );
			// The context asks the server for families from the highest local family number plus
			// one. With a local maximum of 500 the request starts at 501.
			int lMinFamNr = Familie.getMaxFamNr();
			lMinFamNr++;	// höchste FamNr + 1
			Bst.aktSC.setFamNr( lMinFamNr );	// alle Familien ab dieser FamNr nachtragen
			Bst.aktSC.setNachtragDatumVon( lDatumVon );
			Bst.aktSC.setNachtragDatumBis( lGestern );
			neueWerkeLadenStart( lLib, Bst.aktSC );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/** Neue Werke in die Datenbank einspielen.
	 * Dies wird im Hintergrund durchgeführt, dabei wird ein Wartebild eingeblendet.
	 *
	 * @param pSC
	 */
	private void neueWerkeLadenStart( final Lib pLib, final SuchContext pSC ) throws Exception{
		// Worker part of the import. It loads the category and font-type maps with their next free
		// numbers, pages through new families and inserts the missing ones, then pages through new
		// works of the context's type and inserts each missing work with its names. Finally it
		// stores the addition dates in the library and commits. Errors become the context's error
		// text.
		Runnable lLongJob = new Runnable(){
			public void run(){
				Thread lThread = new Thread( new Runnable(){
				    public void run(){
				    	pSC.setFehlermeldung( null );
						try{
							// Systematik-Maps erzeugen
							TreeMap lSystematikMaps[] = Systematik.leseMaps();
							// These shared fields must be set before any nachtragNeuesWerk...
							// call, because insertKategorie and insertSchriftart read them.
							systematikMap = lSystematikMaps[1];
							aktSystematikNr = Systematik.getMaxSystematikNr();
							aktSystematikNr++;
							// Schriftart-Maps erzeugen
							TreeMap lSchriftartMaps[] = Schriftart.leseMaps();
							schriftartMap = lSchriftartMaps[1];
							aktSchriftartNr = Schriftart.getMaxSchriftartNr();
							aktSchriftartNr++;
							// Familien übernehmen
							int lSeiteNr = 1;
							anzNeueFamilien = 0;
							while( true ){
								pSC.result = Bst.restClient.sucheFamilie( pSC, lSeiteNr );
								// Zero pages means no results. Otherwise the loop stops after the
								// page whose number equals the page count, so a result with 3
								// pages reads pages 1, 2 and 3.
								if( pSC.result.getAnzSeiten() == 0 ){
									break;
								}
								ArrayList lTL = (( RenvotorResultFamilieXML )pSC.result).getTrefferliste();
								// Treffer abarbeiten
								for( int i = 0; i < lTL.size(); i++ ){
									RenvotorFamilieXML lTF = (RenvotorFamilieXML) lTL.get( i );
									int lFamNr = (int) lTF.getFamNr();

									Familie lFam = Familie.leseFamilie( lFamNr );
									// Families already known locally are left unchanged. Only
									// missing ones are created, each with the server's number and
									// title.
									if( lFam == null ){	// nicht vorhanden, anlegen
										lFam = new Familie();
										lFam.setFamNr( lFamNr );
										lFam.setFamTitel( lTF.getTitel() );
										lFam.speichernDB();
										anzNeueFamilien++;
									}
								}
								if( pSC.result.getAnzSeiten() == lSeiteNr ){
									break;
								}
								lSeiteNr++;
							}
							// neue Werke vom Server lesen
							lSeiteNr = 1;
							anzNeueWerke = 0;
							while( true ){
								pSC.result = Bst.restClient.sucheNachtrag( pSC, lSeiteNr );
								if( pSC.result.getAnzSeiten() == 0 ){
									break;
								}
								ArrayList lTL = null;
								// The result class depends on the work type, so the hit list is
								// taken through the matching cast.
								switch( pSC.getTypWerkNr() ) {
									case 1:
										lTL = ( ( RenvotorResultDaisyXML )pSC.result ).getTrefferliste();
										break;
									case 2:
										lTL = ( ( RenvotorResultBrailleXML )pSC.result ).getTrefferliste();
										break;
									case 3:
										lTL = ( ( RenvotorResultFilmXML )pSC.result ).getTrefferliste();
										break;
									default:
										break;
								}
								Werk lWerk = null;
								// Treffer abarbeiten
								for( int i = 0; i < lTL.size(); i++ ){
									switch( pSC.getTypWerkNr() ) {	// nicht vorhandene Werke je Werktyp anlegen
										case 1:
											RenvotorWerkDaisyXML lTD = (RenvotorWerkDaisyXML) lTL.get( i );
											int lKatalogNr = (int) lTD.getKatalogNr();
											// A work whose catalog number already exists is
											// skipped without any update. Only new works get a
											// Werk row and name rows and are counted.
											lWerk = Werk.leseWerk( lKatalogNr );
											if( lWerk == null ){	// nicht vorhanden, anlegen
												Bst.log( 5, "Neu-D: " + lKatalogNr );
												lWerk = nachtragNeuesWerkDaisy( lTD );
												RenvotorNameFunktionXML[] lNamenFunktion = lTD.getNamenFunktion();
												nachtragNeueNamen( lKatalogNr, lNamenFunktion );
												anzNeueWerke++;
												}
											break;
										case 2:
											RenvotorWerkBrailleXML lTB = (RenvotorWerkBrailleXML) lTL.get( i );
											lKatalogNr = (int) lTB.getKatalogNr();
											lWerk = Werk.leseWerk( lKatalogNr );
											if( lWerk == null ){	// nicht vorhanden, anlegen
												Bst.log( 5, "Neu-B: " + lKatalogNr );
												lWerk = nachtragNeuesWerkBraille( lTB );
												RenvotorNameFunktionXML[] lNamenFunktion = lTB.getNamenFunktion();
												nachtragNeueNamen( lKatalogNr, lNamenFunktion );
												anzNeueWerke++;
												}
											break;
										case 3:
											RenvotorWerkFilmXML lTF = (RenvotorWerkFilmXML) lTL.get( i );
											lKatalogNr = (int) lTF.getKatalogNr();
											lWerk = Werk.leseWerk( lKatalogNr );
											if( lWerk == null ){	// nicht vorhanden, anlegen
												Bst.log( 5, "Neu-F: " + lKatalogNr);
												lWerk = nachtragNeuesWerkFilm( lTF );
												RenvotorNameFunktionXML[] lNamenFunktion = lTF.getNamenFunktion();
												nachtragNeueNamen( lKatalogNr, lNamenFunktion );
												anzNeueWerke++;
												}
											break;
										default:
											break;
									}
								}
								if( pSC.result.getAnzSeiten() == lSeiteNr ){
									break;
								}
								lSeiteNr++;
							}
							// Letztes Download-Datum im Katalog einspeichern
							pLib.setLibLetzterNachtragDatumVon( pSC.getNachtragDatumVon() );
							pLib.setLibNachtragDatum( pSC.getNachtragDatumBis() );
							pLib.speichernDB();
							RenvotorDB.commit();
						}
						catch( ClientHandlerException cex ){
							pSC.setFehlermeldung( cex.getMessage() );
						}
						catch( Exception e ){
							pSC.setFehlermeldung( e.getMessage() );
						}
						catch( Throwable t ){
							Bst.abbruch( "", t );
						}
						cTx.warteDone();
						cTx.display.wake();
				    }
				} );
				lThread.start();
			}
		};
		cTx.zeigeWarteBild( Bst.appliName + " übernimmt neue Werke" );
		BusyIndicator.showWhile( cTx.display , lLongJob );
		cTx.disposeWarteBild();
		// On error the user sees the message and the screen is rebuilt, and no summary is shown.
		if( pSC.getFehlermeldung() != null ){
			meldung( "Fehler: " + pSC.getFehlermeldung() );
			initMaskeUpdate( 0, "" );
			return;
		}
        meldung( "Neue Werke wurden eingespielt\n" +
                anzNeueFamilien + " neue Familien und\n" +
                anzNeueWerke + " neue Werke wurden übernommen." );
        // When works were added they are shown at once through the addition search, which uses the
        // addition start date just stored.
        if( anzNeueWerke > 0 ){
        	zeigeWerkeLetzterNachtragFkt();	// neue Werke gleich anzeigen
        }
        else{
        	initMaskeUpdate( 0, "" );
        }
	}

	/** Nachtrag Namen-lesen
	 * @param pNamenFunktion
	 */
	public void nachtragNeueNamen( int pKatalogNr, RenvotorNameFunktionXML[] pNamenFunktion ) throws Exception {
		// Stores one Name2Werk row per entry, linked to pKatalogNr and numbered with the entry's
		// running number. An empty array stores nothing. There is no commit here.
		for( int i = 0; i < pNamenFunktion.length; i++ ){
			RenvotorNameFunktionXML lN2WXml = pNamenFunktion[ i ];
			Name2Werk lN2W = new Name2Werk();
			lN2W.setKatalogNr( pKatalogNr );
			lN2W.setFolgeNr( lN2WXml.getLfdNr() );
			lN2W.setName( lN2WXml.getName() );
			lN2W.setFunktion( lN2WXml.getFunktion() );
			lN2W.speichernDB();
			}
	}

	/**  Nachtragen neuen Daisy-Titel (nach lKatNr nicht vorhanden)
	 *
	 * @param pTD
	 */
	public Werk nachtragNeuesWerkDaisy( RenvotorWerkDaisyXML pTD ) throws Exception{
		// Builds and saves a Werk from a Daisy record. The category is stored as a number from
		// insertKategorie, which may shorten the name, while setSystematikName keeps the full
		// name.
		int lKatalogNr = (int) pTD.getKatalogNr();
		Werk lWerk = new Werk();
   		lWerk.setKatalogNr( lKatalogNr );
		lWerk.setFamNr( (int) pTD.getFamNr() );
		lWerk.setFamFolgeNr( pTD.getFamFolgeNr() );
		lWerk.setSortierTitel( pTD.getSortierTitel() );
		String s = pTD.getTitel();
		// Titles longer than 399 characters are cut to their first 400. A 450-character title
		// keeps 400, and a 400-character one stays whole.
		if( s.length() > 399 ){
			lWerk.setTitel( s.substring( 0, 400 )  );
		}
		else{
			lWerk.setTitel( s );
		}
		lWerk.setVerlag( pTD.getVerlag() );
		lWerk.setOrtErsch( pTD.getOrtErsch() );
		lWerk.setJahrErsch( pTD.getJahrErsch() );
		lWerk.setSeitenzahl( pTD.getSeitenzahl() + "" );
		lWerk.setAnnotation( pTD.getAnnotation() );
		s = pTD.getSystematikName();
		int lSystematikNr = insertKategorie( s );
		lWerk.setSystematikNr( lSystematikNr );
		lWerk.setSystematikName( s );
		lWerk.setIsbnNr( pTD.getIsbnNr() );
		lWerk.setProduktionsOrt( pTD.getProduktionsort() );
		lWerk.setInstKurz( pTD.getInstKurz() );
		// Ausleihbar seit: nur Jahr (4 Stellen) wird zum 01.01. ergänzt
		s = pTD.getAusleihbarSeit();
		String lDatum = null;
		// A four-character value is taken as a year and becomes 1 January: "2015" becomes
		// "01.01.2015". Any other value is parsed as it is with Bst.df_ttmmjjjj.
		if( s.length() == 4 ){
			lDatum = "01.01." + s;
		}
		else{
			lDatum = s;
		}
		java.util.Date lJavaDate = Bst.df_ttmmjjjj.parse( lDatum );
		java.sql.Date lSQLDate = null;
		if( lJavaDate != null ){
			lSQLDate = new java.sql.Date( lJavaDate.getTime() );
		}
		lWerk.setAusleihbarSeit( lSQLDate );
		s = pTD.getAufsprachedatum();
		// The recording date is parsed only when it is longer than 8 characters. Otherwise the
		// work's recording date is left unset.
		if( s != null && s.length() > 8 ){
			lJavaDate = Bst.df_ttmmjjjj.parse( s );
			lSQLDate = null;
			if( lJavaDate != null ){
				lSQLDate = new java.sql.Date( lJavaDate.getTime() );
			}
			lWerk.setAufspracheDatum( lSQLDate );
		}
		lWerk.setSprecher( pTD.getSprecher() );
		lWerk.setSpielzeit( pTD.getSpielzeit() );

		lWerk.speichernDB();
		return lWerk;
	}

	/** Nachtragen neuen Braille-Titel, wenn nicht vorhanden
	 *
	 * @param pTB
	 * @return
	 * @throws Exception
	 */
	public Werk nachtragNeuesWerkBraille( RenvotorWerkBrailleXML pTB ) throws Exception{
		// Same construction as for Daisy works. It adds the print place as production place, the
		// print year, the number of volumes and a font type whose number comes from
		// insertSchriftart.
		int lKatalogNr = (int) pTB.getKatalogNr();
		Werk lWerk = new Werk();
		lWerk.setKatalogNr( lKatalogNr );
		lWerk.setFamNr( (int) pTB.getFamNr() );
		lWerk.setFamFolgeNr( pTB.getFamFolgeNr() );
		lWerk.setSortierTitel( pTB.getSortierTitel() );
		String s = pTB.getTitel();
		if( s.length() > 399 ){
			lWerk.setTitel( s.substring( 0, 400 )  );
		}
		else{
			lWerk.setTitel( s );
		}
		lWerk.setVerlag( pTB.getVerlag() );
		lWerk.setOrtErsch( pTB.getOrtErsch() );
		lWerk.setJahrErsch( pTB.getJahrErsch() );
		lWerk.setSeitenzahl( pTB.getSeitenzahl() + "" );
		lWerk.setAnnotation( pTB.getAnnotation() );
		s = pTB.getSystematikName();
		int lSystematikNr = insertKategorie( s );
		lWerk.setSystematikNr( lSystematikNr );
		lWerk.setSystematikName( s );
		lWerk.setIsbnNr( pTB.getIsbnNr() );
		s = pTB.getAusleihbarSeit();
		String lDatum = null;
		if( s.length() == 4 ){
			lDatum = "01.01." + s;
		}
		else{
			lDatum = s;
		}
		java.util.Date lJavaDate = Bst.df_ttmmjjjj.parse( lDatum );
		java.sql.Date lSQLDate = null;
		if( lJavaDate != null ){
			lSQLDate = new java.sql.Date( lJavaDate.getTime() );
		}
		lWerk.setAusleihbarSeit( lSQLDate );
		lWerk.setProduktionsOrt( pTB.getDruckort() );
		lWerk.setDruckJahr( pTB.getDruckjahr() );
		// Schriftart
		s = pTB.getSchriftart();
		lWerk.setSchriftartName( s );
		int lSchriftartNr = insertSchriftart( s );
		lWerk.setSchriftartNr( lSchriftartNr );
		lWerk.setAnzBand( pTB.getAnzBaende() );
		lWerk.speichernDB();
		return lWerk;
	}

	/**
	 *
	 * @param pTF
	 * @return
	 * @throws Exception
	 */
	public Werk nachtragNeuesWerkFilm( RenvotorWerkFilmXML pTF ) throws Exception{
		// Same construction as for Daisy works, with film fields (running time, original title,
		// first broadcast year, age rating number and film code) and without publisher or page
		// data.
		int lKatalogNr = (int) pTF.getKatalogNr();
		Werk lWerk = new Werk();
		lWerk.setKatalogNr( lKatalogNr );
		lWerk.setFamNr( (int) pTF.getFamNr() );
		lWerk.setFamFolgeNr( pTF.getFamFolgeNr() );
		lWerk.setSortierTitel( pTF.getSortierTitel() );
		String s = pTF.getTitel();
		if( s.length() > 399 ){
			lWerk.setTitel( s.substring( 0, 400 ) );
			}
		else{
			lWerk.setTitel( s );
			}
		lWerk.setAnnotation( pTF.getAnnotation() );
		s = pTF.getSystematikName();
		int lSystematikNr = insertKategorie( s );
		lWerk.setSystematikNr( lSystematikNr );
		lWerk.setSystematikName( s );
		lWerk.setInstKurz( pTF.getInstKurz() );
		// Ausleihbar seit: nur Jahr (4 Stellen) wird zum 01.01. ergänzt
		s = pTF.getAusleihbarSeit();
		String lDatum = null;
		if( s.length() == 4 ){
			lDatum = "01.01." + s;
			}
		else{
			lDatum = s;
			}
		java.util.Date lJavaDate = Bst.df_ttmmjjjj.parse( lDatum );
		java.sql.Date lSQLDate = null;
		if( lJavaDate != null ){
			lSQLDate = new java.sql.Date( lJavaDate.getTime() );
		}
		lWerk.setAusleihbarSeit( lSQLDate );
		lWerk.setSpielzeit( pTF.getSpielzeit() );
		lWerk.setOriginalTitel( pTF.getOriginaltitel() );
		lWerk.setErstsendejahr( pTF.getErstsendejahr() );
		lWerk.setFskNr( pTF.getFskNr() );
		lWerk.setFilmCode( pTF.getFilmCode() );
		lWerk.speichernDB();
		return lWerk;
	}

	/**
	 * @param String pSystematikName	Systematikkategorie
	 * @return int SystematikNr
	 * @throws Exception
	 */
    private int insertKategorie( String pSystematikName ) throws Exception{
        // Returns the number of a category name, shortened to its first lMaxStufen slash-separated
        // levels, and creates the category with the next free number when the shortened name is
        // new. It requires systematikMap and aktSystematikNr from neueWerkeLadenStart.
        String lSystematikName = pSystematikName;
        int lPos = 0;
        int lAnz = 0;
        int lMaxStufen = 3;	// Anzahl übernommener Systematik-Stufen
        if( "dzb".equalsIgnoreCase( cTx.getAktLib().getLibKurzName() ) ){
        	lMaxStufen = 3;
        }
        // Counts slashes from the left. At the third one the name is cut just before it:
        // "A/B/C/D/E" becomes "A/B/C". A name with fewer than three slashes, such as "A/B/C", is
        // kept whole.
        while( true ){		// die ersten MaxStufen
            int lSlashPos = pSystematikName.indexOf( "/", lPos );
            if( lSlashPos == -1 ){
                break;
            }
            lPos = lSlashPos + 1;
            lAnz++;
            if( lAnz==lMaxStufen ){
                lSystematikName = pSystematikName.substring( 0, lPos-1 );
                break;
            }
        }
        Integer lSystematikNr = (Integer) systematikMap.get( lSystematikName );
        if( lSystematikNr == null ){	// nicht vorhanden, neu anlegen
            Systematik lSys = new Systematik();
            // The post-increment leaves aktSystematikNr at the following free number for the next
            // new category.
            lSys.setSystematikNr( aktSystematikNr++ );
            lSys.setSystematikName( lSystematikName );
            lSys.speichernDB();
            lSystematikNr = new Integer( lSys.getSystematikNr() );
            // Each new category is committed at once and cached in the map, so a second work with
            // the same name within this import reuses the number.
            RenvotorDB.commit();
            // Eintrag in Map
            systematikMap.put( lSystematikName, lSystematikNr );
        }
        return lSystematikNr.intValue();
    }

	/**
	 * @param String pSchriftartName	Schriftart
	 * @return int SchriftartNr
	 * @throws Exception
	 */
    private int insertSchriftart( String pSchriftartName ) throws Exception{
        // Like insertKategorie but without shortening: the exact name is looked up, and a new font
        // type is created, committed and cached under the next number.
        Integer lSchriftartNr = (Integer) schriftartMap.get( pSchriftartName );
        if( lSchriftartNr == null ){	// nicht vorhanden, neu anlegen
            Schriftart lSchrift = new Schriftart();
            lSchrift.setSchriftartNr( aktSchriftartNr++ );
            lSchrift.setSchriftartName( pSchriftartName );
            lSchrift.speichernDB();
            lSchriftartNr = new Integer( lSchrift.getSchriftartNr() );
            RenvotorDB.commit();
            // Eintrag in Map
            schriftartMap.put( pSchriftartName, lSchriftartNr );
        }
        return lSchriftartNr.intValue();
    }

	/** Katalogdateien entladen
	 *
	 */
	public void katalogEntladenFkt(){
		// Lets the user pick one loaded catalog, warns that personal notes for it are deleted,
		// unloads it in a worker thread, re-reads the library list and returns to the menu.
		try{
			Lib lLib = null;
			ArrayList lLibListe = Lib.leseAlleGeladenenLibs();

			{
				String lStrArray[] = new String[ lLibListe.size() ];
				for( int i = 0; i < lLibListe.size(); i++){
					lLib = (Lib) lLibListe.get( i );
					lStrArray[i] = lLib.getLibKurzID() + " - " + lLib.getLibName();
					}
				String lHinweis = "Welcher Katalog soll entladen werden?";
				int lAuswahlArray[] = cTx.zeigeAuswahl( lHinweis, lStrArray );
				// No choice, an empty answer or -1 ends without changes.
				if( lAuswahlArray == null || lAuswahlArray.length < 1 || lAuswahlArray[0] == -1 ){
					meldung( cTx.gS( "yKeineAuswahl" ) );
					return;
				}
				lLib = (Lib) lLibListe.get( lAuswahlArray[0] );
			}
			String lMsg = "Soll der Katalog " + lLib.getLibKurzID() + " wirklich entladen werden?" +
				"\nAchtung: Persönliche Notizen für diesen Katalog werden beim Entladen gelöscht." +
				"\nExportieren Sie die persönlichen Notizen, wenn Sie diese noch benötigen.";
			int ret = frage( lMsg, "Katalog entladen" );
			if( ret != SWT.YES ){
				return;
			}
			katalogEntladenStart( lLib );
			meldung( "Katalog entladen: " + lLib.getLibKurzID() );
			cTx.leseAlleLibs( lLib.getLibKurzID() );
			cTx.zeigeNeuesBild( bildMenu );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Drops the library's load tables, marks it as not loaded, saves it and commits.
	 */
	private void katalogEntladenStart( final Lib pLib ) throws Exception{
		Runnable lLongJob = new Runnable(){
			public void run(){
				Thread lThread = new Thread( new Runnable(){
				    public void run(){
						try{
							RenvotorDB.dropLadeTabellen( pLib.getLibKurzID() );
							pLib.setGeladen(false);
							pLib.speichernDB();
							Bst.log( 3, "Katalog entladen " + pLib.getLibKurzID() );
							RenvotorDB.commit();
						}
						catch( Exception e ){
							Bst.abbruch( "", e );
						}
						catch( Throwable t ){
							Bst.abbruch( "", t );
						}
						cTx.warteDone();
						cTx.display.wake();
						}
					});
				lThread.start();
				}
			};
		cTx.zeigeWarteBild( "Katalogdaten werden entladen - bitte Geduld" );
		BusyIndicator.showWhile( cTx.display , lLongJob );
		cTx.disposeWarteBild();
	}

	/**
	 * Prepares a Daisy download of the selected order. A worker asks the server to lend it and
	 * stores the returned file list in the context. On the UI thread the tables are then
	 * refreshed, any local copy can be replaced after a question, and the transfer starts in the
	 * background. It is refused while a background download is running.
	 */
	public void downloadFkt(){
		try{
			if( cTx.istDownloadBGAktiv() ){
				meldung( "Diese Funktion ist derzeit nicht zulässig, Ein Download läuft" );
				return;
			}
			int lSel = bestellTable.getSelectionIndex();
			if( lSel == -1 ){
				meldung( cTx.gS( "yKeineAuswahl" ) );
				bestellTable.setFocus();
				return;
			}
			final ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( lSel );
			String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();
			// The folder suffix is "_" plus name, comma and title, passed through
			// cTx.replaceFileName.
			String lTempOrdnerZusatz = "_" + lName + ", " + lWerkTitel;
			lTempOrdnerZusatz = cTx.replaceFileName( lTempOrdnerZusatz );
			// A suffix longer than 90 characters keeps only its first 90, and trimming then drops
			// a space the cut may leave at the end.
			if( lTempOrdnerZusatz.length() > 90 ){
				lTempOrdnerZusatz = lTempOrdnerZusatz.substring( 0, 90 );
			}
			final String lOrdnerZusatz = lTempOrdnerZusatz.trim();

			Object lArgs[] = new Object[]{ lName, lWerkTitel };
			String lMsg = MessageFormat.format( cTx.gS( "ySollWerkDownload" ), lArgs );
			int lRes = frage( lMsg, cTx.gS( "dBestellung" ) );
			if( lRes != SWT.YES ){
				bestellTable.setFocus();
				return;
			}
			cTx.setDownloadStatusWerk( lName + " - " + lWerkTitel );
			// Final buffers let the worker thread hand texts back to the UI thread, which reads
			// them after the wait picture closes.
			final StringBuffer lMeldung = new StringBuffer();
			final StringBuffer lFehler1 = new StringBuffer();
			final StringBuffer lFehler2 = new StringBuffer();
			Runnable lLongJob = new Runnable(){
				public void run(){
					Thread lThread = new Thread( new Runnable(){
					    public void run(){
							try{
								cTx.log( 3, "Start Download: " + lBest.getKatalogNr() );
								Object lRet = Bst.restClient.downloadDaisyWerk( lBest.getTypWerkNr(), lBest.getProfLiNr(), lBest.getKatalogNr() );
								cTx.log( 3, "lRet: " + lRet );
								RenvotorResultDownloadXML lResult = null;
								RenvotorFehlerXML lRenvotorFehler = null;
								int lResultKatalogNr = 0;
								int lResultMB = 0;
								int lResultAnzDateien = 0;
								int lStatus = RenvotorRestClient.statusOK;
								// The REST call returns one of three kinds of result: a download
								// result (status OK, kept in the context for downloadEinzelnBG),
								// an error object carrying its own status, or a plain Integer
								// status.
								if( lRet instanceof RenvotorResultDownloadXML ){
									lResult = (RenvotorResultDownloadXML) lRet;
									cTx.setDownloadResult( lResult );
									lResultKatalogNr = lResult.getKatalogNr();
									lResultMB = lResult.getAnzMB();
									lResultAnzDateien = lResult.getAnzDateien();
								}
								else if( lRet instanceof RenvotorFehlerXML ){
									// Hole Fehlermeldung
									lRenvotorFehler = (RenvotorFehlerXML) lRet;
									lStatus = lRenvotorFehler.getStatusNr();
								}
								else{
 									lStatus = ((Integer) lRet ).intValue();
								}
								// Only a successful request refreshes the cached profile counts
								// and the order list, because the order has just become borrowed.
								if( lStatus == RenvotorRestClient.statusOK ){
									cTx.aktualisierenProfilListe( lBest.getTypWerkNr() );
									cTx.aktualisierenBestListe( lBest.getTypWerkNr(), lBest.getProfLiNr() );
								}
								else{
									// Status 400 gives a fixed message, and 408 also ends the
									// login. Any other failure shows the server's error text when
									// there is one, otherwise the bare status.
									switch( lStatus ){
										case RenvotorRestClient.status400:
											lFehler1.append( "Download ist nicht möglich - Status: " + lStatus );
											break;
										case RenvotorRestClient.status408:
											cTx.setAngemeldet( false );
											lFehler2.append( "Zeitablauf - bitte neu anmelden (login)" );
											break;
										default:
											if( lRenvotorFehler == null ){
												lFehler1.append( "Download ist nicht möglich - Status: " + lStatus );
												}
											else{
												lFehler1.append( lRenvotorFehler.getFehlertext() );
												}
											break;
									}
								}
								lMeldung.append( "download status: " + lStatus +
									" Nr: " + lResultKatalogNr +
									" / " + lResultAnzDateien + " Dateien " +
									" / " + lResultMB + " MB" );
							}
							catch( Exception e ){
								Bst.abbruch( "", e );
							}
							catch( Throwable t ){
								Bst.abbruch( "", t );
							}
							cTx.warteDone();
							cTx.display.wake();
					    }
					} );
					lThread.start();
				}
			};
			cTx.zeigeWarteBild( "Die Ausleihe / der Download wird vorbereitet - bitte Geduld" );
			BusyIndicator.showWhile( cTx.display , lLongJob );
			cTx.disposeWarteBild();
			// lFehler1 only reports. lFehler2 means the login has expired, so the screen is
			// rebuilt and shows the login buttons.
			if( lFehler1.length() > 0 ){
				meldung( lFehler1.toString() );
				return;
			}
			if( lFehler2.length() > 0 ){
				meldung( lFehler2.toString() );
				initMaskeUpdate( 0, "" );
				return;
			}
			// Reselects the order's profile and reloads its orders, which now show the new status.
			zeigeProfile( lBest.getTypWerkNr(), lBest.getProfLiNr() );
			zeigeProfilBestellungen( cTx.getBestSortTyp() );
			bestellTable.setFocus();

			File lDaisyDir = Bst.getDaisyDir();
			String lOrdnername = Bst.getNr5Stellig( lBest.getKatalogNr() );
			File lWerkDir = RenvotorContext.getDownloadDir( lDaisyDir, lOrdnername );

			// When a folder for this number already exists, the user may keep it, and then no
			// transfer happens.
			if( lWerkDir.exists() ){
				lRes = frage( "Soll der Download noch einmal durchgeführt werden? " +
					"Das Buch ist bereits auf Ihrem Rechner gespeichert unter:\n" + lWerkDir.getAbsolutePath(), cTx.gS( "dBestellung" ) );
				if( lRes != SWT.YES ){
					return;
					}
				}
			// Asks again after each deletion and stops only when getDownloadDir returns a
			// directory that does not exist, so every folder it returns for this number is removed
			// in turn.
			do{
				if( lWerkDir.exists() ){
					Bst.log( 3, "delete: " +  lWerkDir.getPath() );
					FileUtils.deleteDirectory( lWerkDir );
					}
				lWerkDir = RenvotorContext.getDownloadDir( lDaisyDir, lOrdnername );
			}
			while( lWerkDir.exists() );

			downloadEinzelnBG( lBest.getKatalogNr(), lBest.getBestNr(), lDaisyDir, lOrdnerZusatz, cTx.getPlayAutomatisch() );
			meldung( "Der Download ist im Hintergrund gestartet" );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Der Download wird im Hintergrund gestartet.
	 * Der Fortschritt wird im Download-Status festgehalten.
	 *
	 * @param pKatalogNr
	 * @param pBestNr
	 * @param pDaisyDir
	 * @param pOrdnerZusatz
	 * @param pPlay true, wenn der Player während des Downloads gestartet werden soll
	 * @throws Exception
	 */
    public void downloadEinzelnBG( final int pKatalogNr, final int pBestNr, final File pDaisyDir, final String pOrdnerZusatz, final boolean pPlay ) throws Exception{
    	// Downloads the files listed in the context's download result into a folder named from the
    	// catalog number and pOrdnerZusatz, on a plain background thread without a wait picture,
    	// so the UI stays usable. Progress and the final outcome are written to the context's
    	// download status.
    	cTx.log( 3, "downloadEinzeln start" );
		// The active flag is set before the thread starts, so downloadFkt and the other Daisy
		// actions refuse to run from this moment on.
		cTx.setDownloadBGAktiv( true );
		final StringBuffer lMeldung = new StringBuffer();
		final StringBuffer lFehler1 = new StringBuffer();
		Runnable lLongJob = new Runnable(){
			public void run(){
				RenvotorDownloadClient lDownloadClient = null;
				try{
					cTx.log( 3, "download run start" );
					// Requires that downloadFkt's worker has already stored the download result in
					// the context.
					RenvotorTransferDateiXML lDateiArray[] = cTx.getDownloadResult().getTransferDateien();
					int lAnzDateien = cTx.getDownloadResult().getAnzDateien();
					long lAnzBytes = cTx.getDownloadResult().getAnzBytes();
					// Rounds the byte count up to whole megabytes: 1 byte gives 1, 1048576 gives
					// 1, 1048577 gives 2.
					long lMB = ( lAnzBytes + 1048576L - 1 ) / 1048576L;
					long lAnzBytesErledigt = 0;
					String lLogMsg = "Start Download von: " + cTx.getNutzer().getNutzNr() + " " + pKatalogNr + " - " + pOrdnerZusatz;
					cTx.infoLogServer( lLogMsg );

					cTx.setDownloadStatusText( "Datei 1 von " + lAnzDateien + " wird heruntergeladen - 0% erledigt" );
					String lUrl = cTx.getNutzer().getRestUrl();
					lDownloadClient = new RenvotorDownloadClient( lUrl );

					String lOrdnername = Bst.getNr5Stellig( pKatalogNr );
					File lWerkDir = new File( pDaisyDir, lOrdnername + pOrdnerZusatz );
					// Any folder left with exactly this name is removed, so the download starts in
					// an empty directory.
					if( lWerkDir.exists() ){
						Bst.log( 3, "Delete2? " +  lWerkDir.getPath() );
						FileUtils.deleteDirectory(  lWerkDir );
						}
					lWerkDir.mkdir();
					Bst.log( 3, "Angelegt: " +  lWerkDir.getPath() );

					long lFertigProzent = 0;
					boolean lPlayerStarten = true;		// Player nur einmal starten
					int lAnzMP3 = 0;

					long lAnzMP3Bytes = 0;
					long lMinMP3Bytes = 1500000;
					for( int i = 0; i < lAnzDateien; i++ ){
						// The percentage counts only files already finished. With files of 10, 20
						// and 70 MB the status shows 0% for the first, 10% for the second and 30%
						// for the third.
						if( lAnzBytesErledigt > 0 ){
							lFertigProzent = 100 * lAnzBytesErledigt / lAnzBytes;
						}
						String lStatusText = "Datei " + ( i+1 ) + " von " + lAnzDateien + " wird heruntergeladen - " + lFertigProzent + "% erledigt";
						cTx.setDownloadStatusText( lStatusText );
						cTx.log( 5, "erledigt: " + i  + " " + lAnzBytesErledigt + " von:  " + lAnzBytes + " = " + lFertigProzent + "%"  );
						String lDateiName = lDateiArray[i].getName();
						cTx.log( 5,"Download:" + lDateiName + " = " + lDateiArray[i].getAnzahlBytes() );
						File lFile = lDownloadClient.downloadDaisy( pKatalogNr, pBestNr, lWerkDir, lDateiName, true );
						lAnzBytesErledigt += lDateiArray[i].getAnzahlBytes();
						if( lDateiName.endsWith( ".mp3" ) ){
							lAnzMP3Bytes += lDateiArray[i].getAnzahlBytes();
							Bst.log( 3, "mp3: " + lAnzMP3Bytes + " / " + lMinMP3Bytes + " " + lFile.getName() + " " + pPlay + " " + lPlayerStarten );
						}
						// With automatic playing on, the player is started once, when more than
						// 1,500,000 MP3 bytes have arrived and ncc.html is present in the folder.
						if( pPlay && lPlayerStarten && lAnzMP3Bytes > lMinMP3Bytes ){	// Player erst starten, wenn genug MP3-Daten geladen sind
							// Starte neuen Player
							Bst.log( 3, "Start Player von Download: " +  lAnzMP3Bytes );
							lPlayerStarten = false;
							File lNccFile = new File( lWerkDir, "ncc.html" );
							if( lNccFile.exists() ){
								startDaisyPlayer( lNccFile );
							}
						}
					}
					lLogMsg = "Ende Download von: " + cTx.getNutzer().getNutzNr() + " " +
						pKatalogNr + " - " +
						lAnzDateien + " Dateien, " +
						lMB + " MB";
					cTx.infoLogServer( lLogMsg );
					String lMsg = "Der Download ist abgeschlossen für Katalog-Nr: " + pKatalogNr + ". " +
						"Sie finden das Verzeichnis hier:\n" + lWerkDir.getAbsolutePath();
					lMeldung.append( lMsg );
					lDownloadClient.destroy();
					cTx.setDownloadStatusText( lMsg );
					cTx.log( 3, "downloadBG Ende " + lMsg  );
					// Clearing the active flag and setting the finished flag release the Daisy
					// actions that check the flag.
					cTx.setDownloadBGAktiv( false );
					cTx.setDownloadBGBeendet( true );
				}
				catch( Exception e ){
					// On failure the flags are reset just as on success, the client is released
					// when it exists, and the status text reports the error for downloadInfoFkt.
					try{
						String lMsg = e.getMessage();
						lMeldung.append( lMsg );
						String lLogMsg = "Fehler bei Download von: " + cTx.getNutzer().getNutzNr();
						cTx.infoLogServer( lLogMsg );
						if( lDownloadClient != null ){
							lDownloadClient.destroy();
						}
						cTx.log( 3, "downloadBG Ende " + lMsg );
						cTx.setDownloadBGAktiv( false );
						cTx.setDownloadBGBeendet( true );
						cTx.setDownloadStatusText( "Der download ist fehlerhaft beendet" );
					}
					catch( Exception f ){
						Bst.abbruch( "", f );
					}

				}
				catch( Throwable t ){
					Bst.abbruch( "", t );
				}
			}
		};
		Thread lThread = new Thread( lLongJob );
		lThread.start();
		if( lFehler1.length() > 0 ){
			return;
		}
    }

	/**
	 * Downloads the file Renvotor_aktuell.jar from the user's REST address into the directory
	 * "lib", relative to the working directory. initMaske calls this when a new program version is
	 * flagged.
	 */
	public void downloadRenvotorJar() throws Exception{
		cTx.log( 3, "downloadRenvotorJar start" );
		RenvotorDownloadClient lDownloadClient = null;

		String lUrl = cTx.getNutzer().getRestUrl();
		lDownloadClient = new RenvotorDownloadClient( lUrl );
		File lLibDir = new File( "lib" );

		lDownloadClient.downloadRenvotorJar( lLibDir, "Renvotor_aktuell.jar", true );
		lDownloadClient.destroy();
	}

	/**
	 * Returns the selected Daisy order to the server in a worker thread. On success the local book
	 * folders are deleted and the cached counts and orders refreshed, and then the result message
	 * is shown and the tables reloaded.
	 */
	public void daisyOnlineZurueckFkt(){
		try{
			if( cTx.istDownloadBGAktiv() ){
				meldung( "Diese Funktion ist derzeit nicht zulässig, Ein Download läuft" );
				return;
			}
			int lSel = bestellTable.getSelectionIndex();
			if( lSel == -1 ){
				meldung( cTx.gS( "yKeineAuswahl" ) );
				bestellTable.setFocus();
				return;
			}
			final ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( lSel );
			String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();

			Object lArgs[] = new Object[]{ lName, lWerkTitel };
			String lMsg = MessageFormat.format( cTx.gS( "ySollWerkDaisyOnlineZurueck" ), lArgs );
			int lRes = frage( lMsg, cTx.gS( "dBestellung" ) );
			if( lRes != SWT.YES ){
				bestellTable.setFocus();
				return;
			}
			final StringBuffer lMeldung = new StringBuffer();
			final StringBuffer lFehler1 = new StringBuffer();
			final StringBuffer lFehler2 = new StringBuffer();
			Runnable lLongJob = new Runnable(){
				public void run(){
					Thread lThread = new Thread( new Runnable(){
					    public void run(){
							try{
								int lStatus = Bst.restClient.daisyOnlineWerkZurueck( lBest.getTypWerkNr(), lBest.getProfLiNr(), lBest.getKatalogNr() );
								cTx.log( 3, "lStatus: " + lStatus );
								// Only a successful return deletes local folders, using the same
								// delete-until-none-is-returned loop as downloadFkt.
								if( lStatus == RenvotorRestClient.statusOK ){
									// Verzeichnis löschen
									File lDaisyDir = Bst.getDaisyDir();
									String lOrdnername = Bst.getNr5Stellig( lBest.getKatalogNr() );
									File lWerkDir = RenvotorContext.getDownloadDir( lDaisyDir, lOrdnername );
									do{
										if( lWerkDir.exists() ){
											Bst.log( 3, "delete: " +  lWerkDir.getPath() );
											FileUtils.deleteDirectory( lWerkDir );
											}
										lWerkDir = RenvotorContext.getDownloadDir( lDaisyDir, lOrdnername );
									}while( lWerkDir.exists() );
									cTx.aktualisierenProfilListe( lBest.getTypWerkNr() );
									cTx.aktualisierenBestListe( lBest.getTypWerkNr(), lBest.getProfLiNr() );
								}
								else{
									// Statuses other than 400 and 408 set neither error buffer.
									// They fall through to the message "Rückgabe Status" with the
									// number shown at the end.
									if( lStatus == RenvotorRestClient.status400 ){
										lFehler1.append( "Rückgabe ist nicht möglich" );
									}
									if( lStatus == RenvotorRestClient.status408 ){
										cTx.setAngemeldet( false );
										lFehler2.append( "Zeitablauf - bitte neu anmelden (login)" );
									}
								}
								if( lStatus == RenvotorRestClient.statusOK ){
									lMeldung.append( "Rückgabe war erfolgreich" );
								}
								else{
									lMeldung.append( "Rückgabe Status: " + lStatus );
								}
							}
							catch( Exception e ){
								Bst.abbruch( "", e );
							}
							catch( Throwable t ){
								Bst.abbruch( "", t );
							}
							cTx.warteDone();
							cTx.display.wake();
					    }
					} );
					lThread.start();
				}
			};
			cTx.zeigeWarteBild( "Die Rückgabe wird durchgeführt - bitte Geduld" );
			BusyIndicator.showWhile( cTx.display , lLongJob );
			cTx.disposeWarteBild();
			if( lFehler1.length() > 0 ){
				meldung( lFehler1.toString() );
				return;
			}
			if( lFehler2.length() > 0 ){
				meldung( lFehler2.toString() );
				initMaskeUpdate( 0, "" );
				return;
			}
			File lDaisyDir = Bst.getDaisyDir();
			String lOrdnername = Bst.getNr5Stellig( lBest.getKatalogNr() );
			// Also removes a folder named only with the number, which is separate from the folders
			// found through getDownloadDir.
			File lWerkDir = new File( lDaisyDir, lOrdnername );
			if( lWerkDir.exists() ){
				FileUtils.deleteDirectory( lWerkDir );
			}
			meldung( lMeldung.toString() );
			zeigeProfile( lBest.getTypWerkNr(), lBest.getProfLiNr() );
			zeigeProfilBestellungen( cTx.getBestSortTyp() );
			bestellTable.setFocus();
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Opens the file explorer on the selected order's local folder. The question and the
	 * confirmation message appear only when "show all messages" is on.
	 */
	public void daisyOnlineExplorerFkt(){
		try{
			if( cTx.istDownloadBGAktiv() ){
				meldung( "Diese Funktion ist derzeit nicht zulässig, Ein Download läuft" );
				return;
			}
			int lSel = bestellTable.getSelectionIndex();
			if( lSel == -1 ){
				meldung( cTx.gS( "yKeineAuswahl" ) );
				bestellTable.setFocus();
				return;
			}
			final ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( lSel );
			String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();

			// Suche Dir
			File lDaisyDir = Bst.getDaisyDir();
			String lOrdnername = Bst.getNr5Stellig( lBest.getKatalogNr() );
			File lWerkDir = RenvotorContext.getDownloadDir( lDaisyDir, lOrdnername );
			if( !lWerkDir.exists() ){
				meldung("Dieses Werk ist nicht auf Ihren Rechner heruntergeladen.\n" + lName + " - " + lWerkTitel );
				bestellTable.setFocus();
				return;
			}
			int lRes = SWT.YES;
			if( cTx.getZeigeAlleMeldungen() ){
				String lMsg = "Soll der Explorer gestartet werden für:\n" + lName + " - " + lWerkTitel;
				lRes = frage( lMsg, "Download" );
				if( lRes != SWT.YES ){
					bestellTable.setFocus();
					return;
				}
			}
			cTx.startExplorer( lWerkDir );
			if( cTx.getZeigeAlleMeldungen() ){
				meldung( "Der Explorer ist gestartet." );
			}
			bestellTable.setFocus();
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Plays the selected book's local copy. It needs the folder and its ncc.html file, and unlike
	 * the other Daisy actions it is not blocked while a download runs.
	 */
	public void daisyPlayBuchFkt(){
		try{
			int lSel = bestellTable.getSelectionIndex();
			if( lSel == -1 ){
				meldung( cTx.gS( "yKeineAuswahl" ) );
				bestellTable.setFocus();
				return;
			}
			final ProfilBestellung lBest = (ProfilBestellung) bestellListe.get( lSel );
			String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();

			// Suche Dir
			File lDaisyDir = Bst.getDaisyDir();
			String lOrdnername = Bst.getNr5Stellig( lBest.getKatalogNr() );
			File lWerkDir = RenvotorContext.getDownloadDir( lDaisyDir, lOrdnername );
			if( !lWerkDir.exists() ){
				meldung("Dieses Werk ist nicht auf Ihren Rechner heruntergeladen.\n" + lName + " - " + lWerkTitel );
				bestellTable.setFocus();
				return;
			}

			File lNccFile = new File( lWerkDir, "ncc.html" );
			if( !lNccFile.exists() ){
				meldung("Dieses Werk kann nicht abgespielt werden.\n" + lName + " - " + lWerkTitel );
				bestellTable.setFocus();
				return;
			}
			startDaisyPlayer( lNccFile );
			bestellTable.setFocus();
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void playAutomatischFkt(){
		try{
			String lMsg = null;
			// Each toggle below builds its message from the old value, then flips the setting in
			// the context. Most also write it to Bst.prop, and some rebuild the menu so the
			// display matches.
			if( cTx.getPlayAutomatisch() ){
				lMsg = "Umschalten auf nicht play automatisch";
			}
			else{
				lMsg = "Umschalten auf play automatisch";
			}
			cTx.setPlayAutomatisch( !cTx.getPlayAutomatisch() );
			Bst.prop.setPlayAutomatisch( cTx.getPlayAutomatisch() );
			meldung( lMsg );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void maximiertFkt(){
		try{
			String lMsg = null;
			// Switching maximized display on maximizes the shell at once. The menu is then rebuilt
			// for either direction.
			if( cTx.getMaximiert() ){
				lMsg = "Umschalten auf nicht maximierte Darstellung";
			}
			else{
				Bst.cTx.aktShell.setMaximized( true );
				lMsg = "Umschalten auf maximierte Darstellung";
			}
			cTx.setMaximiert( !cTx.getMaximiert() );
			Bst.prop.setAnzeige( cTx.getMaximiert() );
			meldung( lMsg );
			cTx.zeigeNeuesBild( bildMenu );		// um Anzeige zu korrigieren
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void updateBeiStartFkt(){
		try{
			String lMsg = null;
			if( cTx.getUpdateBeiStart() ){
				lMsg = "Beim Start von Renvotor nicht auf neue titel hinweisen";
			}
			else{
				lMsg = "Beim Start von Renvotor auf neue Werke hinweisen";
			}
			cTx.setUpdateBeiStart( !cTx.getUpdateBeiStart() );
			Bst.prop.setUpdateBeiStart( cTx.getUpdateBeiStart() );
			meldung( lMsg );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void zeigeEndeMeldungFkt(){
		try{
			String lMsg = null;
			if( cTx.getZeigeEndeMeldung() ){
				lMsg = "Beim Ende von Renvotor keine Abfrage zeigen";
			}
			else{
				lMsg = "Beim Ende von Renvotor Abfrage zeigen";
			}
			cTx.setZeigeEndeMeldung( !cTx.getZeigeEndeMeldung() );
			Bst.prop.setEndeMeldung( cTx.getZeigeEndeMeldung() );
			meldung( lMsg );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void zeigeAlleMeldungenFkt(){
		try{
			String lMsg = null;
			if( cTx.getZeigeAlleMeldungen() ){
				lMsg = "Nur wichtige Meldungen zeigen";
			}
			else{
				lMsg = "Alle Meldungen zeigen";
			}
			cTx.setZeigeAlleMeldungen( !cTx.getZeigeAlleMeldungen() );
			Bst.prop.setAlleMeldungen( cTx.getZeigeAlleMeldungen() );
			meldung( lMsg );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/** Schaltet im Kontext zwischen Online- und Offline-Suche um
	 *
	 */
	public void onlineSucheFkt(){
		try{
			String lMsg = null;
			// The online setting is only changed in the context and not written to Bst.prop. The
			// menu is rebuilt because the search button label shows the mode.
			if( cTx.istOnlineSuche() ){
				lMsg = "Offline Suche";
			}
			else{
				lMsg = "Online Suche (REST)";
			}
			cTx.setOnlineSuche( !cTx.istOnlineSuche() );

			meldung( lMsg );
			cTx.zeigeNeuesBild( bildMenu );		// um aktualisierte Online-Symbolik zu zeigen
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void detailStyledTextFkt(){
		try{
			String lMsg = null;
			// Only the context is changed. Neither properties nor screen are touched.
			if( cTx.istDetailStyledText() ){
				lMsg = "Detail ohne styled Text darstellen";
			}
			else{
				lMsg = "Detail mit styled Text darstellen";
			}
			cTx.setDetailStyledText( !cTx.istDetailStyledText() );
			meldung( lMsg );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void grosseSchriftFkt(){
		try{
			String lMsg = null;
			if( cTx.getGrosseSchrift() ){
				lMsg = "Normale Schrift";
			}
			else{
				lMsg = "Große Schrift";
			}
			cTx.setGrosseSchrift( !cTx.getGrosseSchrift() );
			Bst.prop.setGrosseSchrift( cTx.getGrosseSchrift() );
			meldung( lMsg );
			cTx.zeigeNeuesBild( bildMenu );		// um Anzeige zu korrigieren
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void loginDatenLoeschenFkt(){
		try{
			String lMsg = null;
			if( cTx.getLoginDatenLoeschen() ){
				lMsg = "Logindaten bei Logout nicht löschen";
			}
			else{
				lMsg = "Logindaten bei Logout löschen";
			}
			cTx.setLoginDatenLoeschen( !cTx.getLoginDatenLoeschen() );
			Bst.prop.setLoginDatenLoeschen( cTx.getLoginDatenLoeschen() );
			meldung( lMsg );
			cTx.zeigeNeuesBild( bildMenu );		// um Anzeige zu korrigieren
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Lets the user choose the player program with a file dialog filtered to exe files. The path
	 * is stored in the properties only when the chosen file exists.
	 */
	public void setDaisyPlayerFkt(){
		try{
			Bst.prop.getDaisyPlayerPfad();
			FileDialog lDialog = new FileDialog ( cTx.aktShell.getShell(), SWT.OPEN );
			lDialog.setFilterNames( new String[] { "exe-Dateien", "Alle Dateien (*.*)" } );
			lDialog.setFilterExtensions( new String[] { "*.exe", "*.*" } );
			lDialog.setFilterPath( "c:\\" );
			// The later filter path is the one the dialog opens in, the user's home directory.
			lDialog.setFilterPath( Bst.userHome );
			lDialog.setFileName( "AMIS.exe" );

			String lName = lDialog.open();
			// A cancelled dialog returns null and leaves the stored path unchanged.
			if( lName == null){
				meldung( "Kein Daisy-Player gefunden" );
				return;
			}
			File lPlayerFile = new File( lName );
			if( lPlayerFile.exists() ){
				meldung( "Player: " + lPlayerFile );
				Bst.prop.setDaisyPlayerPfad( lName );
			}
			else{
				meldung( "Player existiert nicht: " + lName );
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	private void initDaisyPlayerPfad() throws Exception{
		// Only on systems that are neither Linux nor Mac, and only while no player path is stored.
		if( !cTx.istLinux() && !cTx.istMac() ){
			String lPlayerPfad = Bst.prop.getDaisyPlayerPfad();	// standard ist null
			if( lPlayerPfad == null ){
				boolean lX64 = true;
				File lInstPfad = new File( "player64" );
				if( lInstPfad.exists() ){
					lX64 = true;
				}
				if( lX64 ){
					// Takes the first three characters of an absolute path as the drive prefix, so
					// C:\work gives "C:\", and appends a fixed program path. The result is stored
					// only if that file exists.
					lPlayerPfad = lInstPfad.getAbsolutePath().substring( 0, 3 ) + "Program Files (x86)\\AMIS\\AMIS.exe";
				}
				else{
					lPlayerPfad = lInstPfad.getAbsolutePath().substring( 0, 3 ) + "Program Files\\AMIS\\AMIS.exe";
				}
				File lPlayerFile = new File( lPlayerPfad );
				if( lPlayerFile.exists() ){
					cTx.log( 3, "Player: " + lPlayerPfad );
					Bst.prop.setDaisyPlayerPfad( lPlayerPfad );
				}
				else{
					cTx.log( 3, "Player existiert nicht: " + lPlayerPfad );
					}
			}
		}
	}

	private void startDaisyPlayer( File pNccFile ) throws Exception{
		// cTx.startDaisyPlayer reports failure by returning false, and that result turns into a
		// message here.
		if( !cTx.startDaisyPlayer( pNccFile ) ){
			meldung( "Der Daisy-Player kann nicht gestartet werden" );
		}
	}

	@Override
	public void zurueckFkt(){
		try{
			// Going back from this screen means ending the application.
			endeFkt();
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	/**
	 * Ends the application after up to two questions: one about quitting when the end question is
	 * switched on, and one more when a background download is still running. Then it writes the
	 * properties, shuts down the database, closes the connection and closes the shell.
	 */
	public void endeFkt(){
		try{
			int lRet = SWT.YES;
			if( cTx.getZeigeEndeMeldung() ){	// Default oder in Properties eingetragen
				lRet = frage( cTx.gS( "yRenvoTorEnde" ), cTx.gS( "yApplEnde" ) );
			}
			if( lRet == SWT.YES ){
				// lRet stays YES unless the download warning is shown and answered otherwise, so
				// without a running download the first answer decides.
				if( cTx.istDownloadBGAktiv() ){	// Warnung
					lRet = frage( "Ein Download läuft noch, wird bei Ende abgebrochen - trotz dem Ende", cTx.gS( "yApplEnde" ) );
				}
				if( lRet != SWT.YES ){
					return;
				}
				// Properties are written before the database closes, so toggled settings are kept
				// even if shutting down fails later.
				Bst.prop.schreibeProp();
				// Disconnect von Datenbank
				RenvotorDB.shutdown();
				Bst.conn.close();
				Bst.log( 3, "DB-Connection geschlossen" );
				cTx.speicherbelegung();
				endeShell();
			}
			else{
				cTx.log( 5, "doch kein Ende" );
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	@Override
	public void zeigeHilfe(){
		try{
			// The profile view gets the Mediathek help page. The menu and the archive both get the
			// menu page.
			if( bild == bildProfil ){
				cTx.zeigeInfoBild( "mediathek.html" );
			}
			else{
				cTx.zeigeInfoBild( "menu.html" );
			}
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}
	public void neuesFkt(){
		try{
			cTx.zeigeInfoBild( "neues.html" );
		}
		catch( Throwable t ){
			Bst.abbruch( "", t );
		}
	}

	public void bestSortNameTitelFkt(){
		try{
			// Sort type 2 is stored in the context, so later refreshes that pass getBestSortTyp()
			// keep this order.
			cTx.setBestSortTyp( 2 );
			zeigeProfilBestellungen( cTx.getBestSortTyp() );
			bestellTable.setFocus();
		}
		catch( Exception e ){
			Bst.abbruch( "", e );
		}
	}

	/**
	 * Moves the cursor to the control a builder chose, or to the status line when none did. It
	 * then clears focus so the builders of the next rebuild can make a fresh choice through their
	 * focus == null checks.
	 */
	private void setFocus() throws Exception{
		if( focus == null ){
			focus = statusText;
		}
		focus.setFocus();
		focus = null;
	}
}
