/*
 * Base of every screen (Bild) of the program. A screen is built into the one main shell of the
 * context (cTx.aktShell): initMaske(String) makes the screen's composite there and hands it to the
 * screen's initMaske(Composite, String), which lays it out with FormLayout through configureLayout
 * and the widget creators here, and ends with createMaskenMenuBar. Menu items, tool items and
 * action buttons are made from a BMenues menu number: they take label, key and icon from that
 * entry and, when chosen, call by reflection the screen's public method without arguments named
 * by the entry's fktName. Their enabled state is kept per menu number for the life of the screen
 * object, so a number switched off before a rebuild stays off in the rebuilt widgets. Messages and
 * questions are SWT message boxes; while Bst.istDialog is false they are only logged and every
 * question is answered with yes.
 */
package renvotor.tools.bild;

import renvotor.Bst;
import renvotor.RenvotorContext;
import renvotor.tools.BMenues;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Widget-Fabrik, Menue und Meldungen fuer alle Bilder.
 */
public abstract class BMaske
{
	// Set in the declaration, because the field initialisers of BMaskenFelder already call cTx.gS.
	protected RenvotorContext cTx = Bst.cTx;
	protected Control focus;
	protected Text statusText;
	protected StyledText styledStatusText;
	protected Object menuSet;
	protected int modus;
	// Felder der Bilder sind eingabebereit; wird an createText/createStyledText weitergegeben
	protected boolean bildAendern = true;

	// Titel des Fensters, solange dieses Bild gezeigt wird
	private String titel;
	// Freigabe je Menue-Nummer; eine Nummer ohne Eintrag ist frei
	private HashMap<Integer, Boolean> aktionFrei = new HashMap<Integer, Boolean>();
	// Menue-Eintraege, Tool-Items und Buttons je Menue-Nummer
	private HashMap<Integer, ArrayList<Widget>> aktionWidgets = new HashMap<Integer, ArrayList<Widget>>();

	// Gruppe, die den Zeilen 0 bis 3 einer menuTab ihren Titel gibt
	private static final int[] menuGruppen =
	{ BMenues.mDatei, BMenues.mSort, BMenues.mEinstellungen, BMenues.mWerk };
	// Eintraege des Hilfe-Menues, das jedes Bild bekommt
	private static final int[] hilfeMenu =
	{ BMenues.mZeigeHilfe, BMenues.mUeberRenvoTor };

	public BMaske()
	{
	}

	public BMaske(String pTitel)
	{
		titel = pTitel;
	}

	/**
	 * Baut das Bild zum ersten Mal auf.
	 */
	public abstract void createMaske() throws Exception;

	/**
	 * Baut das Bild im Modus pModus mit der Statusmeldung pMsg neu auf.
	 */
	protected abstract void initMaskeUpdate(int pModus, String pMsg) throws Exception;

	/**
	 * Baut den Inhalt des Bildes in pParent auf.
	 */
	protected abstract void initMaske(Composite pParent, String pMsg) throws Exception;

	/**
	 * Erzeugt das Composite des Bildes in der Shell und laesst das Bild darin aufbauen. Die Shell
	 * ist dann schon leer (RenvotorContext.shellToAltShell).
	 */
	protected void initMaske(String pMsg) throws Exception
	{
		Shell lShell = cTx.aktShell.getShell();
		if (titel != null)
		{
			lShell.setText(titel);
		}
		aktionWidgets.clear();
		initMaske(cTx.aktShell.createBildComposite(), pMsg);
		// Grosse Schrift: every control of the window gets the font of the context, including the
		// groups and composites the screens create without the creators here.
		Font lFont = cTx.getBildFont();
		if (lFont != null)
		{
			setzeFont(lShell, lFont);
		}
		lShell.layout(true, true);
	}

	private void setzeFont(Control pControl, Font pFont)
	{
		pControl.setFont(pFont);
		if (pControl instanceof Composite)
		{
			Control[] lKinder = ((Composite) pControl).getChildren();
			for (int i = 0; i < lKinder.length; i++)
			{
				setzeFont(lKinder[i], pFont);
			}
		}
	}

	//---- Menue und Aktionen

