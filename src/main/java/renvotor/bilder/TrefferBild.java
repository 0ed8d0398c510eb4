/*
 * Shows the hit list of a search as a screen with a table, a detail pane and a row of action
 * buttons, and runs the actions on it: ordering works, paging, sorting, a Daisy audio sample and
 * switching to other screens. The search context sc holds the hit list, the current hit number
 * and, for online searches, the paged result. createMaske sets up the menu actions and builds the
 * screen; every later change (paging, sorting, cancel) updates sc first and then rebuilds the
 * whole screen through initMaskeUpdate(0, ...). A selection change in the table calls
 * zeigeWerkDetail, which copies the selected row into sc as the current hit and fills the detail
 * pane. Ordering goes through bestelleWerke, which saves to the database offline or orders through
 * the REST client, or through bestelleWerkeFuerDaisyOnline, which only orders online.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorResultBrailleXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultFilmXML;
import renvotor.katalog.OfflineBestellung;
import renvotor.katalog.ProfilBestellung;
import renvotor.katalog.Werk;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.BMaskenFelder;
import renvotor.tools.db.RenvotorDB;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Works on widgets and state that it does not declare (werkTable, detailText, detailStyledText,
 * statusText, focus, modus, darstellung), which are inherited from BMaskenFelder and are rebuilt
 * on every initMaske call.
 */
public class TrefferBild extends BMaskenFelder {

	/**
	 * Shared with the screen that ran the search; every method here reads the hit list and the
	 * current hit number from it, and online paging replaces its result object.
	 */
	private SuchContext sc;
	/**
	 * Holds the current hit and is cast to Werk where used; it is only assigned outside online
	 * searches, so in online mode it keeps its earlier value.
	 */
	private Object aktWerk;

	/* hier kann auf NeuBild gesprungen werden: Erweiterte Suche */
	private int zeigeErweiterteSucheZuletzt;
	/**
	 * Kept so the enabled state can be switched later; both fields stay null in online mode,
	 * because the buttons are only created for local searches.
	 */
	private Button bestellungenZeigen;
	private Button famTitelBestellen;

	/* fuer das Menue */
	private int[][] menuTab = {
			{ BMenues.mZurueck, BMenues.mToolbarTrenner, BMenues.mSortNameTitel, BMenues.mSortTitel,
			  BMenues.mSortSystematik, BMenues.mSortKatalogNr, BMenues.mSortSprecher, BMenues.mSortDauer,
			  BMenues.mSortSchrift, BMenues.mSortDruckort, BMenues.mSortAnzBand },
			{},
			{},
			{ BMenues.mErweiterteSuche, BMenues.mErweiterteSucheZuletzt, BMenues.mBestellungenZeigen,
			  BMenues.mAuswahlWerkBestellen, BMenues.mBestellungFuerDaisyOnline, BMenues.mAlleWerkeBestellen,
			  BMenues.mAlleFamWerkeBestellen, BMenues.mSpeichern, BMenues.mHoerprobe, BMenues.mHoerprobeStop,
			  BMenues.mAbbrechen, BMenues.mFirstSeite, BMenues.mLastSeite, BMenues.mPriorSeite,
			  BMenues.mNextSeite } };
	/**
	 * Only created for work type 1 in local mode; daisyHoerprobeFkt moves the focus to it after
	 * starting a sample.
	 */
	private Button probeStopButton;

	/**
	 * Only stores the context; no widgets exist until createMaske runs.
	 */
	public TrefferBild(String pTitel, SuchContext pSC) throws Exception {
		super(pTitel);
		this.sc = pSC;
	}

	public void createMaske() throws Exception {
		// Action ids grouped so that each work type can switch a whole set of sort actions on or
		// off with one call.
		int[] lSortDaisy = { BMenues.mSortSprecher, BMenues.mSortDauer };
		int[] lSortBraille = { BMenues.mSortSchrift, BMenues.mSortDruckort, BMenues.mSortAnzBand };
		// Layout 1 is the only one initMaske accepts; any other value makes it throw a
		// RenvotorException.
		darstellung = 1;

		// The menu set is built from menuTab before any of the enable and disable calls below run.
		this.menuSet = createMenuSet(menuTab, null);

		/* zeigeErweiterteSucheZuletzt ist veraenderbar */
		if (Bst.letzterSC != null) {
			// Without an earlier search context the field keeps 0, and that 0 is what gets passed
			// to createActionButton later.
			zeigeErweiterteSucheZuletzt = BMenues.mErweiterteSucheZuletzt;
		}

		// Online results are not sorted locally, so both sort groups are disabled and mSortSystematik
		// is left as it is.
		if (cTx.istOnlineSuche()) {
			/* bei der Onlinesuche kein Sortieren */
			setActionsEnabled(lSortDaisy, false);
			setActionsEnabled(lSortBraille, false);
		} else {
			// Type 1 enables the Daisy sorts and type 2 the Braille sorts, and type 3 disables all
			// of them together with mSortSystematik; case 3 runs on into default, which only breaks,
			// and any other type leaves the actions unchanged.
			switch (cTx.getAktTypWerkNr()) {
			case 1:
				setActionEnabled(BMenues.mSortSystematik, true);
				setActionsEnabled(lSortDaisy, true);
				setActionsEnabled(lSortBraille, false);
				break;
			case 2:
				setActionEnabled(BMenues.mSortSystematik, true);
				setActionsEnabled(lSortDaisy, false);
				setActionsEnabled(lSortBraille, true);
				break;
			case 3:
				setActionEnabled(BMenues.mSortSystematik, false);
				setActionsEnabled(lSortDaisy, false);
				setActionsEnabled(lSortBraille, false);
			default:
				break;
			}
			// Caches the current hit of the context so that actions such as the family order have
			// a Werk before any row is clicked.
			aktWerk = sc.getAktTreffer();
		}

		// First build with an empty status line.
		initMaske("");
	}

