/*
 * Builds and handles one SWT input mask for user data in one of four inner layouts, chosen by the
 * constructor: login with user number and personal data, login with e-mail and password,
 * self-registration, and editing of full personal data. createMaske builds the menu, calls
 * lesePersoenlicheDaten and then initMaske. initMaske stacks the chosen field block, a button row
 * and a status area, and fills shared fields through zeigeDaten. okFkt switches on the same bild
 * value to a handler that checks fields in a fixed order, stops at the first gap with focus and a
 * message, then saves through cTx.getNutzer() or sends a registration through Bst.restClient.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.katalog.Lib;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.bild.BMaskenFelder;
import renvotor.tools.db.RenvotorDB;

import java.sql.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Builds on BMaskenFelder and uses its helpers (createText, createLabel, meldung, configureLayout)
 * and fields (cTx, nutzerNr, focus, styledStatusText and the shared text widgets), none of which
 * are declared in this class.
 */
public class MeineDatenBild extends BMaskenFelder
{
  // Bild-Identifier
  public final static int LOGIN                                          = 1;
  /**
   * These public identifiers share the values 1 to 4 with the private bild constants. The
   * constructors store LOGIN directly into bild, so both sets must stay numerically equal.
   */
  public final static int LOGIN_MAIL                                     = 2;
  public final static int REGISTER                                       = 3;
  public final static int SENDMAIL                                        = 4;
  // Folge-Funktionen
  private Integer                                                  folgeFunktion;
  // Bild-Nummer
  private int                                                      bild;
  /**
   * bild holds one of these four values. A constructor sets it once, and initMaske, zeigeDaten,
   * okFkt and zeigeHilfe all switch on it; initMaske and okFkt throw RenvotorException for any other
   * value. folgeFunktion stays null with the one-argument constructor.
   */
  private static final int                                         bildLogin                                              = 1;
  private static final int                                         bildLoginMail                                          = 2;
  private static final int                                         bildRegister                                           = 3;
  private static final int                                         bildSendMail                                           = 4;

  // Daten:

  private Text                                                     regAnredeText;
  /**
   * The reg* widgets are created only by createBild20Register, so only okRegister reads them; in
   * the other layouts they stay null.
   */
  private Text                                                     regVorNameText;
  private Text                                                     regNachNameText;
  private Text                                                     regGeburtsdatumText;
  private Text                                                     regTelefonText;
  private Text                                                     regEMailAdresseText;
  private Text                                                     regAdresszusatzText;
  private Text                                                     regStrasseText;
  private Text                                                     regPlzText;
  private Text                                                     regOrtText;
  private Text                                                     regLandText;
  /**
   * The three loan-type check buttons stay null when the current library reports -1 for that work
   * type. The two Punktschrift radio buttons stay null for the library with short name "bhb".
   * okRegister tests the check buttons for null before reading them.
   */
  private Button regDaisyCheckButton;
  private Button regBrailleCheckButton;
  private Button regFilmCheckButton;
  private Button regPunktschriftJa;
  private Button regPunktschriftNein;
  private Button regNutzungsordnungButton;
  private Button regOkCheckButton;

  // Registrierungs-Daten:
  private String                                                   regAnrede;
  /**
   * okRegister fills these from the reg* widgets only after every check has passed, just before
   * they are handed to Bst.restClient.register.
   */
  private String                                                   regVorname;
  private String                                                   regNachname;
  private Date                                                     regGeburtsdatum;
  private String                                                   regTelefon;
  private String                                                   regEMailAdresse;
  private String                                                   regPasswort;              // wird
                                                                                             // nicht
                                                                                             // benutzt.
  private String                                                   regAdresszusatz;
  private String                                                   regStrasse;
  private String                                                   regPlz;
  private String                                                   regOrt;
  private String                                                   regLand;
  private String                                                   regAusleihe;              // Ausleihwunsch
                                                                                             // (Daisy,
                                                                                             // Braille,
                                                                                             // Film)
  private String                                                   regPunktschrift;          // "ja"
                                                                                             // oder
                                                                                             // "nein"

  private int [][] menuTab =
                             {
      {/* Eintrag */BMenues.mZurueck, BMenues.mToolbarTrenner},
      {},
      {},
      { /* Info */BMenues.mOkEnter, BMenues.mAbbrechen, BMenues.mNutzungsordnung},		};

  /**
   * Opens the mask in the login layout and leaves folgeFunktion null.
   */
  public MeineDatenBild( String pTitel ) throws Exception
  {
    super(pTitel);
    bild = LOGIN;
  } /* MeineDaten */

  /**
   * Maps the caller's code to a layout: 2 gives the e-mail login, 3 registration, 60 or 61 the
   * full personal-data form, and any other value the plain login. The code is kept in
   * folgeFunktion for okMeineDaten. The switch unboxes the Integer, so a null argument throws
   * NullPointerException before any layout is chosen.
   */
  public MeineDatenBild( String pTitel, Integer pFolgeFunktion ) throws Exception
  {
    super(pTitel);
    folgeFunktion = pFolgeFunktion;
    switch (pFolgeFunktion)  {
        case LOGIN_MAIL:
          bild = bildLoginMail;
          break;
        case REGISTER:
          bild = bildRegister;
          break;
        case 60:
        case 61:
          bild = bildSendMail;
          break;
        default:
          bild = LOGIN;
          break;
      }
  } /* MeineDaten */