	/**
	 * Gibt alle Menue-Nummern der menuTab frei und liefert die Freigabe-Tabelle. pVorgabe wird von
	 * keinem Bild belegt (immer null).
	 */
	protected Object createMenuSet(int[][] pMenuTab, Object pVorgabe)
	{
		aktionFrei.clear();
		for (int i = 0; i < pMenuTab.length; i++)
		{
			for (int j = 0; j < pMenuTab[i].length; j++)
			{
				if (pMenuTab[i][j] > 0)
				{
					aktionFrei.put(pMenuTab[i][j], Boolean.TRUE);
				}
			}
		}
		return aktionFrei;
	}

	/**
	 * Erzeugt die Menueleiste: je nicht leerer Zeile der menuTab ein Menue (Datei, Sortiere,
	 * Einstellungen, Werk), -1 ist ein Trennstrich; dazu das Hilfe-Menue.
	 */
	protected void createMaskenMenuBar(int[][] pMenuTab)
	{
		Shell lShell = cTx.aktShell.getShell();
		Menu lAltMenu = lShell.getMenuBar();
		if (lAltMenu != null)
		{
			lShell.setMenuBar(null);
			lAltMenu.dispose();
		}
		Menu lMenuBar = new Menu(lShell, SWT.BAR);
		for (int i = 0; i < pMenuTab.length && i < menuGruppen.length; i++)
		{
			if (pMenuTab[i].length > 0)
			{
				createMenu(lMenuBar, menuGruppen[i], pMenuTab[i]);
			}
		}
		createMenu(lMenuBar, BMenues.mHilfe, hilfeMenu);
		lShell.setMenuBar(lMenuBar);
	}

	/**
	 * Erzeugt ein Menue der Menueleiste mit dem Titel der Gruppe und den Eintraegen pNummern.
	 */
	private void createMenu(Menu pMenuBar, int pGruppe, int[] pNummern)
	{
		MenuItem lKopf = new MenuItem(pMenuBar, SWT.CASCADE);
		lKopf.setText(BMenues.getMenu(pGruppe).getName());
		Menu lMenu = new Menu(lKopf);
		lKopf.setMenu(lMenu);
		for (int i = 0; i < pNummern.length; i++)
		{
			int lNr = pNummern[i];
			if (lNr == BMenues.mToolbarTrenner)
			{
				new MenuItem(lMenu, SWT.SEPARATOR);
				continue;
			}
			BMenues lM = BMenues.getMenu(lNr);
			if (lM == null)
			{
				Bst.log(3, "Menue-Nummer ohne Eintrag: " + lNr);
				continue;
			}
			MenuItem lItem = new MenuItem(lMenu, lM.isCheckButton() ? SWT.CHECK : SWT.PUSH);
			lItem.setText(lM.getName());
			if (lM.getTaste() != 0)
			{
				lItem.setAccelerator(lM.getTaste());
			}
			// BMenues does not keep the key text ("F1") of its six-argument constructor, so the
			// help key is set here.
			if (lNr == BMenues.mZeigeHilfe)
			{
				lItem.setAccelerator(SWT.F1);
			}
			if (lM.isCheckButton())
			{
				lItem.setSelection(istEingeschaltet(lNr));
			}
			lItem.setEnabled(istAktionFrei(lNr));
			lItem.addListener(SWT.Selection, createAufruf(lM.getFktName()));
			merkeWidget(lNr, lItem);
		}
	}

	/**
	 * Liefert den Zustand einer Einstellung, die im Menue als Haken gezeigt wird.
	 */
	private boolean istEingeschaltet(int pNr)
	{
		switch (pNr)
		{
		case BMenues.mFensterMaximiert:
			return cTx.getMaximiert();
		case BMenues.mUpdateBeiStart:
			return cTx.getUpdateBeiStart();
		case BMenues.mZeigeEndeMeldung:
			return cTx.getZeigeEndeMeldung();
		case BMenues.mZeigeAlleMeldungen:
			return cTx.getZeigeAlleMeldungen();
		case BMenues.mLoginDatenLoeschen:
			return cTx.getLoginDatenLoeschen();
		case BMenues.mOnlineSuche:
			return cTx.istOnlineSuche();
		case BMenues.mPlayAutomatisch:
			return cTx.getPlayAutomatisch();
		case BMenues.mGrosseSchrift:
			return cTx.getGrosseSchrift();
		default:
			return false;
		}
	}

	/**
	 * Listener, der die Funktion pFktName des Bildes aufruft.
	 */
	private Listener createAufruf(final String pFktName)
	{
		return new Listener()
		{
			public void handleEvent(Event e)
			{
				rufeFkt(pFktName);
			}
		};
	}