	/**
	 * Rebuilds the screen in the given mode; the old styled detail widget is disposed first
	 * because every build creates a fresh one.
	 */
	protected void initMaskeUpdate(int pModus, String pMsg) throws Exception {
		if (detailStyledText != null) {
			detailStyledText.dispose();
		}
		cTx.shellToAltShell();
		modus = pModus;
		// In mode 0 of a local search aktWerk is read again, because paging, sorting or cancel may
		// have changed the current hit number in sc.
		if (modus == 0) {
			if (!cTx.istOnlineSuche()) {
				/* durch sortieren wird evtl. ein neuer Eintrag selektiert */
				aktWerk = sc.getAktTreffer();
			}
		}
		initMaske(pMsg);
	}

	@Override
	protected void initMaske(Composite pParent, String pMsg) throws Exception {

		// Every part of the screen is placed with FormAttachments relative to the part built
		// before it.
		FormLayout lFL = new FormLayout();
		pParent.setLayout(lFL);

		/* das Merker, an welches sich der naechste Eintrag haengen kann */
		Control lCLast = null;

		// Mode 0 builds the table area and its toolbars; modes 1 and 2 add nothing here and leave
		// lCLast null, so only the status line is built; any other mode throws.
		switch (modus) {

		case 0:
			// Refreshes the enabled state of the offline order list action before the table is
			// built.
			setBestellungenZeigen();
			switch (darstellung) {
			case 1:
				Composite lC50 = createBild50Tabelle(pParent);
				configureLayout(lC50, new FormAttachment(0, 0), new FormAttachment(0, 5), new FormAttachment(100, 0), null);
				lCLast = lC50;
				// The table gets the focus on the setFocus call below.
				focus = werkTable;
				createNaviToolBarTabelle();
				createZumMenuToolBar();
				break;
			default:
				// Only darstellung 1 is handled; any other value aborts the build.
				throw new RenvotorException("Darstellung= " + darstellung);
			}
			break;
		case 1:
		case 2:
			break;
		default:
			throw new RenvotorException("Modus: " + modus);
		} /* switch Modus */

		/*
		 * Statuszeile
		 */
		Composite lC90 = createBild90Status(pParent);
		// The status line hangs 10 pixels below the last part and stretches to the bottom edge.
		configureLayout(lC90, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100, 0), new FormAttachment(100, 0));

		statusText.setText(pMsg);

		// setFocus uses the control stored in focus and then resets it to null, so each build has
		// to set focus again.
		setFocus();

