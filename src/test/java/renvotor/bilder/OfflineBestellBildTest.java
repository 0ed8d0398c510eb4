/*
 * Tests Bild 5 by calling its order functions directly on one program context that is built once
 * for the class in a class-level temporary folder. The setup inits the database, the shell and the
 * libraries, then stores a user's personal data and two offline orders. One test checks the file
 * bestellung.txt. The other runs a minimal SMTP receiver on a second thread, captures the DATA
 * part and parses it as a MIME message. State is shared and never reset between tests, so both
 * tests see the same user and both orders.
 */
package renvotor.bilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvotor.Bst;
import renvotor.RenvotorContext;
import renvotor.katalog.Nutzer;
import renvotor.katalog.OfflineBestellung;
import renvotor.tools.BMenues;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;

/**
 * Bild 5 (Offline-Bestellliste): Bestellung in Datei und per Mail, ohne Dialoge, auf einer
 * frischen Datenbank im Temp-Ordner; laeuft unter xvfb-run.
 */
public class OfflineBestellBildTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void initKontext() throws Exception {
		// userDir must be set before initDB so the database is created in the temporary folder.
		// istDialog false keeps messages out of dialogs.
		Bst.userDir = tmp.getRoot().getPath();
		Bst.istDialog = false;
		Bst.cTx = new RenvotorContext();
		RenvotorDB.initDB();
		Bst.cTx.display = Display.getDefault();
		Bst.cTx.aktShell = new DShell();
		Bst.cTx.initDialog();
		Bst.cTx.initDialogRenvotor();
		// ladeLibs creates the libraries in the empty database, and leseAlleLibs(null) then reads
		// them without a chosen catalog.
		Bst.cTx.ladeLibs();
		Bst.cTx.leseAlleLibs(null);
		BMenues.createMenuMap();

		/* persoenliche Daten */
		Nutzer lNutzer = Bst.cTx.getNutzer();
		// These values are the ones searched for in the order text, such as the name "Max Muster"
		// and the number 4711.
		lNutzer.setNutzNr(4711);
		lNutzer.setAnrede("Herr");
		lNutzer.setVorname("Max");
		lNutzer.setNachname("Muster");
		lNutzer.setAdrZeile1("Hauptweg 1");
		lNutzer.setAdrZeile2("12345 Nordstadt");
		lNutzer.speichernDB();

