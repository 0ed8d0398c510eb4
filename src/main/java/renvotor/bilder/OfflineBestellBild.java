/*
 * Shows the offline order list (screen 5): the works ordered while not logged in or without a
 * connection, kept in table OFFLINEBESTELLUNG. From here one order or the whole list is deleted,
 * the list is sent to the server once logged in, or it is written into a text file or mailed to
 * the library by SMTP. File and mail carry the personal data of the user, so without it screen 6
 * is opened with 60 (file) or 61 (mail); its OK comes back here with that number and createMaske
 * carries on with the file or the mail at once. The entries of the mail fields are kept in static
 * fields, so they survive the way through screen 6 and every rebuild of this screen.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.katalog.OfflineBestellung;
import renvotor.katalog.ProfilBestellung;
import renvotor.tools.BMenues;
import renvotor.tools.bild.BMaskenFelder;
import renvotor.tools.db.RenvotorDB;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Screen 5 is built from a table panel, a mail panel and a status line. Every change to the list
 * (delete one, delete all, order) rebuilds the screen through initMaskeUpdate. That method first
 * copies the mail fields into the static merk fields, so the new widgets start with the same
 * entries.
 */
public class OfflineBestellBild extends BMaskenFelder {

	/* Folgefunktion nach Bild 6: 60 Datei, 61 Mail, sonst null */
	private Integer folgeFunktion;

	/* Tabelle der Offline-Bestellungen */
	private ArrayList bestellListe;
	private Table bestellTable;
	private TableColumn[] bestellTableColumns;
	/**
	 * The width array lBreite in createBild50Tabelle holds one width per title, so both arrays
	 * must keep the same length.
	 */
	private final String[] tabTitelOffline = { "Typ", "Name", "Titel", "Nr.", "Bestellt" };

	/* Dateiname, wenn kein Dialog gezeigt wird */
	private static final String bestellDateiName = "bestellung.txt";

	/* Eingaben des Bildes fuer die Sitzung merken (Weg ueber Bild 6, Neuaufbau) */
	private static String merkHinweis = "";
	private static String merkMailTo = "";
	private static String merkMailFrom = "";
	private static String merkMailHost = "";
	private static String merkMailPW = "";

	/* fuer das Menue */
	private int[][] menuTab = {
			{ BMenues.mZurueck },
			{},
			{},
			{ BMenues.mBestellungErstellen, BMenues.mBestellungSpeichern, BMenues.mBestellungInDatei,
			  BMenues.mBestellungMailen, BMenues.mOfflineBestellungLoeschen,
			  BMenues.mBestellListeLoeschen } };

	public OfflineBestellBild(String pTitel, Integer pFolgeFunktion) throws Exception {
		super(pTitel);
		folgeFunktion = pFolgeFunktion;
	}

	/**
	 * Personal data is read before initMaske, because createBild60Versand uses eMailAdresse as the
	 * default sender.
	 */
	public void createMaske() throws Exception {
		menuSet = createMenuSet(menuTab, null);
		// die Mail-Adresse des Nutzers ist Vorgabe fuer den Absender
		lesePersoenlicheDaten();
		initMaske("");

		/* zurueck aus Bild 6: mit Datei oder Mail gleich weitermachen */
		if (folgeFunktion != null) {
			int lFolge = folgeFunktion.intValue();
			// Cleared before the step runs, so the step happens once even if the step itself
			// rebuilds or reopens screens.
			folgeFunktion = null;
			// 60 is set by bestellungInDateiFkt and 61 by bestellungMailenFkt when they send the
			// user to screen 6. Any other value is dropped without action.
			if (lFolge == 60) {
				bestellungInDateiFkt();
			} else if (lFolge == 61) {
				bestellungMailenFkt();
			}
		}
	}

