/*
 * Builds the shared input fields, user data and result table for the catalogue screens, as an
 * abstract base over BMaske. createWerkTabelle picks one of three column layouts from the active
 * work type, 1, 2 or 3. It fills the rows from either XML result objects (online search) or Werk
 * objects. Outside online search, clicking a column header is routed through werkTableSortMap to
 * one of the sort hooks. The personal-data fields are loaded from the context's user object by
 * lesePersoenlicheDaten, which persoenlicheDatenVorhanden calls on every check, so each check
 * reads the database again.
 */
package renvotor.tools.bild;

import renvotor.Bst;
import renvotor.interfaces.RenvotorWerkBrailleXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.interfaces.RenvotorWerkFilmXML;
import renvotor.katalog.Familie;
import renvotor.katalog.Werk;
import renvotor.tools.BMenues;
import renvotor.tools.SuchContext;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Holds widget references and user values as protected fields, so subclasses build the mask with
 * the creators here and then read or write the same fields.
 */
public abstract class BMaskenFelder extends BMaske
{

  // Suchfelder
  protected int darstellung;
  protected int letzteDarstellung;
  
  protected Text suchbegriffNrText;
  protected Text[] suchbegriffText;
  /**
   * Holds the four localized choices for the logical links between search terms, with the "end"
   * entry first at index 0.
   */
  protected final String[] logVerStr =
  { new String(cTx.gS("sLogEnde")), new String(cTx.gS("sLogUnd")),
      new String(cTx.gS("sLogOder")), new String(cTx.gS("sLogAberNicht")) };
  /**
   * Holds only the "end" choice, as a one-element list, matching the first entry of logVerStr.
   */
  protected final String[] logVerStrEnde =
  { new String(cTx.gS("sLogEnde")) };

  protected Combo[] logVerBox;
  protected Text suchNotizText;
  protected Button archivRadioNein;
  protected Button archivRadioNur;
  protected Button archivRadioNicht;
  protected Button[] titelCheck;
  protected Button[] inhaltCheck;
  protected Button[] autorCheck;
  protected Button[] sprecherCheck;
  protected Combo kategorieBox;
  protected Combo minZeitBox;
  protected Combo maxZeitBox;
  protected Combo vonProdBox;
  protected Combo bisProdBox;
  protected Combo vonErschBox;
  protected Combo bisErschBox;
  protected Combo schriftartBox;
  protected Text maxAnzBandText;
  protected Table werkTable;
  /**
   * The column array is sized from the title array passed to the table creators, so each creator
   * must fill exactly that many slots. werkTableSortMap maps each column index to a sort-type
   * number.
   */
  protected TableColumn[] werkTableColumns;

  // Spaltenmapping zwischen Tabelle und Titelsortierung
  protected HashMap werkTableSortMap;

  // ListTitel DAISY
  private final String[] tabTitelDaisy =
  { "Name", "Titel", "Systematik", "Nr.", "Sprecher", "Dauer", "Bemerkung" };

  // ListTitel BRAILLE
  private final String[] tabTitelBraille =
  { "Name", "Titel", "Systematik", "Nr.", "Schrift", "Produktionsort",
      "#Bände", "Bemerkung" };

  // ListTitel FILM
  private final String[] tabTitelFilm =
  { "Titel", "Name", "Nr.", "Dauer", "Bemerkung" };

  // Werkfelder
  protected Text katalogNrText;
  protected Text kategorieText;
  protected Text verfasserText;
  protected Text titelText;
  protected Text inhaltText;
  protected Text trStatusText;
  protected Text detailText;
  protected StyledText detailStyledText;
  protected TabFolder buchTabFolder;
  protected HashMap tabMap;

  // Register numbers
  protected int aktRegisterNr;
  /**
   * Register numbers 1 to 5 identify the tabs; aktRegisterNr is compared against these values.
   */
  protected static final int registerNrAllgemeines = 1;
  protected static final int registerNrBraille = 2;
  protected static final int registerNrDaisy = 3;
  protected static final int registerNrBufam = 4;
  protected static final int registerNrPersoenliches = 5;