	/**
	 * Ruft die oeffentliche Methode pFktName ohne Parameter dieses Bildes auf.
	 */
	private void rufeFkt(String pFktName)
	{
		try
		{
			cTx.log(5, "Funktion: " + pFktName);
			getClass().getMethod(pFktName).invoke(this);
		}
		catch (InvocationTargetException e)
		{
			Bst.abbruch(pFktName, e.getCause());
		}
		catch (NoSuchMethodException e)
		{
			Bst.abbruch("Funktion " + pFktName + " gibt es in diesem Bild nicht");
		}
		catch (Throwable t)
		{
			Bst.abbruch(pFktName, t);
		}
	}

	private boolean istAktionFrei(int pNr)
	{
		Boolean lFrei = aktionFrei.get(pNr);
		return lFrei == null || lFrei.booleanValue();
	}

	private void merkeWidget(int pNr, Widget pWidget)
	{
		ArrayList<Widget> lListe = aktionWidgets.get(pNr);
		if (lListe == null)
		{
			lListe = new ArrayList<Widget>();
			aktionWidgets.put(pNr, lListe);
		}
		lListe.add(pWidget);
	}

	/**
	 * Schaltet Menue-Eintraege, Tool-Items und Buttons der Menue-Nummer frei oder sperrt sie; gilt
	 * auch fuer die, die erst spaeter erzeugt werden.
	 */
	protected void setActionEnabled(int pNr, boolean pFrei)
	{
		aktionFrei.put(pNr, Boolean.valueOf(pFrei));
		ArrayList<Widget> lListe = aktionWidgets.get(pNr);
		if (lListe == null)
		{
			return;
		}
		for (int i = 0; i < lListe.size(); i++)
		{
			Widget lW = lListe.get(i);
			if (lW.isDisposed())
			{
				continue;
			}
			if (lW instanceof MenuItem)
			{
				((MenuItem) lW).setEnabled(pFrei);
			}
			else if (lW instanceof ToolItem)
			{
				((ToolItem) lW).setEnabled(pFrei);
			}
			else if (lW instanceof Control)
			{
				((Control) lW).setEnabled(pFrei);
			}
		}
	}

	protected void setActionsEnabled(int[] pNummern, boolean pFrei)
	{
		for (int i = 0; i < pNummern.length; i++)
		{
			setActionEnabled(pNummern[i], pFrei);
		}
	}

	/**
	 * Wie setActionEnabled, dazu der Button pButton; der darf null sein (nicht erzeugt).
	 */
	protected void setButtonEnabled(int pNr, Button pButton, boolean pFrei)
	{
		setActionEnabled(pNr, pFrei);
		if (pButton != null && !pButton.isDisposed())
		{
			pButton.setEnabled(pFrei);
		}
	}

	/**
	 * Erzeugt einen Button fuer die Menue-Nummer; ohne BMenues-Eintrag (z.B. 0) keinen (null).
	 */
	protected Button createActionButton(Composite pParent, int pNr)
	{
		BMenues lM = BMenues.getMenu(pNr);
		if (lM == null)
		{
			return null;
		}
		Button lButton = new Button(pParent, SWT.PUSH);
		lButton.setText(lM.getName());
		lButton.setEnabled(istAktionFrei(pNr));
		lButton.addListener(SWT.Selection, createAufruf(lM.getFktName()));
		merkeWidget(pNr, lButton);
		return lButton;
	}

	/**
	 * Erzeugt ein Tool-Item fuer die Menue-Nummer, mit Icon, wenn BMenues eines nennt.
	 */
	protected void createToolItem(ToolBar pToolBar, int pNr)
	{
		BMenues lM = BMenues.getMenu(pNr);
		if (lM == null)
		{
			return;
		}
		ToolItem lItem = new ToolItem(pToolBar, SWT.PUSH);
		lItem.setText(lM.getName());
		lItem.setToolTipText(lM.getName());
		final Image lIcon = ladeIcon(lM.getIconName());
		if (lIcon != null)
		{
			lItem.setImage(lIcon);
			lItem.addListener(SWT.Dispose, new Listener()
			{
				public void handleEvent(Event e)
				{
					lIcon.dispose();
				}
			});
		}
		lItem.setEnabled(istAktionFrei(pNr));
		lItem.addListener(SWT.Selection, createAufruf(lM.getFktName()));
		merkeWidget(pNr, lItem);
	}