	protected void initMaskeUpdate(int pModus, String pMsg) throws Exception {
		// Must run while the old Text widgets still hold the user's entries. Otherwise the rebuilt
		// fields would start from the older static values.
		merkeFelder();
		cTx.shellToAltShell();
		// All callers in this class pass 0.
		modus = pModus;
		initMaske(pMsg);
	}

	@Override
	protected void initMaske(Composite pParent, String pMsg) throws Exception {
		FormLayout lFL = new FormLayout();
		pParent.setLayout(lFL);

		Composite lC50 = createBild50Tabelle(pParent);
		configureLayout(lC50, new FormAttachment(0, 0), new FormAttachment(0, 10), new FormAttachment(100, 0), null);

		Composite lC60 = createBild60Versand(pParent);
		configureLayout(lC60, new FormAttachment(0, 0), new FormAttachment(lC50, 10), new FormAttachment(100, 0), null);

		createZumMenuToolBar();

		/* Statuszeile */
		Composite lC90 = createBild90Status(pParent);
		configureLayout(lC90, new FormAttachment(0, 0), new FormAttachment(lC60, 10), new FormAttachment(100, 0), new FormAttachment(100, 0));
		statusText.setText(pMsg);

		// Focus goes to the table, so the Del key works at once. setFocus falls back to statusText
		// if focus is null.
		focus = bestellTable;
		setFocus();
		createMaskenMenuBar(menuTab);
	}

	/*
	 * Tabelle der Offline-Bestellungen mit den Knoepfen
	 */
	private Composite createBild50Tabelle(Composite pParent) throws Exception {
		Composite lC = new Composite(pParent, SWT.NONE);
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);

		// Read on every build, so deletes and orders committed before initMaskeUpdate show up. The
		// count goes into the group title: 1 gives the singular, any other count including 0 the
		// plural.
		bestellListe = OfflineBestellung.leseAlleOfflineBestellungen();
		String lTitelStr = null;
		if (bestellListe.size() == 1) {
			lTitelStr = "1 Offline-Bestellung";
		} else {
			lTitelStr = bestellListe.size() + " Offline-Bestellungen";
		}
		// Final copy for the anonymous listener. Screen readers get the same title as the visible
		// group as the table's name.
		final String lTabellenStr = lTitelStr;

		Group lCTable = new Group(lC, SWT.SHADOW_NONE);
		lCTable.setText(lTitelStr);
		RowLayout lRL = new RowLayout(SWT.VERTICAL);
		lRL.marginTop = 5;
		lCTable.setLayout(lRL);
		Group lCGroup = new Group(lCTable, SWT.SHADOW_NONE);