  // Persoenliche Daten
  protected Text nutzerNummerText;
  protected Text anredeText;
  protected Text vorNameText;
  protected Text nachNameText;
  protected Text geburtsdatumText;
  protected Text eMailAdresseText;
  protected Text passwortText;
  protected Text adressZeile1Text;
  protected Text adressZeile2Text;
  protected Text adressZeile3Text;
  protected Text adressZeile4Text;
  protected Text bestellHinweisText;
  protected int bestSZ;
  protected int bestAnzSeiten;
  protected Text libHinweisText;
  protected String betreffText;
  protected Text mailToText;
  protected Text mailFromText;
  protected Text mailHostText;
  protected Text mailPWText;

  // Daten des angemeldeten Nutzers
  protected int nutzerNr;
  protected String anrede;
  protected String vorname;
  protected String nachname;
  protected Date geburtsdatum;
  protected String adressZeile1;
  protected String adressZeile2;
  protected String adressZeile3;
  protected String adressZeile4;
  protected String eMailAdresse;
  protected String passwort;
  {
    // Instance initializer values run before any constructor body beyond super(). Until user data
    // is read, the getters return empty strings rather than null, and geburtsdatum stays null.
    anrede = "";
    vorname = "";
    nachname = "";
    geburtsdatum = null;
    adressZeile1 = "";
    adressZeile2 = "";
    adressZeile3 = "";
    adressZeile4 = "";
    eMailAdresse = "";
    passwort = "";
  }

  /**
   * Both constructors only delegate to BMaske; widgets are created later by the subclasses via the
   * create methods.
   */
  public BMaskenFelder() throws Exception
  {
    super();
  }

  public BMaskenFelder(String pTitel) throws Exception
  {
    super(pTitel);
  }

  /**
   * Liest die persoenlichen Daten des Nutzers aus dem DB-Nutzers-Objekt aus
   */
  protected void lesePersoenlicheDaten() throws Exception
  {
    // Nutzerdaten aus Datenbank lesen
    cTx.leseNutzer();

    // Copies every value from the user object that leseNutzer has just reloaded. Each field is
    // overwritten even when the object returns null, so the empty-string defaults are lost after
    // the first read.
    nutzerNr = cTx.getNutzer().getNutzNr();
    anrede = cTx.getNutzer().getAnrede();
    vorname = cTx.getNutzer().getVorname();
    nachname = cTx.getNutzer().getNachname();
    geburtsdatum = cTx.getNutzer().getGeburtsdatum();

    adressZeile1 = cTx.getNutzer().getAdrZeile1();
    adressZeile2 = cTx.getNutzer().getAdrZeile2();
    adressZeile3 = cTx.getNutzer().getAdrZeile3();
    adressZeile4 = cTx.getNutzer().getAdrZeile4();
    eMailAdresse = cTx.getNutzer().getEMail();
    passwort = cTx.getNutzer().getPasswort();
  }