	/**
	 * Laedt ein Icon aus den Ressourcen (/renvotor/, sonst Wurzel); null, wenn es fehlt.
	 */
	private Image ladeIcon(String pName)
	{
		if (pName == null)
		{
			return null;
		}
		InputStream lIn = BMaske.class.getResourceAsStream("/renvotor/" + pName);
		if (lIn == null)
		{
			Bst.log(3, "Icon fehlt: " + pName);
			return null;
		}
		try
		{
			return new Image(cTx.display, lIn);
		}
		catch (Exception e)
		{
			Bst.log(3, "Icon nicht lesbar: " + pName + " " + e);
			return null;
		}
		finally
		{
			try
			{
				lIn.close();
			}
			catch (Exception e)
			{
				// nichts
			}
		}
	}

	//---- Layout

	protected void configureLayout(Control pControl, FormAttachment pLinks, FormAttachment pOben,
			FormAttachment pRechts, FormAttachment pUnten)
	{
		FormData lFD = new FormData();
		lFD.left = pLinks;
		lFD.top = pOben;
		lFD.right = pRechts;
		lFD.bottom = pUnten;
		pControl.setLayoutData(lFD);
	}

	/**
	 * Wie oben, mit der Breite pBreite (gilt, wenn nicht links und rechts angehaengt ist).
	 */
	protected void configureLayout(Control pControl, FormAttachment pLinks, FormAttachment pOben,
			FormAttachment pRechts, FormAttachment pUnten, int pBreite)
	{
		configureLayout(pControl, pLinks, pOben, pRechts, pUnten);
		((FormData) pControl.getLayoutData()).width = pBreite;
	}