		bestellTable = createTableSingle(lCGroup, SWT.NONE);
		bestellTable.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
		Accessible lAccessible = bestellTable.getAccessible();
		lAccessible.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				super.getName(e);
				e.result = lTabellenStr;
			}
		});

		// One width per column. Only column 3, Nr., is right-aligned.
		int[] lBreite = { 80, 240, 290, 70, 100 };
		bestellTableColumns = new TableColumn[tabTitelOffline.length];
		for (int i = 0; i < tabTitelOffline.length; i++) {
			int lStyle = (i == 3) ? SWT.RIGHT : SWT.LEFT;
			bestellTableColumns[i] = createTableColumn(bestellTable, lStyle, tabTitelOffline[i], lBreite[i]);
		}
		bestellTable.setSize(1200, 300);

		for (int i = 0; i < bestellListe.size(); i++) {
			OfflineBestellung lBest = (OfflineBestellung) bestellListe.get(i);
			TableItem lTI = createTableItem(bestellTable, SWT.NONE);
			lTI.setText(lBest.getItem());
		}
		// Preselecting row 0 gives Del and the delete button a target. An empty list leaves no
		// selection, and getSelectionIndex then returns -1.
		if (bestellListe.size() > 0) {
			bestellTable.setSelection(0);
		}

		/* Entf-Taste loescht die gewaehlte Bestellung */
		bestellTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Same action as the delete button, including the confirmation question.
				if (e.keyCode == SWT.DEL) {
					deleteOfflineBestellungFkt();
				}
			}
		});

		lCGroup.pack();
		lCTable.pack();
		configureLayout(lCTable, new FormAttachment(0, 0), new FormAttachment(0, 0), new FormAttachment(100, 0), null);

		/* Buttons */
		Composite lCButtons = new Composite(lC, SWT.NONE);
		lCButtons.setLayout(new RowLayout(SWT.HORIZONTAL));
		createActionButton(lCButtons, BMenues.mBestellungErstellen);
		createActionButton(lCButtons, BMenues.mBestellungInDatei);
		createActionButton(lCButtons, BMenues.mBestellungMailen);
		createActionButton(lCButtons, BMenues.mOfflineBestellungLoeschen);
		createActionButton(lCButtons, BMenues.mBestellListeLoeschen);
		createActionButton(lCButtons, BMenues.mZurueck);
		// Buttons sit 5 pixels below the table group and keep their natural width.
		configureLayout(lCButtons, null, new FormAttachment(lCTable, 5), null, null);

		lC.pack();
		return lC;
	}

	/*
	 * Bibliothek, Hinweis und die Angaben fuer die Mail
	 */
	private Composite createBild60Versand(Composite pParent) throws Exception {
		Composite lC = new Composite(pParent, SWT.NONE);
		lC.setLayout(new GridLayout(2, false));

		// The library field is read-only and not saved by merkeFelder. It is filled from
		// cTx.getAktLib on every build.
		libHinweisText = createVersandZeile(lC, "Bücherei", SWT.BORDER, cTx.getAktLib().getLibName(), false);
		bestellHinweisText = createVersandZeile(lC, "Hinweis zur Bestellung", SWT.BORDER, merkHinweis, true);
		mailToText = createVersandZeile(lC, "Mail an (Bücherei)", SWT.BORDER, merkMailTo, true);
		// A saved sender wins. Only when it is empty does the user's own address from the personal
		// data become the default.
		String lVon = merkMailFrom;
		if (lVon.length() == 0 && eMailAdresse != null) {
			lVon = eMailAdresse;
		}
		mailFromText = createVersandZeile(lC, "Mail von (Ihre Adresse)", SWT.BORDER, lVon, true);
		mailHostText = createVersandZeile(lC, "Mail-Server (Host:Port)", SWT.BORDER, merkMailHost, true);
		// SWT.PASSWORD masks the input. The entry still goes into merkMailPW and into sendeMail as
		// typed, untrimmed.
		mailPWText = createVersandZeile(lC, "Mail-Passwort (wenn nötig)", SWT.BORDER | SWT.PASSWORD, merkMailPW, true);

		lC.pack();
		return lC;
	}

	/**
	 * Each call adds one row to the two-column grid. The label is 220 pixels wide; the text field
	 * has a width hint of 600 and takes any extra width.
	 */
	private Text createVersandZeile(Composite pParent, String pLabel, int pStyle, String pWert, boolean pAendern) throws Exception {
		Label lLabel = createLabel(pParent, SWT.LEFT, pLabel);
		GridData lSpalte1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lSpalte1.widthHint = 220;
		lLabel.setLayoutData(lSpalte1);
		Text lText = createText(pParent, pStyle, pWert, pAendern);
		GridData lSpalte2 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		lSpalte2.widthHint = 600;
		lText.setLayoutData(lSpalte2);
		return lText;
	}

	/* Eingaben fuer den naechsten Aufbau merken */
	private void merkeFelder() {
		// Before the first build there are no fields to read, so the static values stay as they
		// are. mailToText stands for all five fields, since createBild60Versand creates them
		// together.
		if (mailToText == null || mailToText.isDisposed()) {
			return;
		}
		merkHinweis = bestellHinweisText.getText();
		merkMailTo = mailToText.getText().trim();
		merkMailFrom = mailFromText.getText().trim();
		merkMailHost = mailHostText.getText().trim();
		merkMailPW = mailPWText.getText();
	}

	/*
	 * die gewaehlte Offline-Bestellung nach Rueckfrage loeschen
	 */
	public void deleteOfflineBestellungFkt() {
		try {
			int lSel = bestellTable.getSelectionIndex();
			// -1 also covers an empty list, which has no preselected row.
			if (lSel == -1) {
				meldung(cTx.gS("yKeineAuswahl"));
				bestellTable.setFocus();
				return;
			}
			OfflineBestellung lBest = (OfflineBestellung) bestellListe.get(lSel);
			Object[] lArgs = { lBest.getName1(), lBest.getTitel() };
			String lMsg = MessageFormat.format(cTx.gS("ySollBuchGeloescht"), lArgs);
			if (frage(lMsg, cTx.gS("dBestellung")) != SWT.YES) {
				bestellTable.setFocus();
				return;
			}
			lBest.delete();
			// The delete is committed before the rebuild, because createBild50Tabelle reads the
			// list again from the database.
			RenvotorDB.commit();
			initMaskeUpdate(0, "Die Bestellung wurde gelöscht.");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * die ganze Offline-Bestellliste nach Rueckfrage loeschen
	 */
	public void deleteBestListeFkt() {
		try {
			// Returning early on an empty list avoids asking "delete all 0".
			if (bestellListe.size() == 0) {
				meldung("Die Offline-Bestellliste ist leer.");
				return;
			}
			// With three entries the question reads "Sollen alle 3 Bestellungen ...".
			String lMsg = "Sollen alle " + bestellListe.size() + " Bestellungen der Offline-Bestellliste gelöscht werden?";
			if (frage(lMsg, cTx.gS("dBestellung")) != SWT.YES) {
				bestellTable.setFocus();
				return;
			}
			OfflineBestellung.deleteAlle();
			RenvotorDB.commit();
			initMaskeUpdate(0, "Die Offline-Bestellliste wurde gelöscht.");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * angemeldet: jede Offline-Bestellung wird im aktiven Profil ihres Werktyps auf dem Server
	 * bestellt und aus der Liste genommen (mBestellungErstellen und mBestellungSpeichern)
	 */
	public void bestellungErstellenFkt() {
		try {
			if (!cTx.istAngemeldet()) {
				meldung("Sie sind nicht angemeldet. Bitte melden Sie sich an (Login) und wählen Sie dann erneut »Bestellung erstellen«.\n"
						+ "Sie können die Bestellung auch in eine Datei schreiben oder mailen.");
				return;
			}
			if (bestellListe.size() == 0) {
				meldung("Die Offline-Bestellliste ist leer.");
				return;
			}

			int lAnzBestellt = 0;
			// Indexed by typWerkNr, so every type number must be below the length of
			// Bst.typWerkStr. Example: three orders of a type with no active profile give one
			// message, and all three are skipped and stay in the list.
			boolean[] lOhneProfil = new boolean[Bst.typWerkStr.length];
			for (int i = 0; i < bestellListe.size(); i++) {
				OfflineBestellung lOB = (OfflineBestellung) bestellListe.get(i);
				int lTypWerkNr = lOB.getTypWerkNr();
				int lProfLiNr = cTx.getAktProfLiNr(lTypWerkNr);

				/* ohne Profil fuer den Werktyp keine Bestellung; Hinweis einmal je Werktyp */
				if (lProfLiNr == 0) {
					if (!lOhneProfil[lTypWerkNr]) {
						lOhneProfil[lTypWerkNr] = true;
						meldung("Eine Bestellung ist nicht möglich, Sie müssen sich für " + Bst.typWerkStr[lTypWerkNr] + " erst anmelden.");
					}
					continue;
				}

				// The call returns either a RenvotorResultBestellungXML or an Integer holding an
				// HTTP status. The next block turns both into lStatus.
				Object lRet = Bst.restClient.bestelleWerk(lTypWerkNr, lProfLiNr, lOB.getKatalogNr(), false);

				/* Ergebnis oder Integer mit dem Status */
				RenvotorBestellungXML lBestXML = null;
				int lStatus = 0;
				if (lRet instanceof RenvotorResultBestellungXML) {
					lStatus = HttpURLConnection.HTTP_OK;
					ArrayList lBestListe = ((RenvotorResultBestellungXML) lRet).getTrefferliste();
					// The family numbers of the new ProfilBestellung come from the first entry of
					// the result list.
					lBestXML = (RenvotorBestellungXML) lBestListe.get(0);
				} else {
					lStatus = ((Integer) lRet).intValue();
				}

				if (lStatus == HttpURLConnection.HTTP_OK) {
					/* als Profil-Bestellung speichern, aus der Offline-Liste nehmen */
					ProfilBestellung lBest = new ProfilBestellung(lTypWerkNr, lProfLiNr, lOB.getKatalogNr(), 0,
							Bst.getDatumStr(Bst.heute));
					lBest.setName1(lOB.getName1());
					lBest.setTitel(lOB.getTitel());
					lBest.setFamNr((int) lBestXML.getFamNr());
					lBest.setFamFolgeNr(lBestXML.getFamFolgeNr());
					lBest.speichernDB();
					lOB.delete();
					// Commits each successful order at once. If a later order stops the loop or
					// aborts, the orders already placed stay saved and stay out of the offline
					// list.
					RenvotorDB.commit();
					lAnzBestellt++;
				} else if (lStatus == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					// A timeout marks the session as logged out and stops. This order and all
					// later ones stay in the list for the next attempt.
					cTx.setAngemeldet(false);
					meldung("Zeitablauf - bitte neu anmelden (login)");
					break;
				} else if (lStatus == HttpURLConnection.HTTP_UNAVAILABLE) {
					// Stops at once, since the later orders would fail the same way.
					meldung("Keine Internetverbindung?");
					break;
				} else {
					/* 400 oder anderer Fehler: bleibt in der Liste, naechste Bestellung versuchen */
					meldung("Fehler bei Bestellung für " + lOB.getKatalogNr() + " (Status " + lStatus + ")");
				}
			}

			RenvotorDB.commit();
			if (lAnzBestellt > 0) {
				// Set only when at least one order went through.
				cTx.setProfLiAktualisieren(true);
			}
			// The count covers only orders with status 200. Skipped and failed orders are not
			// counted.
			Object[] lArgs = { new Integer(lAnzBestellt) };
			String lMsg = MessageFormat.format(cTx.gS("yBuecherBestellt"), lArgs);
			cTx.log(5, lMsg);
			meldung(lMsg);
			// Rebuilds the screen, so only the orders that were not placed remain in the table.
			initMaskeUpdate(0, lMsg);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * die Bestellung mit den persoenlichen Daten in eine Textdatei schreiben
	 */
	public void bestellungInDateiFkt() {
		try {
			// Saves the hint first, so getBestellText sees the current text and the fields survive
			// the detour through screen 6.
			merkeFelder();
			if (bestellListe.size() == 0) {
				meldung("Die Offline-Bestellliste ist leer.");
				return;
			}
			if (!persoenlicheDatenVorhanden()) {
				meldung("Für die Bestellung werden Ihre persönlichen Daten gebraucht. Bitte geben Sie sie ein.");
				// After OK on screen 6, a new screen 5 receives 60, and createMaske calls this
				// method again.
				cTx.zeigeNeuesBild(6, new Integer(60));
				return;
			}

			File lDatei = null;
			if (Bst.istDialog) {
				FileDialog lDialog = new FileDialog(cTx.aktShell.getShell(), SWT.SAVE);
				lDialog.setFilterPath(Bst.userHome);
				lDialog.setFileName(bestellDateiName);
				// With true, the dialog asks the user to confirm before an existing file is
				// replaced.
				lDialog.setOverwrite(true);
				String lName = lDialog.open();
				// open returns null when the dialog is cancelled; nothing is written then.
				if (lName == null) {
					meldung("Es wurde keine Datei gewählt.");
					return;
				}
				lDatei = new File(lName);
			} else {
				lDatei = new File(Bst.userDir, bestellDateiName);
			}
			// Writes the whole order text as UTF-8 and replaces any earlier content of the file.
			FileUtils.writeStringToFile(lDatei, getBestellText(), StandardCharsets.UTF_8);
			cTx.log(3, "Bestellung in Datei: " + lDatei.getPath());
			String lMsg = "Die Bestellung wurde in die Datei " + lDatei.getPath() + " geschrieben.";
			statusText.setText(lMsg);
			meldung(lMsg);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * die Bestellung mit den persoenlichen Daten per SMTP an die Buecherei mailen
	 */
	public void bestellungMailenFkt() {
		try {
			merkeFelder();
			if (bestellListe.size() == 0) {
				meldung("Die Offline-Bestellliste ist leer.");
				return;
			}
			// The recipient and the host are checked before the personal data. Screen 6 is opened
			// only when these two are filled, and the sender is checked last.
			if (merkMailTo.length() == 0) {
				mailToText.setFocus();
				meldung("Bitte geben Sie die Mail-Adresse der Bücherei ein.");
				return;
			}
			if (merkMailHost.length() == 0) {
				mailHostText.setFocus();
				meldung("Bitte geben Sie den Mail-Server ein (Host:Port).");
				return;
			}
			if (!persoenlicheDatenVorhanden()) {
				meldung("Für die Bestellung werden Ihre persönlichen Daten gebraucht. Bitte geben Sie sie ein.");
				// After OK on screen 6, a new screen 5 receives 61, and createMaske calls this
				// method again. The static merk fields supply the addresses.
				cTx.zeigeNeuesBild(6, new Integer(61));
				return;
			}
			if (merkMailFrom.length() == 0) {
				mailFromText.setFocus();
				meldung("Bitte geben Sie Ihre Mail-Adresse (Absender) ein.");
				return;
			}

			// Example subject: "Bestellung Nutzer-Nr. 123 Eva Muster". It is stored in the
			// inherited betreffText.
			betreffText = "Bestellung Nutzer-Nr. " + getNutzerNrStr() + " " + getVorname() + " " + getNachname();
			try {
				sendeMail(merkMailTo, merkMailFrom, merkMailHost, merkMailPW, betreffText, getBestellText());
			} catch (MessagingException e) {
				cTx.log(3, "Mail: " + e);
				meldung("Die Mail konnte nicht gesendet werden: " + e.getMessage());
				return;
			}
			cTx.log(3, "Bestellung gemailt an " + merkMailTo + " über " + merkMailHost);
			String lMsg = "Die Bestellung wurde an " + merkMailTo + " gemailt.";
			statusText.setText(lMsg);
			meldung(lMsg);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/*
	 * Mail senden; pHost ist "host:port" oder "host" (Port 25); mit Passwort wird angemeldet
	 */
	private void sendeMail(String pAn, String pVon, String pHost, final String pPW, String pBetreff, String pText)
			throws MessagingException {
		Properties lProps = new Properties();
		// The last colon splits host and port: "mailhost:587" gives host "mailhost" and port
		// "587". A value without a colon, or with one at index 0, is used whole as the host, with
		// port 25.
		int lDp = pHost.lastIndexOf(':');
		if (lDp > 0) {
			lProps.put("mail.smtp.host", pHost.substring(0, lDp));
			lProps.put("mail.smtp.port", pHost.substring(lDp + 1));
		} else {
			lProps.put("mail.smtp.host", pHost);
			lProps.put("mail.smtp.port", "25");
		}
		// Connect and read each wait at most 20000 ms. Without these properties JavaMail waits
		// without limit.
		lProps.put("mail.smtp.connectiontimeout", "20000");
		lProps.put("mail.smtp.timeout", "20000");

		Session lSession = null;
		// Login happens only with a non-empty password, and the user name is always the sender
		// address.
		if (pPW != null && pPW.length() > 0) {
			lProps.put("mail.smtp.auth", "true");
			final String lUser = pVon;
			lSession = Session.getInstance(lProps, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(lUser, pPW);
				}
			});
		} else {
			lSession = Session.getInstance(lProps);
		}

		MimeMessage lMsg = new MimeMessage(lSession);
		lMsg.setFrom(new InternetAddress(pVon));
		// InternetAddress.parse accepts a comma-separated list, so several library addresses can
		// be entered in the field.
		lMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(pAn));
		// Subject and body are sent as UTF-8 so umlauts survive.
		lMsg.setSubject(pBetreff, "UTF-8");
		lMsg.setSentDate(new java.util.Date());
		lMsg.setText(pText, "UTF-8");
		Transport.send(lMsg);
	}

	/*
	 * Text der Bestellung: Buecherei, persoenliche Daten, Hinweis und die Offline-Bestellungen
	 */
	private String getBestellText() throws Exception {
		StringBuffer lsb = new StringBuffer();
		lsb.append("Bestellung aus " + Bst.appliName + " " + Bst.appliVersion + " vom " + Bst.getDatumStr(Bst.heute) + "\n");
		lsb.append("Bücherei: " + cTx.getAktLib().getLibName() + "\n");

		lsb.append("\nPersönliche Daten\n");
		lsb.append("Nutzer-Nr.: " + getNutzerNrStr() + "\n");
		lsb.append("Name: " + getTextNotNull(getAnrede()) + " " + getTextNotNull(getVorname()) + " " + getTextNotNull(getNachname()) + "\n");
		lsb.append("Adresse: " + getAdressZeile1() + "\n");
		String[] lZeilen = { getAdressZeile2(), getAdressZeile3(), getAdressZeile4() };
		for (int i = 0; i < lZeilen.length; i++) {
			if (lZeilen[i] != null && lZeilen[i].length() > 0) {
				lsb.append("         " + lZeilen[i] + "\n");
			}
		}
		if (geburtsdatum != null) {
			lsb.append("Geburtsdatum: " + Bst.getDatumStr(geburtsdatum) + "\n");
		}
		if (getEMailAdresse() != null && getEMailAdresse().length() > 0) {
			lsb.append("E-Mail: " + getEMailAdresse() + "\n");
		}
		// The hint comes from merkHinweis, so the caller must run merkeFelder first.
		if (merkHinweis.trim().length() > 0) {
			lsb.append("\nHinweis: " + merkHinweis.trim() + "\n");
		}

		lsb.append("\nBestellte Werke (" + bestellListe.size() + "):\n");
		for (int i = 0; i < bestellListe.size(); i++) {
			OfflineBestellung lBest = (OfflineBestellung) bestellListe.get(i);
			// Bst.typWerkStr is indexed by the type number, as in bestellungErstellenFkt.
			lsb.append(Bst.typWerkStr[lBest.getTypWerkNr()] + " Nr. " + lBest.getKatalogNr() + ": "
					+ getTextNotNull(lBest.getName1()) + " - " + getTextNotNull(lBest.getTitel())
					+ " (vorgemerkt am " + Bst.getDatumStr(lBest.getBestDatum()) + ")\n");
		}
		return lsb.toString();
	}

	private void setFocus() throws Exception {
		if (focus == null) {
			focus = statusText;
		}
		focus.setFocus();
		// Reset after use, so the next build starts again from the table or the status line.
		focus = null;
	}
}