  /**
   * liefert true, wenn die Nutzerdaten in der DB gesetzt sind
   */
  public boolean persoenlicheDatenVorhanden() throws Exception
  {
    // Reloads from the database before testing, so the result never reflects unsaved edits in the
    // text fields.
    lesePersoenlicheDaten();
    if (vorname != null && nachname != null && adressZeile1 != null
        && adressZeile1.length() != 0 && adressZeile2 != null
        && adressZeile2.length() != 0 && nutzerNr != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Erzeugt eine Toolbar mit Knoepfen um in der Liste der gefundenen Titel zu
   * scrollen
   */
  protected void createNaviToolBarTabelle() throws Exception
  {
    // Adds four tool items by their numeric ids from createToolItem, then packs the bar so it
    // takes the size of those items.
    ToolBar lToolBar = cTx.aktShell.createToolBar();
    createToolItem(lToolBar, BMenues.mFirstSeite);
    createToolItem(lToolBar, BMenues.mPriorSeite);
    createToolItem(lToolBar, BMenues.mNextSeite);
    createToolItem(lToolBar, BMenues.mLastSeite);
    lToolBar.pack();
  }

  /**
   * Erzeugt eine Toolbar mit einem Knopf zurueck ins Menue
   */
  protected void createZumMenuToolBar() throws Exception
  {
    ToolBar lToolBar = cTx.aktShell.createToolBar();
    createToolItem(lToolBar, BMenues.mZurueck);
  }

  /**
   * Erzeugt die Titeltabelle
   */
  protected void createWerkTabelle(Group pParent, ArrayList pListe)
      throws Exception
  {
    // The table must exist before the type-specific creators run, because they add columns and
    // items to werkTable.
    werkTable = createTableMulti(pParent, SWT.NONE);
    werkTable.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
  
    // Only type numbers 1 (DAISY), 2 (BRAILLE) and 3 (FILM) build columns. Any other value leaves
    // the table without columns and leaves werkTableColumns as it was before.
    switch (Bst.cTx.getAktTypWerkNr())
    {
    case 1: // DAISY
      createWerkTableDaisy(pListe, tabTitelDaisy);
      break;
    case 2: // BRAILLE
      createWerkTableBraille(pListe, tabTitelBraille);
      break;
    case 3: // FILM
      createWerkTableFilm(pListe, tabTitelFilm);
      break;
    }
    // The size is applied after columns and rows exist.
    werkTable.setSize(1200, 300);
  
    // Tabellensortierung nur ohne Online-Suche
    if (!cTx.istOnlineSuche())
    {
      // Listener zum Sortieren per Klick auf einen Spaltenkopf
      Listener lSortListener = new Listener()
      {
        public void handleEvent(Event e)
        {
          // Finds the clicked column by identity against the stored column array, then looks up
          // its sort type by that array index.
          TableColumn lColumn = (TableColumn) e.widget;
          for (int i = 0; i < werkTableColumns.length; i++)
          {
            if (lColumn == werkTableColumns[i])
            {
              // Only sort types 1, 2, 4, 6 and 7 call a hook. Types that are mapped but not listed
              // here, such as 3 or 8 to 10, reach default and return without sorting.
              Integer lSortInt = (Integer) werkTableSortMap
                  .get(new Integer(i));
              if (lSortInt != null)
              {
                switch (lSortInt.intValue())
                {
                case SuchContext.sortNameTitel:
                  sortNameTitelFkt();
                  return;
                case SuchContext.sortTitel:
                  sortTitelFkt();
                  return;
                case SuchContext.sortKatalogNr:
                  sortKatalogNrFkt();
                  return;
                case SuchContext.sortSprecher:
                  sortSprecherFkt();
                  return;
                case SuchContext.sortDauer:
                  sortDauerFkt();
                  return;
                default:
                  return;
                }
              }
            }
          }
        }
      };
      // One shared listener serves every column, since it finds the column from the event itself.
      for (int lCol = 0; lCol < werkTableColumns.length; lCol++)
      {
        werkTableColumns[lCol].addListener(SWT.Selection, lSortListener);
      }
    }
  }
  
  /**
   * These sort hooks are the targets of the header listener. Here they have empty bodies, so any
   * sorting comes from a subclass override.
   */
  public void sortNameTitelFkt()
  {
  }
  public void sortTitelFkt()
  {
  }
  public void sortKatalogNrFkt()
  {
  }
  public void sortSprecherFkt()
  {
  }
  public void sortDauerFkt()
  {
  }

  /**
   * Erzeugt die Titeltabelle fuer den Typ DAISY
   */
  protected void createWerkTableDaisy(ArrayList pListe, String[] pTitels)
      throws Exception
  {
    // lAktSortTyp is the current sort type of the hit list. The column whose mapped type equals it
    // is marked as the table's sort column, so the header shows the active order.
    int lCol = 0;
    int lAktSortTyp = cTx.getTrefferSortTyp();
    int lSortTyp = 0;
    // Tabellenspalten erzeugen
    werkTableColumns = new TableColumn[pTitels.length];
    // A new map is made on every build, so entries from a previous table layout cannot leak into
    // this one.
    werkTableSortMap = new HashMap();
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        240);
    // Each column gets a fixed sort type. DAISY maps columns 0 to 5 to types 1, 2, 3, 4, 6 and 7,
    // and Bemerkung gets no entry, so clicking it does nothing.
    lSortTyp = SuchContext.sortNameTitel;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Titel
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        290);
    lSortTyp = SuchContext.sortTitel;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Systematik
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        100);
    lSortTyp = SuchContext.sortSystematik;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Nummer
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT,
        pTitels[lCol], 60);
    lSortTyp = SuchContext.sortKatalogNr;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Sprecher
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        160);
    lSortTyp = SuchContext.sortSprecher;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Dauer
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT,
        pTitels[lCol], 70);
    lSortTyp = SuchContext.sortDauer;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Bemerkung
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        170);
    // After this, lCol equals the column count of 7, matching the length of tabTitelDaisy.
    lCol++;
  
    // Vorgabe ( Default ) aufsteigende Sortierung
    werkTable.setSortDirection(SWT.UP);
  
    // Tabelleneintraege erzeugen
    for (int i = 0; i < pListe.size(); i++)
    {
      String[] lItem = null;
      // The list's element type depends on the search mode: XML objects online, Werk objects
      // otherwise. The cast fails with a ClassCastException if the mode and the list do not match.
      if (cTx.istOnlineSuche())
      {
        RenvotorWerkDaisyXML lT = (RenvotorWerkDaisyXML) pListe.get(i);
        // Tabelleneintrag erzeugen
        lItem = lT.getItem();
        TableItem lTI = createTableItem(werkTable, SWT.NONE);
        lTI.setText(lItem);
      }
      else
      {
        Werk lWerk = (Werk) pListe.get(i);
        // Tabelleneintrag erzeugen
        lItem = lWerk.getItemDaisy(cTx.getAktLib().getLibKurzName());
        // setText(String[]) fills the cells in column order, so the item array must follow the
        // same column order as the headers above.
        TableItem lTI = createTableItem(werkTable, SWT.NONE);
        lTI.setText(lItem);
      }
    }
  }

  /**
   * Erzeugt die Titeltabelle fuer den Typ FILM
   */
  protected void createWerkTableFilm(ArrayList pListe, String[] pTitels)
      throws Exception
  {
    // The FILM layout puts Titel first with sort type 2 and Name second with type 1. The map
    // follows the column contents, not the column positions, so clicking column 0 calls
    // sortTitelFkt.
    int lCol = 0;
    int lAktSortTyp = cTx.getTrefferSortTyp();
    int lSortTyp = 0;
  
    // Tabellenspalten erzeugen
    werkTableColumns = new TableColumn[pTitels.length];
    werkTableSortMap = new HashMap();
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        360);
    // FILM maps types 2, 1, 4 and 7 to columns 0 to 3. Bemerkung is unmapped, and this method sets
    // no sort direction.
    lSortTyp = SuchContext.sortTitel;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++;
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        290);
    lSortTyp = SuchContext.sortNameTitel;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Nummer
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT,
        pTitels[lCol], 60);
    lSortTyp = SuchContext.sortKatalogNr;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Dauer
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT,
        pTitels[lCol], 60);
    lSortTyp = SuchContext.sortDauer;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Bemerkung
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        180);
    lCol++;
  
    // Tabelleneintraege erzeugen
    for (int i = 0; i < pListe.size(); i++)
    {
      String[] lItem = null;
      if (cTx.istOnlineSuche())
      {
        RenvotorWerkFilmXML lT = (RenvotorWerkFilmXML) pListe.get(i);
        // Tabelleneintrag erzeugen
        lItem = lT.getItem();
        TableItem lTI = createTableItem(werkTable, SWT.NONE);
        lTI.setText(lItem);
      }
      else
      {
        Werk lWerk = (Werk) pListe.get(i);
        // Tabelleneintrag erzeugen
        lItem = lWerk.getItemFilm();
        TableItem lTI = createTableItem(werkTable, SWT.NONE);
        lTI.setText(lItem);
      }
    }
  }

  /**
   * Erzeugt die Titeltabelle fuer den Typ BRAILLE
   */
  protected void createWerkTableBraille(ArrayList pListe, String[] pTitels)
      throws Exception
  {
    // BRAILLE builds 8 columns with sort types 1, 2, 3, 4, 8, 9 and 10, and Bemerkung is unmapped.
    // Of these, only 1, 2 and 4 lead to a hook in the header listener.
    int lCol = 0;
    int lAktSortTyp = cTx.getTrefferSortTyp();
    int lSortTyp = 0;
    // Tabellenspalten erzeugen
    werkTableColumns = new TableColumn[pTitels.length];
    werkTableSortMap = new HashMap();
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        240);
    lSortTyp = SuchContext.sortNameTitel;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Titel
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        290);
    lSortTyp = SuchContext.sortTitel;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Systematik
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        100);
    lSortTyp = SuchContext.sortSystematik;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Nummer
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT,
        pTitels[lCol], 60);
    lSortTyp = SuchContext.sortKatalogNr;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Schrift
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT, pTitels[lCol],
        70);
    lSortTyp = SuchContext.sortSchrift;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // ProdOrt
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT,
        pTitels[lCol], 160);
    lSortTyp = SuchContext.sortDruckort;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    // lCol is already 6 here, so the sort direction is set between columns without affecting which
    // slot is filled next.
    lCol++; // Vorgabe ( Default ) aufsteigende Sortierung
    werkTable.setSortDirection(SWT.UP);
    // Anzahl Bände
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.RIGHT,
        pTitels[lCol], 50);
    lSortTyp = SuchContext.sortAnzBand;
    werkTableSortMap.put(new Integer(lCol), new Integer(lSortTyp));
    if (lAktSortTyp == lSortTyp)
    {
      werkTable.setSortColumn(werkTableColumns[lCol]);
    }
    lCol++; // Bemerkung
    werkTableColumns[lCol] = createTableColumn(werkTable, SWT.LEFT,
        pTitels[lCol], 160);
    lCol++;
  
    // Tabelleneintraege erzeugen
    for (int i = 0; i < pListe.size(); i++)
    {
      String[] lItem = null;
      if (cTx.istOnlineSuche())
      {
        RenvotorWerkBrailleXML lT = (RenvotorWerkBrailleXML) pListe.get(i);
        // Tabelleneintrag erzeugen
        lItem = lT.getItem();
        TableItem lTI = createTableItem(werkTable, SWT.NONE);
        lTI.setText(lItem);
      }
      else
      {
        Werk lWerk = (Werk) pListe.get(i);
        // Tabelleneintrag erzeugen
        lItem = lWerk.getItemBraille();
        TableItem lTI = createTableItem(werkTable, SWT.NONE);
        lTI.setText(lItem);
      }
    }
  }

  /**
   * Zeigt den Status fuer ein Werk im trStatusText an u.a. aktuelle Position
   * im Trefferfeld und ob es bestellt wurde.
   */
  protected void zeigeTRStatus(Werk pWerk, int pAktNr, int pVonNr,
      boolean pBestellungen) throws Exception
  {
    // lImArchiv is set to an empty string on both paths, so only lBestellt can change the text.
    String lBestellt = null;
    String lImArchiv = null;
    // The "ordered" marker appears only when not in order view and the work is ordered. For
    // example, pBestellungen=false with istBestellt()=true gives "Name - Titel -  - bestellt (3
    // von 10)", using the localized word.
    if (pBestellungen == true || pWerk.istBestellt() == false)
    {
      lBestellt = "";
      lImArchiv = "";
    }
    else
    {
      lBestellt = " - " + cTx.gS("dBestellt");
      lImArchiv = "";
    }
    // pAktNr and pVonNr are shown as given; no range check ties pAktNr to pVonNr.
    trStatusText.setText(pWerk.getName1() + " - " + pWerk.getTitel() + " - "
        + lBestellt + lImArchiv + " (" + pAktNr + " von " + pVonNr + ")");
    trStatusText.setFont(Bst.statusFontBold);
  }

  /**
   * Baut den Detailstring fuer ein Werk zusammen zur Anzeige im detailText
   */
  protected StringBuffer getWerkDetail(Werk pWerk) throws Exception
  {
    // The header lines are common to all types. Fields that may be null go through getTextNotNull,
    // while others are concatenated directly and show "null" if absent.
    StringBuffer lsb = new StringBuffer();
  
    lsb.append(pWerk.getFunktion1() + ": " + pWerk.getName1());
    lsb.append("\nTitel: " + pWerk.getTitel());
    lsb.append("\nWerk-Nr: " + pWerk.getKatalogNr());
    lsb.append("\nKategorie: " + pWerk.getSystematikName());
    lsb.append("\nInhalt: " + pWerk.getAnnotation());
    lsb.append("\n");
    // Type 2 (BRAILLE) shows print place, year and volume count. The Schriftart line reads its
    // value from getSprecher().
    if (Bst.cTx.getAktTypWerkNr() == 2) // BRAILLE
    {
      lsb.append("\nDruckort: " + getTextNotNull(pWerk.getProduktionsOrt()));
      lsb.append("\nErscheinungsjahr: " + pWerk.getDruckJahr());
      lsb.append("\nSchriftart: " + getTextNotNull(pWerk.getSprecher()));
      lsb.append("\nAnz. Bände: " + pWerk.getAnzBand());
    }
    else
    {
    // All other types show the audio fields, with dates formatted by Bst.getDatumStr.
    lsb.append(" \nSprecher: " + getTextNotNull(pWerk.getSprecher()));
    lsb
        .append("\nProduktionsort: "
            + getTextNotNull(pWerk.getProduktionsOrt()));
    lsb.append("\nAusleihbar seit: "
        + Bst.getDatumStr(pWerk.getAusleihbarSeit()));
    lsb.append("\nAufsprachedatum: "
        + Bst.getDatumStr(pWerk.getAufspracheDatum()));
    lsb.append("\nSpielzeit: " + pWerk.getSpielzeitStdMin());
    }
  
    // Familienname und Reihenfolge in der Familie bestimmen
    if (pWerk.getFamNr() != 0)
    {
      // A family number of 0 means the work belongs to no family, and the database lookups below
      // are skipped. Otherwise, the family title and every title in the family are read on each
      // call.
      int lFamNr = pWerk.getFamNr();
      Familie lFam = Familie.leseFamilie(lFamNr);
      String lFamTitel = lFam.getFamTitel();
      StringBuffer lSbFam = new StringBuffer();
      // Each family member becomes one line of the form "folge: Titel (KatalogNr)", in the order
      // the list returns them. The current work is included.
      ArrayList lFamListe = Werk.leseAlleTitelEinerFamilie(lFamNr);
      for (int i = 0; i < lFamListe.size(); i++)
      {
        Werk lWerk = (Werk) lFamListe.get(i);
        lSbFam.append("\n" + lWerk.getFamFolgeNr() + ": " + lWerk.getTitel()
            + " (" + lWerk.getKatalogNr() + ")");
      }
  
      // Example: Teil 2 of family 17 titled "X" appends the line "Dieses Werk ist Teil 2 der
      // Familie "X" mit Nummer 17", followed by one line per member.
      lsb.append("\n\nDieses Werk ist Teil " + pWerk.getFamFolgeNr()
          + " der Familie \"" + lFamTitel + "\" mit Nummer " + lFamNr
          + lSbFam.toString());
      return lsb;
    }
  
    return lsb;
  }

  /**
   * Liefert die vorgegebene Nutzer-Nummer
   */
  protected int getNutzerNr()
  {
    // Returns the value cached by the last lesePersoenlicheDaten call, not a fresh database read.
    return nutzerNr;
  }

  /**
   * Liefert die vorgegebene Nutzer-Nummer als String
   */
  protected String getNutzerNrStr()
  {
    // Concatenating with an empty string yields the decimal text, for example "0" when no user has
    // been read.
    return "" + nutzerNr;
  }

  /**
   * Liefert die vorgegebene Anrede
   */
  protected String getAnrede()
  {
    return anrede;
  }

  /**
   * Liefert den vorgegebenen Vornamen
   */
  protected String getVorname()
  {
    return vorname;
  }

  /**
   * Liefert den vorgegebenen Nachname
   */
  protected String getNachname()
  {
    return nachname;
  }

  /**
   * Liefert Adress-Zeile1
   */
  protected String getAdressZeile1()
  {
    return adressZeile1;
  }

  /**
   * Liefert Adress-Zeile2
   */
  protected String getAdressZeile2()
  {
    return adressZeile2;
  }

  /**
   * Liefert Adress-Zeile3
   */
  protected String getAdressZeile3()
  {
    return adressZeile3;
  }

  /**
   * Liefert Adress-Zeile4
   */
  protected String getAdressZeile4()
  {
    return adressZeile4;
  }

  /**
   * Liefert die vorgegebene Email-Adresse
   */
  protected String getEMailAdresse()
  {
    return eMailAdresse;
  }

  /**
   * Changes only the cached field; the database is not written here, and the next
   * lesePersoenlicheDaten overwrites it.
   */
  protected void setEMailAdresse(String s)
  {
    this.eMailAdresse = s;
  }
  
  
}