		/* jetzt das Menue, damit z.B. Hilfe funktioniert */
		createMaskenMenuBar(menuTab);
	}

	/**
	 * Builds a header with a label and a text field showing the position of the current hit.
	 */
	private Composite createBild15Kopf(Composite pParent, Werk pBuch) throws Exception {

		Composite lC = new Composite(pParent, SWT.NONE);
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);

		Label lTrStatusLabel = createLabel(lC, SWT.LEFT, cTx.gS("dStatus"));
		configureLayout(lTrStatusLabel, new FormAttachment(0, 0), new FormAttachment(0, 0), null, null);

		trStatusText = createText(lC, SWT.BORDER, "", false);
		configureLayout(trStatusText, new FormAttachment(lTrStatusLabel, 10), new FormAttachment(0, 0), new FormAttachment(100, 0), null);

		// The context counts hits from 0, so 1 is added for display; current number 0 of 42 hits
		// is shown as hit 1 of 42.
		zeigeTRStatus(pBuch, sc.getAktTrefferNr() + 1, sc.getAnzTreffer(), false);

		lC.pack();

		return lC;

	}

	private Composite createBild50Tabelle(
			Composite pParent) throws Exception {

		// The table group, the detail group and the button row are stacked inside this composite
		// from top to bottom.
		Composite lC = new Composite(pParent, SWT.NONE);
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);

		ArrayList lTL = null;
		int lAnzTreffer = 0;
		String lTitelStr = null;

		/* ArrayList trefferliste erzeugen */
		if (cTx.istOnlineSuche()) {
			/* jedes Ergebnis ein anderer Typ */
			switch (sc.getTypWerkNr()) {
			// Online results come as a different result class per work type, so the hit list is
			// taken through the matching cast; an unknown type leaves lTL null.
			case 1:
				lTL = ((RenvotorResultDaisyXML) sc.result).getTrefferliste();
				break;
			case 2:
				lTL = ((RenvotorResultBrailleXML) sc.result).getTrefferliste();
				break;
			case 3:
				lTL = ((RenvotorResultFilmXML) sc.result).getTrefferliste();
				break;
			default:
				break;
			}
			lAnzTreffer = sc.result.getAnzTreffer();
			// The online title shows the page and the total, for example page 2 of 5 with 73 hits
			// gives "Seite-Nr 2 von 5 - 73 Treffer".
			lTitelStr = "Seite-Nr " + sc.result.getAktSeiteNr() + " von " + sc.result.getAnzSeiten() + " - " + lAnzTreffer + " Treffer";
		} else {
			// The local title uses the hit count of the context and a localized word.
			lAnzTreffer = sc.getAnzTreffer();
			lTitelStr = lAnzTreffer + " " + cTx.gS("dTreffer");
			lTL = sc.getTrefferliste();
		}

		Group lCTable = new Group(lC, SWT.SHADOW_NONE);
		lCTable.setText(lTitelStr);
		// Final copy for the accessibility listener, because lTitelStr is reused for the detail
		// title further down.
		final String lTrefferStr = lTitelStr;

		RowLayout lRL = new RowLayout(SWT.VERTICAL);
		lRL.marginTop = 5;
		lCTable.setLayout(lRL);

		Group lCGroup = new Group(lCTable, SWT.SHADOW_NONE);
		// Fills werkTable, which the following lines use for accessibility, keys and selection.
		createWerkTabelle(lCGroup, lTL);

		/* hier kann ich noch ein accessible Objekt anmelden */
		Accessible lWerkAccessible = werkTable.getAccessible();
		// Replaces the accessible name of the table with the group title, so a screen reader
		// announces the hit count or page line.
		lWerkAccessible.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				super.getName(e);
				e.result = lTrefferStr;
			}
		});

		/* Anmeldung an Text fuer Keypressed */
		werkTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				try {
					/*
					 * kein gute Passung fuer das Hinspringen auf das Detailfeld Hilft aber fuer den schlimmsten Fall!
					 */
					if (e.character == '\r') {
						if (cTx.istDetailStyledText()) {
							detailStyledText.setFocus();
						} else {
							detailText.setFocus();
						}
					}
					// Page up and page down run the same paging as the menu actions, and both end
					// in a full rebuild of the screen.
					if (e.keyCode == SWT.PAGE_UP) {
						Bst.log(5, "prior");
						priorSeiteFkt();
					}
					if (e.keyCode == SWT.PAGE_DOWN) {
						Bst.log(5, "next");
						nextSeiteFkt();
					}

				} catch (Exception kEx) {
					// Any failure in the key handler goes to Bst.abbruch with only the exception
					// text.
					Bst.abbruch("" + kEx);
				}
			}
		});

		lCGroup.pack();
		lCTable.pack();

		// Selects the row of the current hit again after a rebuild; the selection listener is only
		// added afterwards, and the detail is filled explicitly further down.
		werkTable.setSelection(sc.getAktTrefferNr());
		werkTable.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// Each selection change makes the selected row the current hit and shows its
					// detail.
					zeigeWerkDetail();
				} catch (Exception e) {
					Bst.abbruch("", e);
				}
			}
		});

		// The hit group starts 10 pixels below the top and spans the full width.
		configureLayout(lCTable, new FormAttachment(0, 0), new FormAttachment(0, 10), new FormAttachment(100, 0), null);

		Group lCText = new Group(lC, SWT.SHADOW_NONE);
		lTitelStr = "Detail";
		lCText.setText(lTitelStr);
		RowLayout lTextRL = new RowLayout(SWT.VERTICAL);
		lTextRL.marginTop = 5;
		lCText.setLayout(lTextRL);

		Group lCTextGroup = new Group(lCText, SWT.SHADOW_NONE);
		// Only one of the two detail widgets is created per build, and zeigeWerkDetail and the
		// Enter handler test the same condition to pick it.
		if (cTx.istDetailStyledText()) {
			detailStyledText = createStyledText(lCTextGroup, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, "", false);
			// Fixed size of 1200 by 150 pixels for the detail area.
			detailStyledText.setSize(1200, 150);
			detailStyledText.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					try {
						// Enter in the detail pane goes back to the table, so together with the
						// table's handler Enter switches between the two.
						if (e.character == '\r') {
							werkTable.setFocus();
						}
					} catch (Exception kEx) {
						Bst.abbruch("" + kEx);
					}
				}
			});
		} else {
			detailText = createText(lCTextGroup, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, "", false);
			detailText.setSize(1200, 150);
			detailText.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					try {
						if (e.character == '\r') {
							werkTable.setFocus();
						}
					} catch (Exception kEx) {
						Bst.abbruch("" + kEx);
					}
				}
			});
		}

		// Must run after the detail widget exists and after the table selection was set, because
		// it reads the selection and writes into the widget.
		zeigeWerkDetail();
		lCText.pack();

		configureLayout(lCText, new FormAttachment(0, 0), new FormAttachment(lCTable, 5), new FormAttachment(100, 0), null);

		/*
		 * Buttons - fuer Bearbeiten - Nur, wenn nicht Online-Suche - Teilweise nur fuer Daisy
		 */
		Composite lCButtons = new Composite(lC, SWT.NONE);
		RowLayout lRl = new RowLayout(SWT.HORIZONTAL);
		lCButtons.setLayout(lRl);

		// Buttons are only created for local searches, so online the button fields keep null.
		if (!cTx.istOnlineSuche()) {
			createActionButton(lCButtons, BMenues.mAuswahlWerkBestellen);
			// Type 1 gets the sample buttons mHoerprobe and mHoerprobeStop, and
			// mBestellungFuerDaisyOnline only when istMitDownload is true.
			if (Bst.cTx.getAktTypWerkNr() == 1) {
				if (cTx.istMitDownload()) {
					createActionButton(lCButtons, BMenues.mBestellungFuerDaisyOnline);
				}
				createActionButton(lCButtons, BMenues.mHoerprobe);
				probeStopButton = createActionButton(lCButtons, BMenues.mHoerprobeStop);
			}
			createActionButton(lCButtons, BMenues.mAlleWerkeBestellen);
			famTitelBestellen = createActionButton(lCButtons, BMenues.mAlleFamWerkeBestellen);
			// Type 3 gets neither mErweiterteSuche nor the button for zeigeErweiterteSucheZuletzt.
			if (Bst.cTx.getAktTypWerkNr() != 3) {
				createActionButton(lCButtons, BMenues.mErweiterteSuche);
				createActionButton(lCButtons, zeigeErweiterteSucheZuletzt);
			}
			bestellungenZeigen = createActionButton(lCButtons, BMenues.mBestellungenZeigen);
		}

		// The button row sits 5 pixels below the detail group.
		configureLayout(lCButtons, null, new FormAttachment(lCText, 5), null, null);

		lC.pack();
		return lC;
	}

	/*
	 * die aktuelle Werkbestellung funktioniert nur, wenn der Werkeintrag schon vorliegt, also nicht bei der Onlinesuche
	 */
	public void werkBestellenFkt() {
		// Orders the selected table rows; in online mode it refuses with a message and orders
		// nothing.
		try {
			/* Auswahl */
			int[] lSel = null;

			if (cTx.istOnlineSuche()) {
				meldung("noch nicht");
				return;

			}
			/* TABELLEN-ansicht */
			lSel = getSelectedTreffer();

			/* bei mehr als einem Eintrag Rueckfrage */
			if (cTx.getZeigeAlleMeldungen() && lSel.length > 1) {
				// Only asks when the user wants all messages and more than one row is selected;
				// with 3 rows the pattern gets {0} = 3.
				Object[] lArgs = { new Integer(lSel.length) };
				String lMsg = MessageFormat.format(cTx.gS("ySollAuswahlWerkBestellt"), lArgs);
				int ret = frage(lMsg, cTx.gS("dBestellung"));
				if (ret != SWT.YES) {
					return;
				}
			}
			// The selected indexes are positions in sc.getTrefferliste(), the same list the local
			// table shows.
			bestelleWerke(sc.getTrefferliste(), lSel);
			werkTable.setFocus();
		} catch (Throwable t) {
			// Throwable is caught, so errors as well as exceptions end in Bst.abbruch.
			Bst.abbruch("", t);
		}
	}

	public void werkFuerDaisyOnlineBestellenFkt() {
		// Same flow as werkBestellenFkt, but it orders through bestelleWerkeFuerDaisyOnline, which
		// never falls back to offline orders.
		try {
			/* Auswahl */
			int[] lSel = null;

			if (cTx.istOnlineSuche()) {
				meldung("noch nicht");
				return;

			}
			/* TABELLEN-ansicht */
			lSel = getSelectedTreffer();

			/* bei mehr als einem Eintrag Rueckfrage */
			if (cTx.getZeigeAlleMeldungen() && lSel.length > 1) {
				Object[] lArgs = { new Integer(lSel.length) };
				String lMsg = MessageFormat.format(cTx.gS("ySollAuswahlWerkFuerDaisyOnlineBestellt"), lArgs);
				int ret = frage(lMsg, cTx.gS("dBestellung"));
				if (ret != SWT.YES) {
					return;
				}
			}
			bestelleWerkeFuerDaisyOnline(sc.getTrefferliste(), lSel);
			werkTable.setFocus();
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void alleWerkeBestellenFkt() {
		// Asks once with the total hit count and then orders every hit, whatever is selected in
		// the table.
		try {
			if (cTx.getZeigeAlleMeldungen()) {
				Object[] lArgs = { new Integer(sc.getAnzTreffer()) };
				String lMsg = MessageFormat.format(cTx.gS("ySollAllBuchBestellt"), lArgs);
				int ret = frage(lMsg, cTx.gS("dBestellung"));
				if (ret != SWT.YES) {
					return;
				}
			}

			/* Alle waehlen */
			int[] lSel = new int[sc.getAnzTreffer()];

			// Builds the indexes 0 to n-1; with 4 hits this gives {0, 1, 2, 3}.
			for (int i = 0; i < lSel.length; i++) {
				lSel[i] = i;
			}
			bestelleWerke(sc.getTrefferliste(), lSel);
			werkTable.setFocus();
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * Alle Buecher einer Familie bestellen
	 */
	public void alleFamTitelBestellenFkt() {
		try {

			// The family is taken from aktWerk, which must be a Werk; zeigeWerkDetail disables
			// button mAlleFamWerkeBestellen when the family number is 0.
			ArrayList lFamListe = Werk.leseAlleTitelEinerFamilie(((Werk) aktWerk).getFamNr());

			if (cTx.getZeigeAlleMeldungen()) {
				Object[] lArgs = { new Integer(lFamListe.size()) };
				String lMsg = MessageFormat.format(cTx.gS("ySollAllFamBuchBestellt"), lArgs);
				int ret = frage(lMsg, cTx.gS("dBestellung"));
				if (ret != SWT.YES) {
					return;
				}
			}

			/* Alle waehlen */
			int[] lSel = new int[lFamListe.size()];

			for (int i = 0; i < lSel.length; i++) {
				lSel[i] = i;
			}

			// The indexes refer to the family list read above, not to the hit list of the context.
			bestelleWerke(lFamListe, lSel);

			/* in der Tabellenansicht den Fokus zurueck auf die Tabelle */
			switch (darstellung) {
			case 1:
				werkTable.setFocus();
				break;
			default:
				break;
			}
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Orders each selected work in turn: it skips works already ordered, asks before ordering a
	 * title that has archive copies, and asks once more when only one work is selected. After that
	 * it chooses between offline and online. Offline orders are saved locally; online orders go
	 * through the REST client, and the returned status decides whether the order is saved, skipped
	 * or the loop stops. Works saved offline or with status 200 are counted and marked as ordered.
	 */
	@SuppressWarnings("unused")
	private void bestelleWerke(ArrayList pTrefferListe, int[] pSel) throws Exception {

		/* wenn man nicht angemeldet ist oder keine Verbindung besteht, wird die Bestellung offline gespeichert */

		/* angemeldet, aber ohne Profil fuer den Werktyp: keine Bestellung moeglich */
		if (cTx.istAngemeldet() && cTx.getAktProfLiNr(cTx.getAktTypWerkNr()) == 0) {
			// Logged in without a profile number for the current work type means nothing is
			// ordered at all; the type number also indexes Bst.typWerkStr for the message.
			meldung("Eine Bestellung ist nicht möglich, Sie müssen sich für " + Bst.typWerkStr[cTx.getAktTypWerkNr()] + " erst anmelden.");
			return;
		}

		int lAnzBestellt = 0;
		// Once set to true it stays true for the rest of the loop, so the offline notice appears
		// at most once and the connection is not tested again.
		boolean lOffline = false;

		for (int i = 0; i < pSel.length; i++) {

			int lAktNr = pSel[i];
			boolean lFrage = true;
			// Each selected value must be a valid index into the list; otherwise get throws and
			// the caller's Throwable handler aborts.
			Werk lWerk = (Werk) pTrefferListe.get(lAktNr);

			/* der Titel ist schon bestellt */
			if (lWerk.istBestellt()) {
				// An already ordered title is reported and skipped, and it is not counted.
				Object[] lArgs = { lWerk.getTitel() };
				String lMsg = MessageFormat.format(cTx.gS("yBereitsBestListe"), lArgs);
				meldung(lMsg);
				continue;
			}

			/* wir haben schon ein/mehrere Exemplare auf Lager */
			if (lWerk.getAnzArchiv() > 0) {
				// Archive copies only lead to an order when the user answers yes.
				Object[] lArgs = { lWerk.getTitel() };
				String lMsg = MessageFormat.format(cTx.gS("yBereitsArchiv"), lArgs);

				int lRes = frage(lMsg, cTx.gS("dBestellung"));

				if (lRes != SWT.YES) {
					continue;
				}

			}

			/* wenn nur eins bestellt werden soll, dann noch mal nachfragen */
			if (pSel.length == 1 && lFrage) {
				// With a single selection the catalogue number, name and title are shown for one
				// more confirmation, but only when all messages are on; several selections were
				// already confirmed by the caller.
				Object[] lArgs = { new Integer(lWerk.getKatalogNr()), lWerk.getName1(), lWerk.getTitel() };
				String lMsg = MessageFormat.format(cTx.gS("ySollWerkBestellt"), lArgs);
				if (cTx.getZeigeAlleMeldungen()) {
					int lRes = frage(lMsg, cTx.gS("dBestellung"));
					if (lRes != SWT.YES) {
						continue;
					}
				}
			}
			/*
			 * Vorbereitungen abgeschlossen, jetzt muss ich mich ein wenig um meine Verbindungen kuemmern
			 */

			if (!lOffline) {
				/* wenn ich angemeldet bin, reicht die Verbindung bis OK */
				if (cTx.istAngemeldet()) {
					// When logged in, the cached connection state is checked first and a
					// connection test only runs when that state is not OK; only a failed test
					// switches to offline.
					if (!cTx.istRestVerbindungOK()) {

						if (!cTx.testRestVerbindung()) {
							if (!lOffline) {
								String lMsg = "Bestellungen werden in der Offline-Bestellliste gesammelt.\n"
										+ "Nachdem Sie sich angemeldet haben, werden die Bestellungen übertragen.\n"
										+ "Sie können die Bestellungen auch per Mail senden";
								meldung(lMsg);
							}
							/* Offlinebestellung anlegen */
							lOffline = true;
						}
					}
				} else {
					// When not logged in, every order goes offline right away, with the notice
					// shown once.
					if (!lOffline) {
						String lMsg = "Bestellungen werden in der Offline-Bestellliste gesammelt.\n"
								+ "Nachdem Sie sich angemeldet haben, werden die Bestellungen übertragen.\n"
								+ "Sie können die Bestellungen auch per Mail senden";
						meldung(lMsg);
					}
					lOffline = true; /*
									 * d.h. wenn ich nicht angemeldet bin, wird sofort eine Offlinebestellung geschrieben
									 */
				}
			} /* if (!lOffline) { */

			if (lOffline) {

				/* Offline-Bestellung anlegen */
				OfflineBestellung lBest = new OfflineBestellung(cTx.getAktTypWerkNr());
				// The offline order keeps work type, catalogue number, today's date, name and
				// title, and it is committed by the commit after the loop.
				lBest.setKatalogNr(lWerk.getKatalogNr());
				lBest.setBestDatum(Bst.heute);
				lBest.setName1(lWerk.getName1());
				lBest.setTitel(lWerk.getTitel());

				lBest.speichernDB();

			} else {

				/* Online bestellen */
				Object lRet = Bst.restClient.bestelleWerk(
						cTx.getAktTypWerkNr(), cTx.getAktProfLiNr(cTx.getAktTypWerkNr()), lWerk.getKatalogNr(), false);

				// The REST client returns either a result object, which counts as status 200 with
				// the first entry of its list taken, or an Integer holding the HTTP status.
				RenvotorResultBestellungXML lResult = null;
				RenvotorBestellungXML lBestXML = null;
				int lStatus = 0;
				if (lRet instanceof RenvotorResultBestellungXML) {
					/* RenvotorResultBestellungXML */
					lResult = (RenvotorResultBestellungXML) lRet;
					lStatus = HttpURLConnection.HTTP_OK;
					ArrayList lBestListe = lResult.getTrefferliste();
					lBestXML = (RenvotorBestellungXML) lBestListe.get(0);
				} else {
					/* Integer */
					lStatus = ((Integer) lRet).intValue();
				}

				// On 200 the order is saved as a profile order with the current profile number and
				// committed at once, before the next work is tried.
				if (lStatus == HttpURLConnection.HTTP_OK) {
					ProfilBestellung lBest = new ProfilBestellung(cTx.getAktTypWerkNr(), cTx.getAktProfLiNr(cTx.getAktTypWerkNr()),
							lWerk.getKatalogNr(), 0, Bst.getDatumStr(Bst.heute));
					lBestXML.getProfLiNr();

					lBest.setName1(lWerk.getName1());
					lBest.setTitel(lWerk.getTitel());
					lBest.speichernDB();

					RenvotorDB.commit();
				} else if (lStatus == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					// A 408 status logs the user out and ends the whole method, so the summary
					// message is not shown.
					cTx.setAngemeldet(false);
					meldung("Zeitablauf - bitte neu anmelden (login)");
					return;
				} else if (lStatus == HttpURLConnection.HTTP_UNAVAILABLE) {
					// A 503 status also ends the method without a summary.
					meldung("Keine Internetverbindung?");
					return;
				} else {
					// A 400 or another error status is reported and skipped, and the loop goes on
					// with the next work.
					meldung("Fehler bei Bestellung für " + lWerk.getKatalogNr());
					/* es hat nicht geklappt, naechste Bestellung versuchen */
					continue;
				}
			}

			// Reached for offline orders and for online orders that were not skipped above; the
			// mark makes a second attempt in the same list end at the already-ordered check.
			lAnzBestellt++;
			lWerk.setBestellt(true);

		} /* for */

		// Commits the offline orders saved in the loop.
		RenvotorDB.commit();
		// Offline orders may exist now, so the order list button is enabled or disabled again.
		setBestellungenZeigen();

		// Summary with the count, for example 2 ordered works fill {0} with 2.
		Object[] lArgs = { new Integer(lAnzBestellt) };
		String lMsg = MessageFormat.format(cTx.gS("yBuecherBestellt"), lArgs);
		meldung(lMsg);
		cTx.log(5, lMsg);

	}

	/**
	 * Orders Daisy-Online works with the fixed profile number 36 instead of the current profile
	 * number; when logged in, a failed connection check aborts the whole order, because no offline
	 * fallback exists.
	 */
	private void bestelleWerkeFuerDaisyOnline(ArrayList pTrefferListe, int[] pSel) throws Exception {

		/* angemeldet, aber ohne Profil fuer den Werktyp: keine Bestellung moeglich */
		if (cTx.istAngemeldet() && cTx.getAktProfLiNr(cTx.getAktTypWerkNr()) == 0) {
			meldung("Eine Bestellung ist nicht möglich, Sie müssen sich für " + Bst.typWerkStr[cTx.getAktTypWerkNr()] + " erst anmelden.");
			return;
		}

		// When not logged in, no connection test runs and the loop goes straight to the REST
		// calls.
		if (cTx.istAngemeldet()) {
			if (!cTx.istRestVerbindungOK()) {
				/* brutale Verbindungspruefung... */
				if (!cTx.testRestVerbindung()) {
					String lMsg = "Bestellungen für Daisy-Online können nur online vorgenommen werden.\n"
							+ "Bitte stellen Sie eine Verbindung zur Bücherei her und bestellen Sie erneut.";
					meldung(lMsg);
					return;
				}
			}
		}

		// The checks per work are the same as in bestelleWerke; only the confirmation text
		// differs.
		int lAnzBestellt = 0;

		for (int i = 0; i < pSel.length; i++) {

			int lAktNr = pSel[i];
			boolean lFrage = true;
			Werk lWerk = (Werk) pTrefferListe.get(lAktNr);

			/* der Titel ist schon bestellt */
			if (lWerk.istBestellt()) {
				Object[] lArgs = { lWerk.getTitel() };
				String lMsg = MessageFormat.format(cTx.gS("yBereitsBestListe"), lArgs);
				meldung(lMsg);
				continue;
			}

			/* wir haben schon ein/mehrere Exemplare auf Lager */
			if (lWerk.getAnzArchiv() > 0) {
				Object[] lArgs = { lWerk.getTitel() };
				String lMsg = MessageFormat.format(cTx.gS("yBereitsArchiv"), lArgs);

				int lRes = frage(lMsg, cTx.gS("dBestellung"));

				if (lRes != SWT.YES) {
					continue;
				}

			}

			/* wenn nur eins bestellt werden soll, dann noch mal nachfragen */
			if (pSel.length == 1 && lFrage) {
				Object[] lArgs = { new Integer(lWerk.getKatalogNr()), lWerk.getName1(), lWerk.getTitel() };
				String lMsg = MessageFormat.format(cTx.gS("ySollWerkFuerDaisyOnlineBestellt"), lArgs);
				if (cTx.getZeigeAlleMeldungen()) {
					int lRes = frage(lMsg, cTx.gS("dBestellung"));
					if (lRes != SWT.YES) {
						continue;
					}
				}
			}

			/*
			 * Online bestellen und Werk als bestellt markieren
			 */
			Object lRet = Bst.restClient.bestelleWerk(
					cTx.getAktTypWerkNr(), 36, lWerk.getKatalogNr(), false);

			// Reply decoding is the same as in bestelleWerke: a result object counts as 200,
			// anything else is an Integer status.
			RenvotorResultBestellungXML lResult = null;
			RenvotorBestellungXML lBestXML = null;
			int lStatus = 0;
			if (lRet instanceof RenvotorResultBestellungXML) {
				/* RenvotorResultBestellungXML */
				lResult = (RenvotorResultBestellungXML) lRet;
				lStatus = HttpURLConnection.HTTP_OK;
				ArrayList lBestListe = lResult.getTrefferliste();
				lBestXML = (RenvotorBestellungXML) lBestListe.get(0);
			} else {
				/* Integer */
				lStatus = ((Integer) lRet).intValue();
			}

			// On 200 the order is saved with the family number and family sequence number from the
			// server reply, marked as ordered and committed at once.
			if (lStatus == HttpURLConnection.HTTP_OK) {
				/* die Bestellung wird in der DB gespeichert */
				ProfilBestellung lBest = new ProfilBestellung(cTx.getAktTypWerkNr(), 36, lWerk.getKatalogNr(), 0,
						Bst.getDatumStr(Bst.heute));

				lBest.setName1(lWerk.getName1());
				lBest.setTitel(lWerk.getTitel());
				lBest.setFamNr((int) lBestXML.getFamNr());
				lBest.setFamFolgeNr(lBestXML.getFamFolgeNr());

				lBest.speichernDB();
				lWerk.setBestellt(true);
				RenvotorDB.commit();

			} else if (lStatus == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				// 408 logs the user out and ends the method; orders saved so far in the loop are
				// already committed.
				cTx.setAngemeldet(false);
				meldung("Zeitablauf - bitte neu anmelden (login)");
				return;
			} else if (lStatus == HttpURLConnection.HTTP_UNAVAILABLE) {
				meldung("Keine Internetverbindung?");
				return;
			} else {
				meldung("Fehler bei Bestellung für " + lWerk.getKatalogNr());
				/* es hat nicht geklappt, naechste Bestellung versuchen */
				continue;
			}

			lAnzBestellt++;

		} /* for */

		RenvotorDB.commit();

		// The profile list is only flagged for refresh when at least one work was ordered.
		if (lAnzBestellt > 0) {
			cTx.setProfLiAktualisieren(true);
		}

		Object[] lArgs = { new Integer(lAnzBestellt) };
		String lMsg = MessageFormat.format(cTx.gS("yBuecherBestellt"), lArgs);
		meldung(lMsg);
		cTx.log(5, lMsg);
	}

	public void bestellungenZeigenFkt() {
		// Opens screen 5; setBestellungenZeigen enables this action only while offline orders
		// exist.
		try {
			cTx.zeigeNeuesBild(5);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/* das Detail wird nur bei der lokalen Suche gefuellt, nicht bei der Onlinesuche */
	public void zeigeWerkDetail() throws Exception {

		// Syncs the current hit of the context with the table selection before it is read below.
		setAktTreffer();

		if (!cTx.istOnlineSuche()) {

			// Stores the current hit so alleFamTitelBestellenFkt later orders the family of the
			// row shown.
			aktWerk = sc.getAktTreffer();
			Werk lWerk = (Werk) aktWerk;

			/* Button fuer komplette Familie nur enabled, wenn auch FamNr da ist */
			if (lWerk.getFamNr() == 0) {
				// Family number 0 means the work has no family, so the family order button is
				// disabled.
				setButtonEnabled(BMenues.mAlleFamWerkeBestellen, famTitelBestellen, false);
			} else {
				setButtonEnabled(BMenues.mAlleFamWerkeBestellen, famTitelBestellen, true);
			}

			StringBuffer lsb = null;

			// The detail text depends on the work type; Daisy detail also gets the short name of
			// the current library.
			switch (cTx.getAktTypWerkNr()) {
			case 1:
				lsb = lWerk.getDetailDaisy(cTx.getAktLib().getLibKurzName());
				break;
			case 2:
				lsb = lWerk.getDetailBraille();
				break;
			case 3:
				lsb = lWerk.getDetailFilm();
			default:
				break;
			}

			// Writes into whichever detail widget this build created.
			if (cTx.istDetailStyledText()) {
				detailStyledText.setText(lsb.toString());
			} else {
				detailText.setText(lsb.toString());
			}
		}
	}

	/* ohne Auswahl in der Tabelle wird der erste Treffer der aktuelle */
	private void setAktTreffer() throws Exception {

		// Takes the first selected index, or 0 when nothing is selected; a selection {4, 7} makes
		// 4 the current hit.
		int i = 0;
		int[] lSel = getSelectedTreffer();
		if (lSel.length != 0) {
			i = lSel[0];
		}
		sc.setAktTrefferNr(i);

	}

	public void erweiterteSucheFkt() {
		try {
			// Starts a fresh search context for the current work type and shows screen 2.
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), 4);
			cTx.zeigeNeuesBild(2);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void erweiterteSucheZuletztFkt() {
		try {
			// Reuses the last search context; the button for this only has an action id when
			// Bst.letzterSC was set at createMaske.
			Bst.aktSC = Bst.letzterSC;
			cTx.zeigeNeuesBild(2);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * Auswahl in der Tabelle feststellen
	 */
	private int[] getSelectedTreffer() throws Exception {

		// Callers treat an empty array as no selection, so setAktTreffer falls back to 0 and
		// daisyHoerprobeFkt stops with a message.
		return werkTable.getSelectionIndices();
	}

	/* hier gibt es nichts zu speichern */
	public void speichernFkt() {
	}

	public void abbrechenFkt() {
		// Cancel only rebuilds the screen in mode 0 with an empty status line, which reads the
		// current hit again.
		try {
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * *********************** Navigieren in der Liste **************************
	 */

	public void firstSeiteFkt() {
		try {
			// Online, page 1 is set on the result and the context's result is replaced by a fresh
			// page from the REST client; locally, hit 0 becomes current and the rebuild selects
			// that row.
			if (cTx.istOnlineSuche()) {
				if (sc.result.getAktSeiteNr() == 1) {
					meldung("REST: Die 1. Seite wird angezeigt");
					return;
				}
				sc.result.setAktSeiteNr(1);
				sc.result = Bst.restClient.sucheBlaettern(sc);
			} else {
				int lNext = 0;
				sc.setAktTrefferNr(lNext);
			}
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void priorSeiteFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				if (sc.result.getAktSeiteNr() == 1) {
					meldung("REST: Keine vorherige Seite");
					return;
				}
				// Online, goes back one page and fetches it, replacing sc.result.
				sc.result.setAktSeiteNr(sc.result.getAktSeiteNr() - 1);
				sc.result = Bst.restClient.sucheBlaettern(sc);
			} else {
				// Locally, moves the current hit back 15 rows without going below 0: hit 20 goes
				// to 5, hit 7 is limited to -7 and goes to 0, and at hit 0 the result -15 triggers
				// the message.
				int lAnzWeiter = -15;
				if (sc.getAktTrefferNr() > 0) {
					/* eine Seite auf keinen Fall ueber 0 hinaus */
					if (sc.getAktTrefferNr() + lAnzWeiter < 0) {
						lAnzWeiter = sc.getAktTrefferNr() * -1;
					}
				}
				int lPrior = sc.getAktTrefferNr() + lAnzWeiter;
				if (lPrior < 0) {
					meldung("Keine vorherige Seite");
					return;
				}
				sc.setAktTrefferNr(lPrior);
			}
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void nextSeiteFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				// Online, stops at the last page reported by the result.
				if (sc.result.getAktSeiteNr() == sc.result.getAnzSeiten()) {
					meldung("REST: Keine weitere Seite");
					return;
				}
				sc.result.setAktSeiteNr(sc.result.getAktSeiteNr() + 1);
				sc.result = Bst.restClient.sucheBlaettern(sc);
			} else {
				// Locally, moves the current hit 15 rows on and refuses to pass the end: with 40
				// hits, hit 20 goes to 35 and hit 30 would give 45, so only the message appears.
				int lAnzWeiter = 15;
				int lNext = sc.getAktTrefferNr() + lAnzWeiter;
				if (lNext >= sc.getAnzTreffer()) {
					meldung("Keine weitere Seite");
					return;
				}
				sc.setAktTrefferNr(lNext);
			}
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void lastSeiteFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				if (sc.result.getAktSeiteNr() == sc.result.getAnzSeiten()) {
					meldung("REST: Die letzte Seite wird angezeigt");
					return;
				}
				// Online, jumps to the last page number the result reports and fetches it.
				sc.result.setAktSeiteNr(sc.result.getAnzSeiten());
				sc.result = Bst.restClient.sucheBlaettern(sc);
			} else {
				// Locally, makes the last hit current.
				int lNext = sc.getAnzTreffer() - 1;
				sc.setAktTrefferNr(lNext);
			}
			initMaskeUpdate(0, "");

		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	@Override
	public void zurueckFkt() {
		try {
			// Goes back to screen 1.
			cTx.zeigeNeuesBild(1);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	@Override
	public void zeigeHilfe() {
		try {
			// Shows the help page for this screen.
			cTx.zeigeInfoBild("treffer.html");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	private void setBestellungenZeigen() throws Exception {

		// The order list button is enabled only while at least one offline order exists.
		if (OfflineBestellung.getAnzOfflineBestellungen() != 0) {
			setButtonEnabled(BMenues.mBestellungenZeigen, bestellungenZeigen, true);
		} else {
			setButtonEnabled(BMenues.mBestellungenZeigen, bestellungenZeigen, false);
		}
	}

	@Override
	public void sortNameTitelFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			// Stores the selected row as current hit before sorting; the rebuild reads the current
			// hit from sc again, since sorting may change which entry it is.
			setAktTreffer();
			sc.sortTrefferListe(SuchContext.sortNameTitel);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	@Override
	public void sortTitelFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern as the other sorts, with sort key 2.
			sc.sortTrefferListe(SuchContext.sortTitel);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}
	}

	public void sortSystematikFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern with sort key 3.
			sc.sortTrefferListe(SuchContext.sortSystematik);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	@Override
	public void sortKatalogNrFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern with sort key 4.
			sc.sortTrefferListe(SuchContext.sortKatalogNr);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	@Override
	public void sortSprecherFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern with sort key 6.
			sc.sortTrefferListe(SuchContext.sortSprecher);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	@Override
	public void sortDauerFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern with sort key 7.
			sc.sortTrefferListe(SuchContext.sortDauer);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	public void sortSchriftFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern with sort key 8.
			sc.sortTrefferListe(SuchContext.sortSchrift);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	public void sortDruckortFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern with sort key 9.
			sc.sortTrefferListe(SuchContext.sortDruckort);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	public void sortAnzBandFkt() {
		try {
			if (cTx.istOnlineSuche()) {
				meldung("Kein Sort bei Onlinesuche!");
				return;
			}
			setAktTreffer();
			// Same pattern with sort key 10.
			sc.sortTrefferListe(SuchContext.sortAnzBand);
			initMaskeUpdate(0, "");
		} catch (Exception e) {
			Bst.abbruch("", e);
		}

	}

	public void daisyHoerprobeFkt() {
		try {
			// Only one sample may play at a time; the flag is set by the playback thread below.
			if (cTx.istProbeAktiv()) {
				meldung("Bitte beenden Sie zunächst die laufende Hörprobe.");
				return;
			}
			int[] lSel = getSelectedTreffer();
			if (lSel.length == 0) {
				meldung("Kein Werk ausgewählt.");
				return;
			}
			// Plays the first selected row, taken from the local hit list of the context.
			int lAktNr = lSel[0];
			Werk lWerk = (Werk) sc.getTrefferliste().get(lAktNr);
			// Final copy so the background thread can use it.
			final int lKatalogNr = lWerk.getKatalogNr();
			Bst.log(3, "Hörprobe K-Nr: " + lKatalogNr);

			// Download and playback run on their own thread so the screen keeps reacting; the
			// active flag is set before the download and cleared after playProbe returns.
			Runnable lLongJob = new Runnable() {
				@Override
				public void run() {
					try {
						cTx.setProbeAktiv(true);
						cTx.log(3, "Start Hörprobe: ");
						InputStream lStream = Bst.restClient.getDaisyProbe(lKatalogNr);
						if (lStream != null) {
							cTx.playProbe(lStream);
						}
						cTx.setProbeAktiv(false);
					} catch (Exception e2) {
						Bst.abbruch("", e2);
					}
				}
			};
			new Thread(lLongJob).start();
			// Moves the focus to the stop button so the sample can be stopped at once.
			probeStopButton.setFocus();

		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void daisyHoerprobeStopFkt() {
		try {
			// The message only appears when stopProbe reports that a sample was stopped.
			if (cTx.stopProbe()) {
				meldung("Die Hörprobe wurde beendet.");
			};
			// The focus goes back to the table either way.
			werkTable.setFocus();
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	private void setFocus() throws Exception {
		// wenn focus == null ist das statusText drauf
		if (focus == null) {
			focus = statusText;
		}
		focus.setFocus();

		// Cleared so the next build starts without a stale control.
		focus = null;

	}

	/*
	 * Variante: der Focus wird spaeter ueber invokeLater gesetzt
	 */
	private void setFocusNeu() throws Exception {
		// Same fallback as setFocus, but forceFocus runs later through SwingUtilities.invokeLater
		// and focus is not reset to null.
		if (focus == null) {
			focus = statusText;
		}
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				focus.forceFocus();
			}
		});

	}
}