  public void createMaske() throws Exception
  {
    // The menu set is built from menuTab first. lesePersoenlicheDaten then runs before initMaske,
    // which is where zeigeDaten copies the personal-data fields into the widgets.
    menuSet = createMenuSet( menuTab, null);
    lesePersoenlicheDaten();
    initMaske("Bitte Daten eingeben / ändern");
  } /* createMaske */

  protected void initMaskeUpdate( int pModus, String pMsg ) throws Exception
  {
    // nichts zu aktualisieren
  } /* initMaskeUpdate */

  /**
   * Stacks three blocks top to bottom in a FormLayout: the layout-specific field grid, the button
   * row and the status area. Each block is attached to the one before it, so the order of creation
   * is the order on screen.
   */
  @Override
  protected void initMaske( Composite pParent, String pMsg ) throws Exception
  {
    FormLayout lFL = new FormLayout();
    pParent.setLayout(lFL);

    Control lCLast = null;

    Composite lC20 = null;
    // Only the layouts built on the shared fields call zeigeDaten, and only after their widgets
    // exist, because it writes into them. The registration form starts empty apart from its
    // country default.
    switch (bild)
    {
      case bildLogin:
      case bildSendMail:
        lC20 = createBild20MeineDaten( pParent, bildAendern);
        zeigeDaten();
        break;
      case bildLoginMail:
        lC20 = createBild25LoginMail( pParent, bildAendern);
        zeigeDaten();
        break;
      case bildRegister:
        lC20 = createBild20Register( pParent, bildAendern);
        break;
      default:
        // Reached only if bild holds a value the constructors never assign.
        throw new RenvotorException( "Bild: " + bild);
    }
    // The top block sits at the left edge, 10 pixels below the top, and stretches to the right
    // edge. It has no bottom attachment, so it keeps its packed height.
    configureLayout( lC20, new FormAttachment( 0, 0), new FormAttachment( 0, 10),
                     new FormAttachment( 100, 0), null);
    lCLast = lC20;

    Composite lC30 = createBild30Buttons( pParent);
    // The button row is attached 15 pixels below lCLast. lCLast must be updated after each block
    // so the next block stacks below it.
    configureLayout( lC30, new FormAttachment( 0, 0), new FormAttachment( lCLast,
                                                                          15), null, null);
    lCLast = lC30;

    Composite lC90 = createBild90StyledStatus( pParent);
    // Used right after createBild90StyledStatus. setCaret(null) leaves the status text without a
    // caret.
    styledStatusText.setCaret(null);
    // The status area takes the remaining space: it is attached 10 pixels below the buttons and to
    // the right and bottom edges of the parent.
    configureLayout( lC90, new FormAttachment( 0, 0), new FormAttachment( lCLast,
                                                                          10), new FormAttachment( 100, 0),
                     new FormAttachment( 100, 0));
    styledStatusText.setText(pMsg);

    // Focus is set only once the whole mask exists. The menu bar is then built from the same
    // menuTab that createMaske used.
    setFocus();
    createMaskenMenuBar(menuTab);
  } /* initMaske */