	/**
	 * Statuszeile: ein Composite mit statusText am unteren Rand.
	 */
	protected Composite createBild90Status(Composite pParent)
	{
		Composite lC = new Composite(pParent, SWT.NONE);
		lC.setLayout(new FormLayout());
		statusText = new Text(lC, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		configureLayout(statusText, new FormAttachment(0, 0), null, new FormAttachment(100, 0),
				new FormAttachment(100, 0));
		return lC;
	}

	/**
	 * Statuszeile mit StyledText (styledStatusText) am unteren Rand.
	 */
	protected Composite createBild90StyledStatus(Composite pParent)
	{
		Composite lC = new Composite(pParent, SWT.NONE);
		lC.setLayout(new FormLayout());
		styledStatusText = new StyledText(lC, SWT.BORDER | SWT.SINGLE);
		styledStatusText.setEditable(false);
		configureLayout(styledStatusText, new FormAttachment(0, 0), null, new FormAttachment(100, 0),
				new FormAttachment(100, 0));
		return lC;
	}

	//---- Widgets

	protected Label createLabel(Composite pParent, int pStil, String pText)
	{
		Label lLabel = new Label(pParent, pStil);
		lLabel.setText(pText);
		return lLabel;
	}

	/**
	 * Textfeld mit Vorgabe pText; nur mit pAendern eingabebereit.
	 */
	protected Text createText(Composite pParent, int pStil, String pText, boolean pAendern)
	{
		Text lText = new Text(pParent, pAendern ? pStil : pStil | SWT.READ_ONLY);
		lText.setText(pText);
		return lText;
	}

	protected StyledText createStyledText(Composite pParent, int pStil, String pText, boolean pAendern)
	{
		StyledText lText = new StyledText(pParent, pStil);
		lText.setText(pText);
		lText.setEditable(pAendern);
		return lText;
	}

	/**
	 * Auswahlliste mit den Eintraegen pWerte; der erste ist gewaehlt.
	 */
	protected Combo createCombo(Composite pParent, String[] pWerte)
	{
		Combo lCombo = new Combo(pParent, SWT.DROP_DOWN | SWT.READ_ONLY);
		lCombo.setItems(pWerte);
		if (pWerte.length > 0)
		{
			lCombo.select(0);
		}
		return lCombo;
	}

	protected Button createCheckButton(Composite pParent, String pText, boolean pGewaehlt)
	{
		Button lButton = new Button(pParent, SWT.CHECK);
		lButton.setText(pText);
		lButton.setSelection(pGewaehlt);
		return lButton;
	}

	protected Button createRadioButton(Composite pParent, String pText, boolean pGewaehlt)
	{
		Button lButton = new Button(pParent, SWT.RADIO);
		lButton.setText(pText);
		lButton.setSelection(pGewaehlt);
		return lButton;
	}

	/**
	 * Tabelle mit Mehrfachauswahl, Kopfzeile und Linien.
	 */
	protected Table createTableMulti(Composite pParent, int pStil)
	{
		return createTable(pParent, SWT.MULTI | pStil);
	}

	/**
	 * Tabelle mit Einfachauswahl, Kopfzeile und Linien.
	 */
	protected Table createTableSingle(Composite pParent, int pStil)
	{
		return createTable(pParent, SWT.SINGLE | pStil);
	}

	private Table createTable(Composite pParent, int pStil)
	{
		Table lTable = new Table(pParent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | pStil);
		lTable.setHeaderVisible(true);
		lTable.setLinesVisible(true);
		return lTable;
	}

	protected TableColumn createTableColumn(Table pTable, int pStil, String pTitel, int pBreite)
	{
		TableColumn lColumn = new TableColumn(pTable, pStil);
		lColumn.setText(pTitel);
		lColumn.setWidth(pBreite);
		return lColumn;
	}

	protected TableItem createTableItem(Table pTable, int pStil)
	{
		return new TableItem(pTable, pStil);
	}

	//---- Meldungen

	protected void meldung(String pText)
	{
		cTx.log(3, "Meldung: " + pText);
		if (Bst.istDialog)
		{
			zeigeBox(SWT.ICON_INFORMATION | SWT.OK, Bst.appliName, pText);
		}
	}

	/**
	 * Meldung zum Text-Schluessel pKey, danach erhaelt pControl den Fokus.
	 */
	protected void meldung(Control pControl, String pKey)
	{
		meldung(cTx.gS(pKey));
		if (pControl != null && !pControl.isDisposed())
		{
			pControl.setFocus();
		}
	}

	/**
	 * Frage mit Ja/Nein; liefert SWT.YES oder SWT.NO, ohne Dialog immer SWT.YES.
	 */
	protected int frage(String pText, String pTitel)
	{
		cTx.log(3, "Frage: " + pText);
		if (!Bst.istDialog)
		{
			return SWT.YES;
		}
		return zeigeBox(SWT.ICON_QUESTION | SWT.YES | SWT.NO, pTitel, pText);
	}

	/**
	 * Zeigt eine MessageBox auf der Hauptshell, aus einem anderen Thread ueber syncExec.
	 */
	private int zeigeBox(final int pStil, final String pTitel, final String pText)
	{
		final int[] lAntwort = { SWT.YES };
		Runnable lZeigen = new Runnable()
		{
			public void run()
			{
				MessageBox lBox = new MessageBox(cTx.aktShell.getShell(), pStil);
				lBox.setText(pTitel == null ? Bst.appliName : pTitel);
				lBox.setMessage(pText == null ? "" : pText);
				lAntwort[0] = lBox.open();
			}
		};
		if (Display.getCurrent() == cTx.display)
		{
			lZeigen.run();
		}
		else
		{
			cTx.display.syncExec(lZeigen);
		}
		return lAntwort[0];
	}

	//---- Funktionen fuer alle Bilder

	/**
	 * Schliesst das Hauptfenster; damit endet die Ereignisschleife in RenvotorMain.
	 */
	protected void endeShell()
	{
		cTx.aktShell.getShell().dispose();
	}

	protected String getTextNotNull(String pText)
	{
		return pText == null ? "" : pText;
	}

	/**
	 * Hilfe zum Bild (F1); Bilder ohne eigene Seite zeigen die Hilfe zum Menue.
	 */
	public void zeigeHilfe()
	{
		try
		{
			cTx.zeigeInfoBild("menu.html");
		}
		catch (Throwable t)
		{
			Bst.abbruch("", t);
		}
	}

	/**
	 * Zurueck ins Menue (Bild 1).
	 */
	public void zurueckFkt()
	{
		try
		{
			cTx.zeigeNeuesBild(1);
		}
		catch (Throwable t)
		{
			Bst.abbruch("", t);
		}
	}

	/**
	 * Ueber RenvoTor (9912): Name und Version des Programms.
	 */
	public void aboutFkt()
	{
		meldung(Bst.appliName + "\nVersion " + Bst.appliVersion);
	}
}
