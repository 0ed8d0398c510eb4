/*
 * Builds and runs a search form for catalogue works in SWT, filling widget fields that belong to
 * BMaskenFelder. initMaske lays out a block of search fields above a status area, and every widget
 * starts from the current search context Bst.aktSC, so the form reopens with the previous entries.
 * Up to three search-term rows are chained by link combos: a row is shown only while the row above
 * links to it, and the focus listener and sperreSbZeilen keep that rule. The search button leads
 * to zeigeTrefferFkt, which checks the widgets, copies them into the context, runs the lookup on a
 * worker thread behind a wait view, and then either reports no hits or opens the next view with
 * that context. Which date and extra fields appear depends on getAktTypWerkNr(), and
 * setSuchkriterien must read exactly the widgets that the same branch built.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.katalog.Werk;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.BMaskenFelder;

import java.awt.event.ItemEvent;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SuchBild extends BMaskenFelder {
    /**
     * Menu table with four rows, where only the first and fourth hold an entry. The same table
     * goes to createMenuSet and to createMaskenMenuBar, and mZeigeTreffer is also the code of the
     * search button built in createBild10SuchFelder.
     */
    private int                 menuTab[][]      = { { BMenues.mZurueck }, {}, {},
                                                     { BMenues.mZeigeTreffer } };
    /**
     * One listener shared by the link combos of rows 0 and 1. It finds the row by comparing the
     * event widget with logVerBox.
     */
    private FocusAdapter lvFocusListener;

	public SuchBild(String pTitel) throws Exception {
		super(pTitel);
	} // Konstruktor

	public void createMaske() throws Exception {
		// The menu set is built from menuTab before the mask is initialised with an empty status
		// message.
		menuSet = createMenuSet(menuTab, null);
		initMaske("");
	} // createMaske

	protected void initMaskeUpdate(int pModus, String pMsg) throws Exception {
	} // initMaskeUpdate

	@Override
	protected void initMaske(Composite pParent, String pMsg) throws Exception {
		// Two blocks are stacked in a FormLayout: the search fields start 10 pixels below the top,
		// and the status area is attached 10 pixels below them and stretched to the bottom and
		// right edges.
		FormLayout lFL = new FormLayout();
		pParent.setLayout(lFL);

		Composite lC10;
		Composite lC90;

		SuchContext lSC = Bst.aktSC;
		lC10 = createBild10SuchFelder(pParent, lSC);
		configureLayout(lC10, new FormAttachment(0, 0), new FormAttachment(0, 10), new FormAttachment(100,0), null);
		
		lC90 = createBild90Status(pParent);
		configureLayout(lC90, new FormAttachment(0, 0), new FormAttachment(lC10, 10), new FormAttachment(100,0), new FormAttachment(100,0));

		// Must run after createBild10SuchFelder, because createBild20Suchbegriffe first enables
		// every row; this call then hides the rows that the stored links do not reach.
		sperreSbZeilen(lSC);
		statusText.setText(pMsg);
		// focus was set to the first search text while the fields were built, so that field gets
		// the cursor.
		setFocus();
		createMaskenMenuBar(menuTab);
	} // initMaske

	/**
	 * Builds the search block as a vertical chain of sections. Only search type 4 is handled; any
	 * other value ends in a RenvotorException that carries the number.
	 */
	private Composite createBild10SuchFelder(Composite pParent, SuchContext pSC)
			throws Exception {
		Composite lC = new Composite(pParent, SWT.NULL);
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);
		Composite lCLast = null;
		int lSuchtyp = pSC.getSuchtyp();
		switch (lSuchtyp) {
		case 4:
			Composite lC20 = createBild20Suchbegriffe(lC, pSC);
			configureLayout(lC20, new FormAttachment(0, 0), new FormAttachment(0, 0), new FormAttachment(100,0), null);
			focus = suchbegriffText[0];

			// lCLast always holds the lowest section so far, and each new section is attached 10
			// pixels below it. This keeps the chain intact whether or not the optional archive
			// group is created.
			lCLast = lC20;
			if (cTx.istArchivVorhanden()) {
				Group lC40 = createBild40Archiv(lC, pSC);
				configureLayout(lC40, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
				lCLast = lC40;
			}

			Group lC50 = createBild50Kategorie(lC, pSC);
			configureLayout(lC50, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
			lCLast = lC50;

			// The two branches build different date sections. setSuchkriterien tests the same
			// condition, so it reads only the combos created here.
			if (Bst.cTx.getAktTypWerkNr() != 2) {
				// Spielzeit
				Composite lC60 = createBild60Spielzeit(lC, pSC);
				configureLayout(lC60, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
				lCLast = lC60;

				// Produktion von/bis
				Composite lC70 = createBild70Produktionsdatum(lC, pSC);
				configureLayout(lC70, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
				lCLast = lC70;

				Composite lC72 = createBild72ErschJahr(lC, pSC);
				configureLayout(lC72, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
				lCLast = lC72;
			} else {
				// Produktion von/bis
				Composite lC75 = createBild75Produktionsjahr(lC, pSC);
				configureLayout(lC75, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
				lCLast = lC75;
				
				// Schriftart
				Composite lC80 = createBild80Schriftart(lC, pSC);
				configureLayout(lC80, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
				lCLast = lC80;
				
				// Max Anzahl Baende
				Composite lC85 = createBild85MaxAnzBand(lC, pSC);
				configureLayout(lC85, new FormAttachment(0, 0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
				lCLast = lC85;					
			}

			// Same code mZeigeTreffer as the fourth menuTab row, so the button and the menu entry trigger
			// the same function.
			Button lZeigeTreffer = createActionButton(lC, BMenues.mZeigeTreffer /* zeigeTrefferFkt */);
			configureLayout(lZeigeTreffer, new FormAttachment(0,0), new FormAttachment(lCLast, 10), new FormAttachment(100,0), null);
			// Making it the shell's default button lets Enter start the search from any field.
			cTx.aktShell.getShell().setDefaultButton(lZeigeTreffer);
			// The block is packed only after every section is attached, so its size covers the
			// whole chain.
			lC.pack();
			return lC;

		default:
			throw new RenvotorException("Suchtyp: " + lSuchtyp);
		} // switch
	} // createBild10SuchFelder

	/**
	 * Builds three search-term rows in a 7-column grid. Each row holds label, text, link combo and
	 * four checkboxes, which is exactly 7 cells, so every row fills one grid line. The widget
	 * arrays are created anew each time the form is built.
	 */
	private Composite createBild20Suchbegriffe(Composite pParent, SuchContext pSC) throws Exception {
		Composite lC = new Composite(pParent, SWT.NULL);
		GridLayout lGL = new GridLayout(7, false);
		lC.setLayout(lGL);
		suchbegriffText = new Text[3];
		logVerBox = new Combo[3];
		// Verknuepfung gewaehlt: naechste Zeile freigeben; keine: folgende Zeilen sperren
		lvFocusListener = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					cTx.log(5, "FocusEvent");
					Combo lCombo = (Combo)e.widget;
					for (int i = 0; i < 3; i++) {
						if (lCombo == logVerBox[i]) {
							cTx.log(5, "Combo: " + i);
							int lSel = logVerBox[i].getSelectionIndex();
							// The i < 2 check keeps i + 1 inside the three-element arrays, and the
							// isEnabled test stops the focus from jumping again when the row is
							// already open.
							if (lSel > 0 && i < 2 && ! suchbegriffText[i+1].isEnabled()) {
								freigabeSb(i+1);
								suchbegriffText[i+1].setFocus();
							}
							if (lSel == 0 && i < 2) {
								for (int j = i + 1; j < 3; j++) {
									sperreSb(j);
								}
							}
							// Only one combo can match, so the search stops once that row is
							// handled.
							return;
						} // wenn verweis auf die richtige logVerBox
					} // for i
				} catch(Exception ex) {
					// Any exception thrown while showing or hiding rows goes to Bst.abbruch
					// instead of escaping the SWT event loop.
					Bst.abbruch("", ex);
				}
			} // focusLost
		}; // FocusListener
		
		titelCheck = new Button[3];
		inhaltCheck = new Button[3];
		autorCheck = new Button[3];
		sprecherCheck = new Button[3];
		for (int i = 0; i < 3; i++) {
			// The row label is the row number followed by the localised search-word text.
			Label lLabel = createLabel(lC, SWT.LEFT, (i + 1) + "."
					+ cTx.gS("sSuchwort"));
            GridData lSpalte1 = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
			lSpalte1.widthHint = 100; // pixels
			lLabel.setLayoutData(lSpalte1);

			suchbegriffText[i] = createText(lC, SWT.BORDER, "", true);
			suchbegriffText[i].setText(pSC.getSbText(i));
			GridData lSpalte2 = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
			lSpalte2.widthHint = 200;
			suchbegriffText[i].setLayoutData(lSpalte2);
			// Rows 0 and 1 get the link list, preselected from the context and watched by the
			// focus listener. Row 2 gets the end list with no preselection and no listener,
			// because no row follows it.
			if (i < 2) {
				logVerBox[i] = createCombo(lC, logVerStr);
				logVerBox[i].select(pSC.getSbVerknuepfung(i));
				logVerBox[i].addFocusListener(lvFocusListener);
			} else {
				logVerBox[i] = createCombo(lC, logVerStrEnde);
			}
			logVerBox[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
			((GridData)logVerBox[i].getLayoutData()).widthHint = 150;

			titelCheck[i] = createCheckButton(lC, cTx.gS("sTitel"), 
					pSC.getSbTitel(i));
			titelCheck[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
			((GridData)titelCheck[i].getLayoutData()).widthHint = 100;
			inhaltCheck[i] = createCheckButton(lC, cTx.gS("sInhalt"), pSC
					.getSbInhalt(i));
			inhaltCheck[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
			((GridData)inhaltCheck[i].getLayoutData()).widthHint = 100;
			autorCheck[i] = createCheckButton(lC, cTx.gS("sAutor"), pSC
					.getSbName(i));
			autorCheck[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
			((GridData)autorCheck[i].getLayoutData()).widthHint = 100;
			// For getAktTypWerkNr() == 2 the fourth checkbox is labelled Druckort. Either way it
			// is stored through setSbSprecher and setSbGelesenVon.
			if (Bst.cTx.getAktTypWerkNr() == 2) {
				// Sprecher --- Druckort
				sprecherCheck[i] = createCheckButton(lC, "Druckort", pSC
						.getSbSprecher(i));				
				
			} else {
				sprecherCheck[i] = createCheckButton(lC, cTx.gS("sSprecher"), pSC
						.getSbSprecher(i));
			}
			sprecherCheck[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
			((GridData)sprecherCheck[i].getLayoutData()).widthHint = 100;

			// Every row starts visible and enabled here. initMaske hides the unreachable rows
			// afterwards through sperreSbZeilen.
			freigabeSb(i);
		} // for i
		return lC;
	} // createBild20Suchbegriffe

	/**
	 * Row i stays hidden when the stored link of row i - 1 is 0. Row 0 is never hidden. The test
	 * reads the context, not the combos.
	 */
	protected void sperreSbZeilen(SuchContext pSC) throws Exception {
		for (int i = 1; i < 3; i++) {
			if (pSC.getSbVerknuepfung(i - 1) == SuchContext.logEnde) {
				sperreSb(i);
			}
		}
	} // sperreSbZeilen

	/**
	 * Reverses sperreSb for row i: it shows and enables all six widgets of the row but leaves the
	 * link combo's selection as it is.
	 */
	protected void freigabeSb(int i) throws Exception {
		cTx.log(7, "freigabeSb " + i);
		suchbegriffText[i].setVisible(true);
		logVerBox[i].setVisible(true);
		titelCheck[i].setVisible(true);
		inhaltCheck[i].setVisible(true);
		autorCheck[i].setVisible(true);
		if (sprecherCheck[i] != null) {
			sprecherCheck[i].setVisible(true);
		}
		suchbegriffText[i].setEnabled(true);
		logVerBox[i].setEnabled(true);
		titelCheck[i].setEnabled(true);
		inhaltCheck[i].setEnabled(true);
		autorCheck[i].setEnabled(true);
		if (sprecherCheck[i] != null) {
			sprecherCheck[i].setEnabled(true);
		}
	} // freigabeSb

	protected void sperreSb(int i) throws Exception {
		cTx.log(7, "sperreSb " + i);
		// Resetting the link to index 0 before hiding the row means setSuchkriterien stops its row
		// loop here, even if the row had been linked before.
		logVerBox[i].select(0);
		
		suchbegriffText[i].setVisible(false);
		logVerBox[i].setVisible(false);
		titelCheck[i].setVisible(false);
		inhaltCheck[i].setVisible(false);
		autorCheck[i].setVisible(false);
		if (sprecherCheck[i] != null) {
			sprecherCheck[i].setVisible(false);
		}
		suchbegriffText[i].setEnabled(false);
		logVerBox[i].setEnabled(false);
		titelCheck[i].setEnabled(false);
		inhaltCheck[i].setEnabled(false);
		autorCheck[i].setEnabled(false);
		if (sprecherCheck[i] != null) {
			sprecherCheck[i].setEnabled(false);
		}
	} // sperreSb

	/**
	 * An outer group with a 5-pixel vertical margin holds the titled archive group, which
	 * stretches across its full width.
	 */
	private Group createBild40Archiv(Composite pParent, SuchContext pSC)
			throws Exception {
		Group lC = new Group(pParent, SWT.SHADOW_NONE);
		FormLayout lFl = new FormLayout();
		lFl.marginHeight = 5;
		lC.setLayout(lFl);

		Group lC42 = createBild42Archiv(lC, pSC);
		FormData lC42Data = new FormData();
		lC42Data.left = new FormAttachment(0, 0);
		lC42Data.right = new FormAttachment(100, 0);
		lC42.setLayoutData(lC42Data);
		lC.pack();
		return lC;
	} // createBild40Archiv
	
	private Group createBild42Archiv(Group pParent, SuchContext pSC)
		throws Exception {
		Group lC = new Group(pParent, SWT.SHADOW_NONE);
		lC.setText(cTx.gS("sArchivSuche"));
		lC.setLayout(new RowLayout(SWT.HORIZONTAL));

		// Three mutually exclusive choices. The last one starts selected, and setSuchkriterien
		// passes all three states to setSuchArchiv.
		archivRadioNur = createRadioButton(lC, cTx.gS("sArchivNur"), false);
		archivRadioNicht = createRadioButton(lC, cTx.gS("sArchivNicht"), false);
		archivRadioNein = createRadioButton(lC, cTx.gS("sArchivNein"), true);
		lC.pack();
		return lC;
	} // createBild42Archiv

	/**
	 * The category combo is filled from the library's systematics values, preselected from the
	 * context's index, and spans from 10% to 90% of the group's width.
	 */
	private Group createBild50Kategorie(Composite pParent, SuchContext pSC)
			throws Exception {
		Group lC = new Group(pParent, SWT.SHADOW_NONE);
		lC.setText(cTx.gS("sKatBuecherAus"));

		FormLayout lFl = new FormLayout();
		lFl.marginHeight = 5;
		lC.setLayout(lFl);

		kategorieBox = createCombo(lC,
				Bst.cTx.getAktLib().getSystematikValues());
		kategorieBox.select(pSC.getSuchKategorieInd());
		FormData lKategorieBoxData = new FormData();
		lKategorieBoxData.top = new FormAttachment(0, 0);
		lKategorieBoxData.left = new FormAttachment(10, 0);
		lKategorieBoxData.right = new FormAttachment(90, 0);
		kategorieBox.setLayoutData(lKategorieBoxData);

		lC.pack();
		return lC;
	} // createBild50Kategorie

	/**
	 * A caption line spans the full width. Below it, min combo, "und" label and max combo sit in
	 * one row, each attached to the right of the previous one. Both combos share the time table
	 * from the context.
	 */
	private Composite createBild60Spielzeit(Composite pParent, SuchContext pSC)
			throws Exception {
		Composite lC = new Composite(pParent, SWT.NULL);
		lC.setLayout(new RowLayout(SWT.VERTICAL));

		Group lCZeit = new Group(lC, SWT.SHADOW_NONE);
		FormLayout lFL = new FormLayout();
		lCZeit.setLayout(lFL);
		lCZeit.setText(cTx.gS("sSpielzeit"));
		Label lEsSollenLabel = createLabel(lCZeit, SWT.LEFT, cTx
				.gS("sSpielEsSollen"));
		configureLayout(lEsSollenLabel, new FormAttachment(0, 0), new FormAttachment(0,5), new FormAttachment(100, 0), null);

		minZeitBox = createCombo(lCZeit, pSC.getZeitTab());
		minZeitBox.setSize(200, 100);
		configureLayout(minZeitBox, new FormAttachment(0, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		Label lUndLabel = createLabel(lCZeit, SWT.LEFT, cTx.gS("sUnd"));
		configureLayout(lUndLabel, new FormAttachment(minZeitBox, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		maxZeitBox = createCombo(lCZeit, pSC.getZeitTab());
		maxZeitBox.setSize(200, 100);
		configureLayout(maxZeitBox, new FormAttachment(lUndLabel, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		// Selections are set only after both combos exist and hold their items, so the stored
		// indexes point into filled lists.
		minZeitBox.select(pSC.getMinSpieldauerInd());
		maxZeitBox.select(pSC.getMaxSpieldauerInd());
		
		lCZeit.pack();
		lC.pack();
		return lC;
	} // createBild60Spielzeit

	/**
	 * Same layout as the play-time section, but the von/bis combos use the production-date table
	 * and indexes.
	 */
	private Composite createBild70Produktionsdatum(Composite pParent,
			SuchContext pSC) throws Exception {
		Composite lC = new Composite(pParent, SWT.NULL);
		lC.setLayout(new RowLayout(SWT.VERTICAL));
		
		Group lCProd = new Group(lC, SWT.SHADOW_NONE);
		FormLayout lFL = new FormLayout();
		lCProd.setLayout(lFL);
		lCProd.setText(cTx.gS("sProduktionsdatum"));

		Label lEsSollenLabel = createLabel(lCProd, SWT.LEFT, cTx.gS("sProdEsSollen"));
		configureLayout(lEsSollenLabel, new FormAttachment(0, 0), new FormAttachment(0, 5), new FormAttachment(100, 0), null);

		// vonProdBox and bisProdBox are also assigned in createBild75Produktionsjahr. Only one of
		// the two methods runs for a given form, depending on the branch in
		// createBild10SuchFelder.
		vonProdBox = createCombo(lCProd, pSC.getProdStrTab());
		vonProdBox.setSize(200, 100);
		configureLayout(vonProdBox, new FormAttachment(0, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		Label lUndLabel = createLabel(lCProd, SWT.LEFT, cTx.gS("sUnd"));
		configureLayout(lUndLabel, new FormAttachment(vonProdBox, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		bisProdBox = createCombo(lCProd, pSC.getProdStrTab());
		bisProdBox.setSize(200, 100);
		configureLayout(bisProdBox, new FormAttachment(lUndLabel, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		vonProdBox.select(pSC.getVonProdInd());
		bisProdBox.select(pSC.getBisProdInd());

		lCProd.pack();
		lC.pack();
		return lC;
	} // createBild70Produktionsdatum

	/**
	 * Same von/bis layout, but for the publication year. It is built only in the branch where
	 * getAktTypWerkNr() != 2.
	 */
	private Composite createBild72ErschJahr(Composite pParent,
			SuchContext pSC) throws Exception {
		Composite lC = new Composite(pParent, SWT.NULL);
		lC.setLayout(new RowLayout(SWT.VERTICAL));
		
		Group lCErsch = new Group(lC, SWT.SHADOW_NONE);
		FormLayout lFL = new FormLayout();
		lCErsch.setLayout(lFL);
		lCErsch.setText(cTx.gS("sErschJahr"));

		Label lEsSollenLabel = createLabel(lCErsch, SWT.LEFT, cTx.gS("sErschEsSollen"));
		configureLayout(lEsSollenLabel, new FormAttachment(0, 0), new FormAttachment(0, 5), new FormAttachment(100, 0), null);

		vonErschBox = createCombo(lCErsch, pSC.getErschStrTab());
		vonErschBox.setSize(200, 100);
		configureLayout(vonErschBox, new FormAttachment(0, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		Label lUndLabel = createLabel(lCErsch, SWT.LEFT, cTx.gS("sUnd"));
		configureLayout(lUndLabel, new FormAttachment(vonErschBox, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		bisErschBox = createCombo(lCErsch, pSC.getErschStrTab());
		bisErschBox.setSize(200, 100);
		configureLayout(bisErschBox, new FormAttachment(lUndLabel, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		vonErschBox.select(pSC.getVonErschInd());
		bisErschBox.select(pSC.getBisErschInd());

		lCErsch.pack();
		lC.pack();
		return lC;
	} // createBild72ErschJahr
	
	/**
	 * Like createBild70Produktionsdatum, but titled as a production year. It is used when
	 * getAktTypWerkNr() == 2 and fills the same vonProdBox and bisProdBox fields.
	 */
	private Composite createBild75Produktionsjahr(Composite pParent,
			SuchContext pSC) throws Exception {
		Composite lC = new Composite(pParent, SWT.NULL);
		lC.setLayout(new RowLayout(SWT.VERTICAL));
		
		Group lCProd = new Group(lC, SWT.SHADOW_NONE);
		FormLayout lFL = new FormLayout();
		lCProd.setLayout(lFL);
		lCProd.setText(cTx.gS("sProduktionsjahr"));

		Label lEsSollenLabel = createLabel(lCProd, SWT.LEFT, cTx.gS("sProdEsSollen"));
		configureLayout(lEsSollenLabel, new FormAttachment(0, 0), new FormAttachment(0, 5), new FormAttachment(100, 0), null);

		vonProdBox = createCombo(lCProd, pSC.getProdStrTab());
		vonProdBox.setSize(200, 100);
		configureLayout(vonProdBox, new FormAttachment(0, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		Label lUndLabel = createLabel(lCProd, SWT.LEFT, cTx.gS("sUnd"));
		configureLayout(lUndLabel, new FormAttachment(vonProdBox, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		bisProdBox = createCombo(lCProd, pSC.getProdStrTab());
		bisProdBox.setSize(200, 100);
		configureLayout(bisProdBox, new FormAttachment(lUndLabel, 10), new FormAttachment(lEsSollenLabel, 5), null, null);

		vonProdBox.select(pSC.getVonProdInd());
		bisProdBox.select(pSC.getBisProdInd());

		lCProd.pack();
		lC.pack();
		return lC;
	} // createBild75Produktionsjahr
	
	/**
	 * Font combo filled from the library's font values and preselected from the context's index.
	 * It is placed like the category combo, from 10% to 90% of the width.
	 */
	private Group createBild80Schriftart(Composite pParent, SuchContext pSC)
		throws Exception {
		Group lC = new Group(pParent, SWT.SHADOW_NONE);
		lC.setText("Schriftart");

		FormLayout lFl = new FormLayout();
		lFl.marginHeight = 5;
		lC.setLayout(lFl);

		schriftartBox = createCombo(lC,
				Bst.cTx.getAktLib().getSchriftartValues());
		schriftartBox.select(pSC.getSuchSchriftartInd());
		FormData lSchriftartBoxData = new FormData();
		lSchriftartBoxData.top = new FormAttachment(0, 0);
		lSchriftartBoxData.left = new FormAttachment(10, 0);
		lSchriftartBoxData.right = new FormAttachment(90, 0);
		schriftartBox.setLayoutData(lSchriftartBoxData);

		lC.pack();
		return lC;		
	} // createBild80Schriftart
	
    /**
     * Text field for the maximum number of volumes, where 0 means any number as the caption says.
     * The initial value is the context's number converted to text.
     */
    private Composite createBild85MaxAnzBand(Composite pParent, SuchContext pSC)
        throws Exception {
        Composite lC = new Composite(pParent, SWT.NULL);
        lC.setLayout(new RowLayout(SWT.VERTICAL));
        
        Group lCBand = new Group(lC, SWT.SHADOW_NONE);
        FormLayout lFL = new FormLayout();
        lCBand.setLayout(lFL);
        lCBand.setText("Max Anzahl B\u00e4nde, 0 = beliebig");
        Label lLabel = createLabel(lCBand, SWT.LEFT, "Max B\u00e4nde:");
        configureLayout(lLabel, new FormAttachment(0, 0), new FormAttachment(0, 5), new FormAttachment(100, 0), null);

        maxAnzBandText = createText(lCBand, SWT.BORDER, "", true);
        maxAnzBandText.setText("" + pSC.getSuchMaxAnzBand());
        // nur Ziffern zulassen
        maxAnzBandText.addListener(SWT.Verify, new Listener() {
		    public void handleEvent(Event e) {
				String string = e.text;
				char [] chars = new char [string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (! ('0' <= chars [i] && chars [i] <= '9')) {
						e.doit = false;
						return;
					}
				}
		      } // handleEvent
		 }); // addListener
        
        configureLayout(maxAnzBandText, new FormAttachment(0, 10), new FormAttachment(lLabel, 20), new FormAttachment(100, 0), null);

        lCBand.pack();
        lC.pack();
        return lC;
    } // createBild85MaxAnzBand       

	/**
	 * Mirrors each checkbox toggle into Bst.aktSC. The four loops find the row of the source
	 * widget, one loop per checkbox kind. When an uncheck leaves a row with no field selected,
	 * that checkbox is checked again, so a row always keeps at least one field. setSuchkriterien
	 * later copies all checkbox states into the context once more.
	 */
	public void itemStateChanged(ItemEvent e) {
		try {
		Object source = e.getSource();
		for (int i = 0; i < 3; i++) {
			if (source == titelCheck[i]) {
				if (titelCheck[i].getSelection()) {
					// The titel box's state goes into the context's titel flag for row i.
					Bst.aktSC.setSbTitel(true, i);
				} else {
					Bst.aktSC.setSbTitel(false, i);
					if (alleFelderNotChecked(i)) {
						// alle deselektiert; jetzt muss ich eins davon selektieren
						titelCheck[i].setSelection(true);
					}
				}
				break;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (source == inhaltCheck[i]) {
				if (inhaltCheck[i].getSelection()) {
					Bst.aktSC.setSbInhalt(true, i);
				} else {
					Bst.aktSC.setSbInhalt(false, i);
					if (alleFelderNotChecked(i)) {
						inhaltCheck[i].setSelection(true);
					}
				}
				break;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (source == autorCheck[i]) {
				if (autorCheck[i].getSelection()) {
					Bst.aktSC.setSbName(true, i);
				} else {
					Bst.aktSC.setSbName(false, i);
					if (alleFelderNotChecked(i)) {
						autorCheck[i].setSelection(true);
					}
				}
				break;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (source == sprecherCheck[i]) {
				if (sprecherCheck[i].getSelection()) {
					// The fourth checkbox is stored as setSbGelesenVon, whichever label it shows.
					Bst.aktSC.setSbGelesenVon(true, i);
				} else {
					Bst.aktSC.setSbGelesenVon(false, i);
					if (alleFelderNotChecked(i)) {
						sprecherCheck[i].setSelection(true);
					}
				}
				break;
			}
		}	
		} catch(Throwable t) {
			// Any failure, including Errors, goes to Bst.abbruch because this handler cannot
			// throw.
			Bst.abbruch("itemStateChanged", t);
		}											
	} // itemStateChanged
	
	// true, wenn in Zeile i kein Suchfeld angehakt ist
	private boolean alleFelderNotChecked(int i) throws Exception {
		// Starts at true, and any checked box of row i turns it to false.
		boolean lAlleFelderNotChecked = true;
		if (titelCheck[i].getSelection()) {
			lAlleFelderNotChecked = false;
		}
		if (inhaltCheck[i].getSelection()) {
			lAlleFelderNotChecked = false;
		}
		if (autorCheck[i].getSelection()) {
			lAlleFelderNotChecked = false;
		}
		if (sprecherCheck[i].getSelection()) {
			lAlleFelderNotChecked = false;
		}
		return lAlleFelderNotChecked;
	}

	public void popupMenuWillBecomeVisible() {
	} // popupMenuWillBecomeVisible

	public void popupMenuWillBecomeInvisible() {
	} // popupMenuWillBecomeInvisible

	/**
	 * Resets the current context and fills it from the widgets. If the input is refused it returns
	 * without searching. Otherwise it records the context as Bst.letzterSC, runs the lookup, and
	 * shows either a no-hits message or view 4 with the same context.
	 */
	public void zeigeTrefferFkt() {
		try {
			SuchContext lSC = Bst.aktSC;
			lSC.reset();
			if (!setSuchkriterien(lSC)) {
				return;
			}
			Bst.letzterSC = lSC;
			// The runnable given to BusyIndicator only starts a worker thread and returns, so the
			// lookup in ermittleTreffer runs off the UI thread.
			Runnable lLongJob = new Runnable() {
				public void run() {
					Thread lThread = new Thread(new Runnable() {
						public void run() {
							try {
								ermittleTreffer();
							} catch(Exception e) {
								Bst.abbruch("", e);
							} catch(Throwable t) {
								Bst.abbruch("", t);
							}
							// These run after both catch blocks, so the wait state is ended and
							// the display is woken even when the lookup fails.
							cTx.warteDone();
							cTx.display.wake();
						} //run
					}); // new thread
					lThread.start();
				} //run
			};
			cTx.zeigeWarteBild(Bst.appliName + " ermittelt Daten");
			BusyIndicator.showWhile(cTx.display, lLongJob);
			cTx.disposeWarteBild();

			// The hit count is read from the same object that ermittleTreffer passed to
			// Werk.leseWerk, since both take it from Bst.aktSC.
			int lAnzTreffer = lSC.getAnzTreffer();
			if (lAnzTreffer == 0) {
				meldung(cTx.gS("sKeineTreffer"));
				return;
			} 
			cTx.zeigeNeuesBild(4, lSC);
		} catch(Throwable t) {
			Bst.abbruch("", t);
		}
	} // zeigeTrefferFkt
	
	/**
	 * Passes the current search context to Werk.leseWerk. The results are read from that context
	 * by zeigeTrefferFkt.
	 */
	private void ermittleTreffer() throws Exception {
		SuchContext lSC = Bst.aktSC;
		Werk.leseWerk(lSC);
		return;

	} // ermittleTreffer

	/**
	 * Copies the widgets into pSC and returns false after the first invalid entry, having shown a
	 * message and usually moved the focus. lSuchkrit records whether any criterion other than the
	 * search words was set by a setter that returned true, and the search-word checks below depend
	 * on it.
	 */
	private boolean setSuchkriterien(SuchContext pSC) throws Exception {
		boolean lSuchkrit = false;
		if (cTx.istArchivVorhanden()) {
			if (pSC.setSuchArchiv(archivRadioNein.getSelection(), archivRadioNur
					.getSelection(), archivRadioNicht.getSelection())) {
				lSuchkrit = true;
			}
		}
		if (pSC.setSuchKategorie(kategorieBox)) {
			lSuchkrit = true;
		}
		// The play-time range must be strictly increasing by index. For example, min index 3 with
		// max index 3 is refused.
		if (Bst.cTx.getAktTypWerkNr() != 2) {
			// Spielzeitgrenzen
			if (minZeitBox.getSelectionIndex() >= maxZeitBox
					.getSelectionIndex()) {
				meldung(cTx.gS("sMinZeitGroesserMaxZeit"));
				minZeitBox.setFocus();
				return false;
			}
			if (pSC.setSpieldauer(minZeitBox, maxZeitBox)) {
				lSuchkrit = true;
			}
		}
		// Production year and production date both refuse equal indexes. The publication year
		// below uses > instead, so von == bis is accepted there.
		if (Bst.cTx.getAktTypWerkNr() == 2) {
			// Produktionsjahr
			if (vonProdBox.getSelectionIndex() >= bisProdBox
					.getSelectionIndex()) {
				meldung(cTx.gS("sVonProdGroesserBisProd"));
				vonProdBox.setFocus();
				return false;
			}
			if (pSC.setProduktionsjahr(vonProdBox, bisProdBox)) {
				lSuchkrit = true;
			}
			
			if (pSC.setSuchSchriftart(schriftartBox)) {
				lSuchkrit = true;
			}
			
			if (pSC.setSuchMaxAnzBand(maxAnzBandText)) {
				lSuchkrit = true;
			}
		} else {
			// Produktionsdatum 
			if (vonProdBox.getSelectionIndex() >= bisProdBox
					.getSelectionIndex()) {
				meldung(cTx.gS("sVonProdGroesserBisProd"));
				vonProdBox.setFocus();
				return false;
			}
			if (pSC.setProduktionsdatum(vonProdBox, bisProdBox)) {
				lSuchkrit = true;
			}
			// ErschJahr 
			if (vonErschBox.getSelectionIndex() > bisErschBox
					.getSelectionIndex()) {
				meldung(cTx.gS("sVonErschGroesserBisErsch"));
				vonErschBox.setFocus();
				return false;
			}
			if (pSC.setErschJahr(vonErschBox, bisErschBox)) {
				lSuchkrit = true;
			}
		}
		// Processes the search rows from the top and stops after the first row whose link index is
		// 0. For example, links 1, 0 mean rows 0 and 1 are read and row 2 is not. Row 2 ends the
		// loop in any case.
		Iteration: for (int i = 0; i < 3; i++) {
			int lLogVerInd = logVerBox[i].getSelectionIndex();
			String stringNeu = suchbegriffText[i].getText();
			// An empty search word is allowed when another criterion exists. If row 0 is empty
			// with no link and no criterion, the user must confirm a search without criteria. Any
			// other empty row without a criterion is reported as a required field.
			if (stringNeu == null || stringNeu.length() == 0) {
				if (i == 0 && lLogVerInd == SuchContext.logEnde  && ! lSuchkrit) {
					int lRes = frage(cTx.gS("sOhneSuchKrit"), cTx
						.gS("yFrageText"));
					if (lRes != SWT.YES) {
						return false;
					}
				} else if (! lSuchkrit) { // als erste Bedingung nur das Suchwort zulaessig
					meldung(suchbegriffText[i], "yPflichtfeld");
					return false;					
				}
			}
			pSC.setSbText(suchbegriffText[i].getText(), i);
			pSC.setSbVerknuepfung(logVerBox[i].getSelectionIndex(), i);
			// Every processed row needs at least one search field ticked. The message gets the row
			// number counted from 1.
			if (!titelCheck[i].getSelection() && !inhaltCheck[i].getSelection()
					&& !autorCheck[i].getSelection() && !sprecherCheck[i].getSelection()) {
				Object[] lArgs = { new Integer(i + 1) };
				String lMsg = MessageFormat.format(cTx.gS("sAuswahlFehlt"),
						lArgs);
				meldung(lMsg);
				return false;
			}
			pSC.setSbTitel(titelCheck[i].getSelection(), i);
			pSC.setSbInhalt(inhaltCheck[i].getSelection(), i);
			pSC.setSbName(autorCheck[i].getSelection(), i);
			pSC.setSbGelesenVon(sprecherCheck[i].getSelection(), i);
			if (lLogVerInd == SuchContext.logEnde)
				break Iteration;
		}
		return true;
	} // setSuchkriterien

	@Override
	public void zeigeHilfe() {
		try {
		cTx.zeigeInfoBild("buchsuche.html");
		} catch(Throwable t) {
			Bst.abbruch("", t);
		}				
	} // zeigeHilfe

	/**
	 * Focuses the field chosen during building, or statusText if none was chosen. It then clears
	 * focus, so a later call falls back to statusText unless focus is set again.
	 */
	private void setFocus() throws Exception {
		if (focus == null) {
			focus = statusText;
		}
		focus.setFocus();
		focus = null;
	} // setFocus

} // SuchBild