  private Composite createBild20MeineDaten( Composite pParent, boolean aendern ) throws Exception
  {
    Composite lC = new Composite(pParent, SWT.NONE);
    GridLayout lGL = new GridLayout(2, false);
    lC.setLayout(lGL);
    final int lBreite = 800;
    Label lLabel = null;
    // This first label sets the label column to 200 pixels; the fields below are given 800 pixels.
    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pNutzerNummer") + "*");
    GridData lSpalte1 =
                      new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
    lSpalte1.widthHint = 200;
    lLabel.setLayoutData(lSpalte1);
    nutzerNummerText = createText( lC, SWT.BORDER, "", aendern);
    // nur Ziffern zulassen
    nutzerNummerText.addListener(SWT.Verify, new Listener()
    {
      @Override
      public void handleEvent( Event e )
      {
        // Checks every inserted text, typed or pasted. If any character is outside 0 to 9, the
        // whole insertion is refused. Deletions carry an empty text, so the loop does not run and
        // they pass. Example: pasting "12a4" inserts nothing, while "124" is accepted. A very long
        // digit string still passes here but makes Integer.parseInt throw later.
        String string = e.text;
        char [] chars = new char [string.length()];
        string.getChars(0, chars.length, chars, 0);
        for ( int i = 0; i < chars.length; i++ )
        {
          if (!('0' <= chars[i] && chars[i] <= '9'))
          {
            e.doit = false;
            return;
          } /* if */
        } /* for */
      } /* handleEvent */
    });
    GridData lSpalte2 =
              new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
    lSpalte2.widthHint = 120;
    nutzerNummerText.setLayoutData(lSpalte2);

    // In login mode the salutation widget is not created here. zeigeDaten therefore repeats the
    // same bild != bildLogin test before writing to it.
    if (bild != bildLogin)
    {
      lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pAnrede") + "*");
      lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                        1, 1));
      anredeText = createText( lC, SWT.BORDER, "", aendern);
      anredeText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                            1, 1));
      ( (GridData) anredeText.getLayoutData()).widthHint = lBreite;
    }
    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pVorName") + "*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                      1, 1));
    vorNameText = createText( lC, SWT.BORDER, "", aendern);
    vorNameText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                           1, 1));
    ( (GridData) vorNameText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pNachName") + "*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                      1, 1));
    nachNameText = createText( lC, SWT.BORDER, "", aendern);
    nachNameText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                            1, 1));
    ( (GridData) nachNameText.getLayoutData()).widthHint = lBreite;

    // Only the login layout marks the birth date as required, matching okLogin, which rejects an
    // empty date. okMeineDaten accepts an empty date and stores null.
    if (bild == bildLogin)
    {
      lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pGeburtsdatum") + "* (tt.mm.jjjj)");
    }
    else
    {
      lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pGeburtsdatum") + " (tt.mm.jjjj)");
    }
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                      1, 1));
    geburtsdatumText = createText( lC, SWT.BORDER, "", aendern);
    geburtsdatumText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                                1, 1));
    ( (GridData) geburtsdatumText.getLayoutData()).widthHint = lBreite;

    // The e-mail row has no asterisk, and neither okLogin nor okMeineDaten checks it for
    // emptiness.
    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pEMailAdresse"));
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                      1, 1));
    eMailAdresseText = createText( lC, SWT.BORDER, "", aendern);
    eMailAdresseText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                                1, 1));
    ( (GridData) eMailAdresseText.getLayoutData()).widthHint = lBreite;


    if (bild != bildLogin)
    {
      lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pAdressZeile1") + "*");
      lLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      adressZeile1Text = createText( lC, SWT.BORDER, "", aendern);
      adressZeile1Text.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      ((GridData) adressZeile1Text.getLayoutData()).widthHint = lBreite;

      lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pAdressZeile2") + "*");
      lLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      adressZeile2Text = createText( lC, SWT.BORDER, "", aendern);
      adressZeile2Text.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      ((GridData) adressZeile2Text.getLayoutData()).widthHint = lBreite;

      lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pAdressZeile3"));
      lLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      adressZeile3Text = createText( lC, SWT.BORDER, "", aendern);
      adressZeile3Text.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      ((GridData) adressZeile3Text.getLayoutData()).widthHint = lBreite;

      lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pAdressZeile4"));
      lLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      adressZeile4Text = createText( lC, SWT.BORDER, "", aendern);
      adressZeile4Text.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, true, 1, 1));
      ((GridData) adressZeile4Text.getLayoutData()).widthHint = lBreite;

    } /* if */

    // pack gives the composite its preferred size, which the FormLayout in initMaske keeps because
    // the block has no bottom attachment.
    lC.pack();
    return lC;
  } /* createBild20MeineDaten */


  /**
   * Two-row grid for e-mail and password. okLoginMail requires both, even though the labels carry
   * no asterisk.
   */
  private Composite createBild25LoginMail( Composite pParent, boolean aendern ) throws Exception
  {
    Composite lC = new Composite(pParent, SWT.NONE);
    GridLayout lGL = new GridLayout(2, false);
    lC.setLayout(lGL);

    final int lBreite = 800;
    Label lLabel = null;
    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pEMailAdresse"));
    GridData lSpalte1 =
                      new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
    lSpalte1.widthHint = 200;
    lLabel.setLayoutData(lSpalte1);
    eMailAdresseText = createText( lC, SWT.BORDER, "", aendern);
    GridData lSpalte2 =
              new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
    lSpalte2.widthHint = 200;
    eMailAdresseText.setLayoutData(lSpalte2);

    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pPasswort"));
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                      1, 1));
                                 // SWT.PASSWORD masks the typed characters in this field.
                                 passwortText = createText( lC,SWT.BORDER | SWT.PASSWORD , "", aendern);
    passwortText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,
                                            1, 1));
    ( (GridData) passwortText.getLayoutData()).widthHint = lBreite;

    lC.pack();
    return lC;
  } /* createBild25LoginMail */

  
  /**
   * Builds the self-registration form from its own reg* widgets, so it never touches the shared
   * fields of the other layouts. Rows with an asterisk are the ones okRegister checks. Two groups
   * depend on the current library: one check button per work type that exists, and the
   * Punktschrift choice for every library except "bhb".
   */
  private Composite createBild20Register( Composite pParent, boolean aendern ) throws Exception
  {
    Composite lC = new Composite(pParent, SWT.NONE);
    GridLayout lGL = new GridLayout(2, false);
    lC.setLayout(lGL);
    final int lBreite = 800;
    Label lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pAnrede") + "*");
    GridData lSpalte1 = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
    lSpalte1.widthHint = 100;
    lLabel.setLayoutData(lSpalte1);

    regAnredeText = createText( lC, SWT.BORDER, "", aendern);
    regAnredeText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regAnredeText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pVorName") + "*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regVorNameText = createText( lC, SWT.BORDER, "", aendern);
    regVorNameText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regVorNameText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pNachName") + "*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regNachNameText = createText( lC, SWT.BORDER, "", aendern);
    regNachNameText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regNachNameText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pGeburtsdatum") + "* (tt.mm.jjjj)");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regGeburtsdatumText = createText( lC, SWT.BORDER, "", aendern);
    regGeburtsdatumText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regGeburtsdatumText.getLayoutData()).widthHint = lBreite;


    lLabel = createLabel( lC, SWT.LEFT, "Telefon*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regTelefonText = createText( lC, SWT.BORDER, "", aendern);
    regTelefonText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regTelefonText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, cTx.gS("pEMailAdresse") + "*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regEMailAdresseText = createText( lC, SWT.BORDER, "", aendern);
    regEMailAdresseText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regEMailAdresseText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, "Adresszusatz");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regAdresszusatzText = createText( lC, SWT.BORDER, "", aendern);
    regAdresszusatzText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regAdresszusatzText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, "Strasse*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regStrasseText = createText( lC, SWT.BORDER, "", aendern);
    regStrasseText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regStrasseText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, "Postleitzahl*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regPlzText = createText( lC, SWT.BORDER, "", aendern);
    regPlzText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regPlzText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, "Ort*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    regOrtText = createText( lC, SWT.BORDER, "", aendern);
    regOrtText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regOrtText.getLayoutData()).widthHint = lBreite;

    lLabel = createLabel( lC, SWT.LEFT, "Land*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    // Prefilled, so the required country check in okRegister passes unless the user clears the
    // field.
    regLandText = createText( lC, SWT.BORDER, "Deutschland", aendern);
    regLandText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    ( (GridData) regLandText.getLayoutData()).widthHint = lBreite;

    // Check buttons für Ausleihwunsch, nur für vorhandene Werktypen
    lLabel = createLabel( lC, SWT.LEFT, "Werktyp*");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    Group lCWerktyp = new Group(lC, SWT.SHADOW_NONE);
    lCWerktyp.setText("Was möchten Sie ausleihen?");
    lCWerktyp.setLayout( new RowLayout(SWT.HORIZONTAL));
    // When getLibNrMitTypWerkNr returns -1, no button is created for that type and the field stays
    // null. okRegister treats a null button like an unticked one.
    if (cTx.getLibNrMitTypWerkNr(1) != -1) {
    regDaisyCheckButton = createCheckButton( lCWerktyp, "Ich möchte Daisy-Hörbücher ausleihen", false);
    }
    if (cTx.getLibNrMitTypWerkNr(2) != -1) {
    regBrailleCheckButton = createCheckButton( lCWerktyp, "Ich möchte Braille-Bücher ausleihen", false);
    }
    if (cTx.getLibNrMitTypWerkNr(3) != -1) {
    regFilmCheckButton = createCheckButton( lCWerktyp, "Ich möchte Hörfilme ausleihen", false);
    }
    lCWerktyp.pack();
    lCWerktyp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    (( GridData) lCWerktyp.getLayoutData()).widthHint = lBreite;

    // Punktschriftaufdruck nicht für die Bibliothek "bhb"
    if(!"bhb".equalsIgnoreCase(cTx.getAktLib().getLibKurzName())) {
    // This group is skipped when the library short name equals "bhb", ignoring case, and the radio
    // pair then stays null. Otherwise "nein" starts selected, so "nein" is sent unless the user
    // picks "ja".
    lLabel = createLabel( lC, SWT.LEFT, "Punktschriftaufdruck");
    lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    Group lCPunktschrift = new Group(lC, SWT.SHADOW_NONE);
    lCPunktschrift.setText("Punktschrift auf CD-Briefen");
    lCPunktschrift.setLayout( new RowLayout(SWT.HORIZONTAL));
    regPunktschriftJa = createRadioButton(lCPunktschrift, "ja", false);
    regPunktschriftNein = createRadioButton(lCPunktschrift, "nein", true);
	lCPunktschrift.pack();
    lCPunktschrift.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    (( GridData) lCPunktschrift.getLayoutData()).widthHint = lBreite;
	}

	lLabel = createLabel( lC, SWT.LEFT, "Nutzungsordnung");
	lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
	// Uses action code mNutzungsordnung, the same code listed in menuTab's Info row.
	regNutzungsordnungButton = createActionButton( lC, BMenues.mNutzungsordnung);
    regNutzungsordnungButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    (( GridData) regNutzungsordnungButton.getLayoutData()).widthHint = lBreite;

	lLabel = createLabel( lC, SWT.LEFT, "Einverständnis*");
	lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
	// okRegister will not submit until this box is ticked.
	regOkCheckButton = createCheckButton( lC, "Ich habe die entsprechende Nutzungsordnung gelesen und erkläre mich damit einverstanden", false);
    regOkCheckButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
    (( GridData) regOkCheckButton.getLayoutData()).widthHint = lBreite;

    lC.pack();
    return lC;
  } /* createBild20Register */


  /**
   * Button row with action codes mOkEnter and mAbbrechen, the same codes that appear in menuTab's Info row.
   */
  private Composite createBild30Buttons( Composite pParent ) throws Exception
  {
    Composite lC = new Composite(pParent, SWT.NONE);
    RowLayout lRl = new RowLayout(SWT.HORIZONTAL);
    lC.setLayout(lRl);
    createActionButton( lC, BMenues.mOkEnter);
    createActionButton( lC, BMenues.mAbbrechen);
    return lC;
  } /* createBild30Buttons */


  /**
  * Zeigt die Inhalte der Instanzvariablen in den Textfeldern auf dem
  * Bildschirm an.
  * 
  * @throws Exception
  */
  private void zeigeDaten() throws Exception
  {
    // The default branch serves both the login and the personal-data layout, and bildLoginMail has
    // its own branch. initMaske never calls this method for the register layout. The bild !=
    // bildLogin tests mirror createBild20MeineDaten, where those widgets are created only outside
    // login mode.
    switch (bild)
    {
      default:
        nutzerNummerText.setText("" + nutzerNr);
        if (bild != bildLogin)
        {
          anredeText.setText(anrede);
        }
        vorNameText.setText(vorname);
        nachNameText.setText(nachname);
        // A missing birth date is shown as an empty field instead of being formatted.
        if (geburtsdatum == null)
        {
          geburtsdatumText.setText("");
        }
        else
        {
          geburtsdatumText.setText(Bst.getDatumStr(geburtsdatum));
        }
        eMailAdresseText.setText(eMailAdresse);
        if (bild != bildLogin)
        {
          adressZeile1Text.setText(adressZeile1);
          adressZeile2Text.setText(adressZeile2);
          adressZeile3Text.setText(adressZeile3);
          adressZeile4Text.setText(adressZeile4);
        }
        break;
      case bildLoginMail:
        eMailAdresseText.setText(eMailAdresse);
        // A password is copied in only when one is present; otherwise the field keeps the empty
        // text it was created with.
        if (passwort != null ) {
        passwortText.setText(passwort);
        }
        break;
    }
  } /* zeigeDaten */

  /**
  * OK-Funktion der Maske. Auswahl der Methode, entsprechend dem inneren
  * Bild.
  */
  public void okFkt()
  {
    try
    {
      // Validation gaps do not throw: the handlers return after a message and leave the mask open.
      // Anything a handler throws, such as a date parse error or a number conversion failure, ends
      // in Bst.abbruch.
      switch (bild)
      {
        case bildLogin:
          okLogin();
          break;
        case bildLoginMail:
          okLoginMail();
          break;
        case bildRegister:
          okRegister();
          break;
        case bildSendMail:
          okMeineDaten();
          break;
        default:
          throw new RenvotorException( "Bild: " + bild);
      }
    }
    catch (Throwable t)
    {
      Bst.abbruch("", t);
      return;
    }
  } /* okFkt */

  /**
  * OK-Funktion im Login-Bild. Prüft die Pflichtangaben, speichert die
  * Nutzerdaten und meldet den Nutzer an. Danach wird das Startbild angezeigt.
  * 
  * @throws Exception
  */
  private void okLogin() throws Exception
  {
    // The checks follow the on-screen order and stop at the first empty field, which gets focus
    // and a localized message from cTx.gS. Nothing is saved until all four checks pass.
    String s; // Zwischenspeicher für einen String

    s = nutzerNummerText.getText();
    if (s.length() == 0) {
      nutzerNummerText.setFocus();
      meldung(cTx.gS("pNutzerFehlt"));
      return;
    }

    s = vorNameText.getText();
    if (s.length() == 0) {
      vorNameText.setFocus();
      meldung(cTx.gS("pVorNameFehlt"));
      return;
    }

    s = nachNameText.getText();
    if (s.length() == 0) {
      nachNameText.setFocus();
      meldung(cTx.gS("pNachNameFehlt"));
      return;
    }
    s = geburtsdatumText.getText();
    if (s.length() == 0)
    {
      geburtsdatumText.setFocus();
      meldung(cTx.gS("pGeburtsdatumFehlt"));
      return;
    }

    // Conversion starts only after every check has passed. A number too large for int makes
    // parseInt throw, and okFkt's catch handles it.
    nutzerNr = 0;
    s = nutzerNummerText.getText();
    if (s != null && s.length() > 0)
    {
      nutzerNr = Integer.parseInt(s);
    }
    vorname = vorNameText.getText();
    nachname = nachNameText.getText();
    s = geburtsdatumText.getText();
    if (s != null && s.length() > 0)
    {
      // An entry that cannot be parsed and a date after Bst.heute are both refused with the same
      // format message and focus on the field. An entry that parses to a day far in the future is
      // therefore refused as well.
      java.util.Date lDatum = null;
      try {
          lDatum = Bst.df_ttmmjjjj.parse(geburtsdatumText.getText());
        }
        catch (Exception gebEx) {
          lDatum = null;   
      }
      if (lDatum == null)
      {      
            geburtsdatumText.setFocus();
            meldung("Geburtsdatum im format: tt.mm.jjjj eingeben.");
            return;
        }        
      // Converted to java.sql.Date through its millisecond value, then compared with Bst.heute.
      geburtsdatum = new Date( lDatum.getTime());
      if (geburtsdatum.after(Bst.heute)) {
          geburtsdatumText.setFocus();
          meldung("Geburtsdatum im format: tt.mm.jjjj eingeben.");
          return;
      }
    }
    else
    {    
      geburtsdatum = null;
    } /* if */

    // The e-mail is taken as entered, including when it is empty.
    eMailAdresse = eMailAdresseText.getText();

    // The values are written to the current user object, saved and committed. The user is reread
    // before cTx.login is called.
    cTx.getNutzer().setNutzNr(nutzerNr);
    cTx.getNutzer().setVorname(vorname);
    cTx.getNutzer().setNachname(nachname);
    cTx.getNutzer().setGeburtsdatum(geburtsdatum);
    cTx.getNutzer().setEMail(eMailAdresse);

    cTx.getNutzer().speichernDB();
    RenvotorDB.commit();
    cTx.leseNutzer();
    
    // Both outcomes show screen 1; only a successful login also calls setNutzerImmerAnmelden.
    if (cTx.login())
    {
      cTx.setNutzerImmerAnmelden();	
      cTx.zeigeNeuesBild(1);
    }
    else
    {
      cTx.zeigeNeuesBild(1);
    } /* if */

  } /* okLogin */

  /**
   * OK-Funktion in der Login-Mail-Maske
   * 
   * @throws Exception
   */
   private void okLoginMail() throws Exception
   {
     // Same pattern as okLogin, using e-mail and password. Both must be non-empty, are stored on
     // the user object and committed, then loginMail is attempted. Screen 1 is shown either way,
     // and setNutzerImmerAnmelden is called only on success.
     String s; // Zwischenspeicher für einen String

     s = eMailAdresseText.getText();
     if (s.length() == 0)
     {
       eMailAdresseText.setFocus();
       meldung(cTx.gS("pMailFehlt"));
       return;
     }
     
     s = passwortText.getText();
     if (s.length() == 0)
     {
       passwortText.setFocus();
       meldung(cTx.gS("pPasswortFehlt"));
       return;
     }    

     eMailAdresse = eMailAdresseText.getText();
     passwort = passwortText.getText();

     cTx.getNutzer().setEMail(eMailAdresse);
     cTx.getNutzer().setPasswort(passwort);
     cTx.getNutzer().speichernDB();
     RenvotorDB.commit();
     cTx.leseNutzer();
     if (cTx.loginMail())
     {
      cTx.setNutzerImmerAnmelden();	
       cTx.zeigeNeuesBild(1);
     }
     else
     {
       cTx.zeigeNeuesBild( 1);
     } /* if */
   } /* okLoginMail */
    
  /**
  * Wird beim Klick auf OK aufgerufen, um persönliche Daten anzumelden
  * bzw. ändern.<br>
  * 1. Testet das Vorhandensein der Pflichtangaben.<br>
  * 2. Wenn die Angaben i.O. sind, werden diese gespeichert und das
  * Folgebild wird angezeigt.
  * 
  * @throws Exception
  */
  private void okMeineDaten() throws Exception
  {
    String s; // Zwischenspeicher für einen String

    s = nutzerNummerText.getText();
    if (s.length() == 0)
    {
      nutzerNummerText.setFocus();
      meldung(cTx.gS("pNutzerFehlt"));
      return;
    }

    s = anredeText.getText();
    if (s.length() == 0)
    {
      anredeText.setFocus();
      meldung(cTx.gS("pAnredeFehlt"));
      return;
    }

    s = vorNameText.getText();
    if (s.length() == 0)
    {
      vorNameText.setFocus();
      meldung(cTx.gS("pVorNameFehlt"));
      return;
    }

    s = nachNameText.getText();
    if (s.length() == 0)
    {
      nachNameText.setFocus();
      meldung(cTx.gS("pNachNameFehlt"));
      return;
    }

    s = adressZeile1Text.getText();
    if (s.length() == 0)
    {
      adressZeile1Text.setFocus();
      meldung(cTx.gS("pAdress1Fehlt"));
      return;
    }

    s = adressZeile2Text.getText();
    if (s.length() == 0)
    {
      adressZeile2Text.setFocus();
      meldung(cTx.gS("pAdress2Fehlt"));
      return;
    }

    nutzerNr = 0;
    s = nutzerNummerText.getText();
    if (s != null && s.length() > 0)
    {
      nutzerNr = Integer.parseInt(s);
    }
    anrede = anredeText.getText();
    vorname = vorNameText.getText();
    nachname = nachNameText.getText();
    s = geburtsdatumText.getText();
    if (s != null && s.length() > 0)
    {
      // Unlike in okLogin, a malformed date is not caught here. The parse exception reaches okFkt
      // and Bst.abbruch, and nothing is saved.
      java.util.Date lDatum = Bst.df_ttmmjjjj.parse(geburtsdatumText
                                                      .getText());
      geburtsdatum = new Date( lDatum.getTime());
    }
    else
    {
      geburtsdatum = null;
    } /* if */
    eMailAdresse = eMailAdresseText.getText();
    adressZeile1 = adressZeile1Text.getText();
    adressZeile2 = adressZeile2Text.getText();
    adressZeile3 = adressZeile3Text.getText();
    adressZeile4 = adressZeile4Text.getText();

    cTx.getNutzer().setNutzNr(nutzerNr);
    cTx.getNutzer().setAnrede(anrede);
    cTx.getNutzer().setVorname(vorname);
    cTx.getNutzer().setNachname(nachname);
    cTx.getNutzer().setGeburtsdatum(geburtsdatum);
    cTx.getNutzer().setAdrZeile1(adressZeile1);
    cTx.getNutzer().setAdrZeile2(adressZeile2);
    cTx.getNutzer().setAdrZeile3(adressZeile3);
    cTx.getNutzer().setAdrZeile4(adressZeile4);
    cTx.getNutzer().setEMail(eMailAdresse);

    cTx.getNutzer().speichernDB();
    RenvotorDB.commit();
    cTx.leseNutzer();
    // With a follow-up code, any value other than 60 is passed on as 61 together with screen 5.
    // For example, 60 stays 60 and 61 stays 61. Without a follow-up code, screen 1 is shown.
    if (folgeFunktion != null)
    {
      if (folgeFunktion.intValue() != 60) {
        folgeFunktion = new Integer(61);
      }
      cTx.zeigeNeuesBild(5, folgeFunktion);
    }
    else
    {
    cTx.zeigeNeuesBild(1);
    }
  } /* okMeineDaten */

  /**
   * Funktion für OK in der Registrierungs-Maske
   * @throws Exception
   */
  private void okRegister() throws Exception
  {
    // Checks every required registration field in form order. The first gap gets focus and a
    // message, and nothing is sent.
    String s; // Zwischenspeicher für einen String

    s = regAnredeText.getText();
    if (s.length() == 0) {
      regAnredeText.setFocus();
      meldung( cTx.gS("pAnredeFehlt"));
      return;
    }

    s = regVorNameText.getText();
    if (s.length() == 0) {
      regVorNameText.setFocus();
      meldung( cTx.gS("pVorNameFehlt"));
      return;
    }

    s = regNachNameText.getText();
    if (s.length() == 0) {
      regNachNameText.setFocus();
      meldung( cTx.gS("pNachNameFehlt"));
      return;
    }

    s = regGeburtsdatumText.getText();
    if (s.length() == 0) {
      regGeburtsdatumText.setFocus();
      meldung( cTx.gS("pGeburtsdatumFehlt"));
      return;
    }
    // The date is parsed here only to test its format. The result is discarded, and the date is
    // parsed again below once all checks pass.
    try {
      Bst.df_ttmmjjjj.parse(regGeburtsdatumText.getText());
    }
    catch (Exception gebEx) {
      regGeburtsdatumText.setFocus();
      meldung( "Format des Geburtsdatums ist falsch");
      return;
    }
    
    s = regTelefonText.getText();
    if (s.length() == 0) {
      regTelefonText.setFocus();
      meldung( "Bitte Ihre Telefonnummer eingeben");
      return;
    }

    s = regEMailAdresseText.getText();
    if (s.length() == 0) {
      regEMailAdresseText.setFocus();
      meldung( "Bitte Ihre E-Mail-Adresse eingeben");
      return;
    }

    s = regStrasseText.getText();
    if (s.length() == 0) {
      regStrasseText.setFocus();
      meldung( "Bitte Ihre Strasse eingeben");
      return;
    }

    s = regPlzText.getText();
    if (s.length() == 0) {
      regPlzText.setFocus();
      meldung( "Bitte Ihre Postleitzahl eingeben");
      return;
    }

    s = regOrtText.getText();
    if (s.length() == 0) {
      regOrtText.setFocus();
      meldung( "Bitte Ihren Ort eingeben");
      return;
    }

    s = regLandText.getText();
    if (s.length() == 0) {
      regLandText.setFocus();
      meldung( "Bitte Land eingeben");
      return;
    }

    // Prüft 1. ob ein Button ausgewählt ist, und ob das Häkchen dran ist.
    boolean lAusleihWunsch = false;
    // A loan wish needs at least one ticked button among those that exist; a null button counts as
    // unticked. This message moves no focus, because any of the buttons may be absent.
    boolean lAusleiheDaisy = false;
    boolean lAusleiheBraille = false;
    boolean lAusleiheFilm = false;
    if ((regDaisyCheckButton != null) && (regDaisyCheckButton.getSelection())) {
      lAusleiheDaisy = true;
      lAusleihWunsch = true;
    }
    if ((regBrailleCheckButton != null) && (regBrailleCheckButton.getSelection())) {
      lAusleiheBraille = true;
      lAusleihWunsch = true;
    }
    if ((regFilmCheckButton != null) && (regFilmCheckButton.getSelection())) {
      lAusleiheFilm = true;
      lAusleihWunsch = true;
    }
    if (!lAusleihWunsch) {
      meldung("Bitte wählen Sie aus, was Sie ausleihen möchten");
      return;
    }

    // Consent is checked last, after the loan wish.
    if (!regOkCheckButton.getSelection()) {
      regOkCheckButton.setFocus();
      meldung("Bitte lesen Sie die Nutzungsordnung und erklären sich damit einverstanden");
      return;
    }

    regAnrede = regAnredeText.getText();
    regVorname = regVorNameText.getText();
    regNachname = regNachNameText.getText();
    java.util.Date lDatum = Bst.df_ttmmjjjj.parse(regGeburtsdatumText.getText());
    regGeburtsdatum = new Date( lDatum.getTime());
    regTelefon = regTelefonText.getText();
    regEMailAdresse = regEMailAdresseText.getText();
    regAdresszusatz = regAdresszusatzText.getText();
    // An empty address additive is sent as "-" instead of an empty string.
    if ((regAdresszusatz == null) || (regAdresszusatz.length() == 0)) {
      regAdresszusatz = "-";
    }
    regStrasse = regStrasseText.getText();
    regPlz = regPlzText.getText();
    regOrt = regOrtText.getText();
    regLand = regLandText.getText();
    regAusleihe = "";     
    // The chosen types are joined with " und " in the fixed order Daisy, Braille, Film, and lUnd
    // becomes the separator only after the first entry. Examples: Daisy and Film give "Daisy und
    // Film", Braille alone gives "Braille", and all three give "Daisy und Braille und Film".
    String lUnd = "";

    if (lAusleiheDaisy) {
			regAusleihe = "Daisy";
			lUnd = " und ";
		}	
		if (lAusleiheBraille) {
			regAusleihe = regAusleihe + lUnd + "Braille";
			lUnd = " und ";
		}	
		if (lAusleiheFilm) {
			regAusleihe = regAusleihe + lUnd + "Film";
		}	    

    // "ja" is sent only when the library test passes and the "ja" radio button is selected; every
    // other case sends "nein". Because of &&, regPunktschriftJa is read only when the library test
    // passes.
    if ( (!"bhb".equalsIgnoreCase(cTx.getAktLib().getLibKurzName()))
        && (regPunktschriftJa.getSelection())) {
    regPunktschrift = "ja";
    }
    else {
    regPunktschrift = "nein";
    }

    // The birth date is sent as text through Bst.getDatumStr. On failure the form stays filled so
    // the user can try again; on success the message is shown and then screen 1.
    if (!Bst.restClient.register( regAnrede, regVorname,
                                  regNachname, Bst.getDatumStr(regGeburtsdatum),
                                  regTelefon, regEMailAdresse, regAdresszusatz, regStrasse,
                                  regPlz, regOrt, regLand, regAusleihe, regPunktschrift)) {
      meldung("Registrierungswunsch konnte nicht übermittelt werden");
    }
    else {
        meldung("Registrierungswunsch ist übermittelt");      
        cTx.zeigeNeuesBild( 1);
       }
    
  } /* okRegister */

  /**
   * Abbrechen-Funktion bei Anmeldung, persönlichen Daten etc.
   */
   public void abbrechenFkt()
  {
    try
    {
      // Leaves without checking or saving anything and shows screen 1.
      cTx.zeigeNeuesBild( 1);
    }
  catch (Throwable t)
    {
      Bst.abbruch("", t);
    }
  } /* abbrechenFkt */

  /**
   * Funktion für den Nutzungsordnungs-Button in der Registrierungs-Maske
   */
   public void zeigeNutzungsordnungFkt()
  {
    try
    {
      // Opens the current library's terms-of-use address through cTx.startIE and asks the user to
      // return to this mask, whose contents stay as they are.
      Lib lLib = cTx.getAktLib();
      String lURL = lLib.getLibNutzungsordnungURL();
      cTx.startIE(lURL);
      meldung("Die Benutzungsordnung wird in einem anderen Fenster Angezeigt.\n"
                    + "Lesen Sie die Benutzungsordnung und kehren Sie danach zu diesem Bild zurück.");
    }
    catch (Throwable t)
    {
      Bst.abbruch("", t);
    }
  } /* zeigeNutzungsordnungFkt */

  /**
  * Aufruf der Online-Hilfe zum aktuellen Bild. Es wird die
  * Bild-Info-Seite gezeigt.
  */
  @Override
  public void zeigeHilfe()
  {
    try
    {
      // Registration has its own help page; the other three layouts share one.
      if (bild == bildRegister) {
        cTx.zeigeInfoBild( "registrierung.html");
      }
      else {
        cTx.zeigeInfoBild( "meinedaten.html");
      }
    }
    catch (Throwable t)
    {
      Bst.abbruch("", t);
    }
  } /* zeigeHilfe */

  /**
  * Setzt den Eingabefokus auf das gemerkte Feld, sonst auf den Statustext.
  * 
  * @throws Exception
  */
  private void setFocus() throws Exception
  {
      // When no field was stored in focus, the status text gets the focus instead.
      if (focus == null)
      {
        focus = styledStatusText;
      } /* if */

    focus.setFocus();
    // Reset after use, so a later call falls back to the status text unless another field is
    // stored first.
    focus = null;
  } // setFocus


} /* MeineDatenBild */