		/* zwei Offline-Bestellungen */
		speichereOfflineBestellung(1, 101, "Fontane", "Effi Briest");
		// The two orders have different work types, and both tests expect both to appear. The
		// commit makes them visible to the picture's queries.
		speichereOfflineBestellung(2, 202, "Mann", "Buddenbrooks");
		RenvotorDB.commit();
	}

	private static void speichereOfflineBestellung(int pTypWerkNr, int pKatalogNr, String pName, String pTitel) throws Exception {
		OfflineBestellung lBest = new OfflineBestellung(pTypWerkNr);
		lBest.setKatalogNr(pKatalogNr);
		lBest.setBestDatum(Bst.heute);
		lBest.setName1(pName);
		lBest.setTitel(pTitel);
		lBest.speichernDB();
	}

	@AfterClass
	public static void ende() throws Exception {
		// The shell is disposed before the database shutdown, reversing the setup order.
		Bst.cTx.aktShell.getShell().dispose();
		RenvotorDB.shutdown();
	}

	@Test
	public void bestellungInDateiMitPersoenlichenDatenUndBeidenWerken() throws Exception {
		OfflineBestellBild lBild = new OfflineBestellBild("Test", null);
		// createMaske builds the controls before any order function is called. The mail test fills
		// its fields in exactly these controls.
		lBild.createMaske();
		lBild.bestellungInDateiFkt();

		String lText = FileUtils.readFileToString(new File(Bst.userDir, "bestellung.txt"), StandardCharsets.UTF_8);
		assertTrue(lText, lText.contains("Max Muster"));
		assertTrue(lText, lText.contains("4711"));
		assertTrue(lText, lText.contains(Bst.cTx.getAktLib().getLibName()));
		assertTrue(lText, lText.contains("Nr. 101: Fontane - Effi Briest"));
		assertTrue(lText, lText.contains("Nr. 202: Mann - Buddenbrooks"));
	}

	@Test
	public void bestellungMailenUeberSmtp() throws Exception {
		// Port 0 picks a free port. StringBuffer is used because the receiver thread writes the
		// data while the test thread reads it.
		final ServerSocket lServer = new ServerSocket(0);
		final StringBuffer lDaten = new StringBuffer();
		Thread lEmpfaenger = new Thread() {
			public void run() {
				try (Socket lS = lServer.accept()) {
					BufferedReader lIn = new BufferedReader(new InputStreamReader(lS.getInputStream(), StandardCharsets.ISO_8859_1));
					Writer lOut = new OutputStreamWriter(lS.getOutputStream(), StandardCharsets.ISO_8859_1);
					// The receiver greets with 220 and answers 250 to every command except DATA
					// and QUIT, which is enough for a client to send one mail.
					lOut.write("220 localhost\r\n");
					lOut.flush();
					String lZeile;
					while ((lZeile = lIn.readLine()) != null) {
						String lBefehl = lZeile.toUpperCase();
						if (lBefehl.startsWith("DATA")) {
							lOut.write("354 weiter\r\n");
							lOut.flush();
							// Collects lines until the lone "." and removes a leading dot added by
							// the sender's dot-stuffing. If the connection closes first, readLine
							// returns null and the exception text lands in lDaten.
							while (!(lZeile = lIn.readLine()).equals(".")) {
								lDaten.append(lZeile.startsWith(".") ? lZeile.substring(1) : lZeile).append("\r\n");
							}
							lOut.write("250 ok\r\n");
						} else if (lBefehl.startsWith("QUIT")) {
							lOut.write("221 ende\r\n");
							lOut.flush();
							break;
						} else {
							lOut.write("250 ok\r\n");
						}
						lOut.flush();
					}
				} catch (Exception e) {
					// The error text becomes part of the captured data, so the parse and the
					// assertions fail with it visible.
					lDaten.append("Fehler: " + e);
				}
			}
		};
		lEmpfaenger.start();

		OfflineBestellBild lBild = new OfflineBestellBild("Test", null);
		lBild.createMaske();
		Composite lShell = Bst.cTx.aktShell.getShell();
		eingabe(lShell, "Mail an (Bücherei)", "ausleihe@bibliothek.example");
		eingabe(lShell, "Mail von (Ihre Adresse)", "max@muster.example");
		eingabe(lShell, "Mail-Server (Host:Port)", "localhost:" + lServer.getLocalPort());
		lBild.bestellungMailenFkt();
		// Waits at most 10 seconds for the receiver. Closing the server afterwards ends an accept
		// that never got a connection.
		lEmpfaenger.join(10000);
		lServer.close();

		// The text is encoded with ISO-8859-1, the same charset used to read it, so the bytes
		// reach the MIME parser unchanged.
		MimeMessage lMail = new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(lDaten.toString().getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals("ausleihe@bibliothek.example", lMail.getAllRecipients()[0].toString());
		assertEquals("max@muster.example", lMail.getFrom()[0].toString());
		String lText = (String) lMail.getContent();
		assertTrue(lText, lText.contains("Max Muster"));
		assertTrue(lText, lText.contains("Nr. 101: Fontane - Effi Briest"));
		assertTrue(lText, lText.contains("Nr. 202: Mann - Buddenbrooks"));
	}

	/* Eingabe in das Textfeld hinter dem Label, wie ein Nutzer sie tippt */
	private static void eingabe(Composite pC, String pLabel, String pWert) {
		// Takes the control right after a matching Label as its Text field. The loop continues
		// after a match and descends into composites, so every label with that text gets the
		// value.
		Control[] lC = pC.getChildren();
		for (int i = 0; i < lC.length; i++) {
			if (lC[i] instanceof Label && pLabel.equals(((Label) lC[i]).getText())) {
				((Text) lC[i + 1]).setText(pWert);
			} else if (lC[i] instanceof Composite) {
				eingabe((Composite) lC[i], pLabel, pWert);
			}
		}
	}
}
