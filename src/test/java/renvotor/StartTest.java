/*
 * Tests the start, the window frame and the settings with ProgrammStart.starteOhneServer. That
 * method points the REST URL at a free port where nothing listens, so the connection test fails
 * and the main picture shows "Keine Online-Verbindung.". Every test gets a fresh TemporaryFolder,
 * and the @After method stops the program. The tests check that libraries are created once, that
 * menu switches survive a restart through renvotor.properties, that the help and info entries
 * work, and that the work-type buttons switch between libraries.
 */
package renvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvotor.tools.RenvotorProp;

/**
 * Start, Rahmen und Einstellungen (A1 bis A6) ohne laufenden Bibliotheks-Server.
 */
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void ende() throws Exception {
		ProgrammStart.beende();
	}

	@Test
	public void ersterUndZweiterStart() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteOhneServer( tmp.getRoot(), null );
		// On the first start the database has no libraries, so they are created and "Bibliotheken
		// angelegt" is logged. Without -kat the current library is dzbd.
		assertEquals( 3, cTx.getAnzLibs() );
		assertEquals( "dzbd", cTx.getAktLib().getLibKurzID() );
		assertTrue( new File( tmp.getRoot(), "renvotorDB" ).isDirectory() );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), Text.class, "Keine Online-Verbindung." ) );
		assertTrue( ProgrammStart.log().contains( "Bibliotheken angelegt" ) );
		// After this call the shell is disposed, so the later @After call to beende skips the
		// database shutdown and the dispose.
		ProgrammStart.beende();

		// zweiter Start mit -kat=: Bibliotheken werden gefunden, nicht neu angelegt
		cTx = ProgrammStart.starteOhneServer( tmp.getRoot(), "bhbb" );
		assertEquals( 3, cTx.getAnzLibs() );
		assertEquals( 2, cTx.getAktTypWerkNr() );
		assertFalse( ProgrammStart.log().contains( "Bibliotheken angelegt" ) );
	}

	@Test
	public void einstellungenBleibenNachEnde() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteOhneServer( tmp.getRoot(), null );
		// menue flips each SWT.CHECK item before notifying it, so every switch is toggled exactly
		// once. The checks after "Ende" show the resulting values.
		String[] lSchalter = { "Fenster maximiert", "Update bei Start", "Endemeldung", "Alle Meldungen",
				"Logindaten löschen", "Play automatisch", "Große Schrift" };
		for( String lText : lSchalter ) {
			ProgrammStart.menue( lText );
		}
		assertTrue( cTx.getGrosseSchrift() );
		assertNotNull( "Bilder werden mit großer Schrift neu gebaut", cTx.getBildFont() );
		// "Ende" disposes the main shell, and the values read back from renvotor.properties show
		// the switches were saved.
		ProgrammStart.menue( "Ende" );
		assertTrue( ProgrammStart.shell().isDisposed() );

		RenvotorProp lProp = new RenvotorProp( new File( tmp.getRoot(), "renvotor.properties" ) );
		assertTrue( lProp.getAnzeige() );
		assertFalse( lProp.getUpdateBeiStart() );
		assertFalse( lProp.getEndeMeldung() );
		assertFalse( lProp.getAlleMeldungen() );
		assertTrue( lProp.getLoginDatenLoeschen() );
		assertTrue( lProp.getPlayAutomatisch() );
		assertTrue( lProp.getGrosseSchrift() );

		// A restart in the same folder reads the file back, so window size, end message and large
		// font keep their new values.
		cTx = ProgrammStart.starteOhneServer( tmp.getRoot(), null );
		assertTrue( cTx.getMaximiert() );
		assertFalse( cTx.getZeigeEndeMeldung() );
		assertTrue( cTx.getGrosseSchrift() );
	}

	@Test
	public void hilfeNeuesUeberAktuelles() throws Exception {
		ProgrammStart.starteOhneServer( tmp.getRoot(), null );
		ProgrammStart.menue( "Hilfe" );
		assertTrue( hilfeSeite().contains( "<h1>Hauptbild</h1>" ) );
		ProgrammStart.menue( "Neues in RenvoTor" );
		assertTrue( hilfeSeite().contains( "<h1>Neues in RenvoTor</h1>" ) );
		ProgrammStart.menue( "Über RenvoTor" );
		// No dialogs are shown in tests, so the about text and the news text are only checked in
		// the log.
		assertTrue( ProgrammStart.log().contains( Bst.appliName + " " ) );
		assertTrue( ProgrammStart.log().contains( Bst.appliVersion ) );
		ProgrammStart.menue( "Aktuelles" );
		assertTrue( ProgrammStart.log().contains( "Hörbücherei Nordstadt Daisy-Hörbücher" ) );
	}

	/**
	 * Looks among the main shell's child shells for one whose title ends in "Hilfe", and takes its
	 * first child as the Browser. Page text loads asynchronously, so events are pumped for up to
	 * 10 seconds until the text is non-empty. On timeout, the possibly empty text is returned and
	 * the contains check fails.
	 */
	private String hilfeSeite() {
		for( Shell lShell : ProgrammStart.shell().getShells() ) {
			if( !lShell.isDisposed() && lShell.getText().endsWith( "Hilfe" ) ) {
				Browser lBrowser = (Browser) lShell.getChildren()[0];
				long lBis = System.currentTimeMillis() + 10000;
				while( lBrowser.getText().length() == 0 && System.currentTimeMillis() < lBis ) {
					lShell.getDisplay().readAndDispatch();
				}
				return lBrowser.getText();
			}
		}
		throw new AssertionError( "Kein Hilfefenster" );
	}

	@Test
	public void wechselnZwischenWerktypen() throws Exception {
		RenvotorContext cTx = ProgrammStart.starteOhneServer( tmp.getRoot(), null );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), org.eclipse.swt.widgets.Button.class, "Wechseln zu Braille" ) );
		// The work-type buttons switch the library: to bhbb for Braille, then to work type 3 for
		// Hörfilm, after which a button back to Daisy appears.
		ProgrammStart.knopf( "Wechseln zu Braille" );
		assertEquals( "bhbb", cTx.getAktLib().getLibKurzID() );
		ProgrammStart.knopf( "Wechseln zu Hörfilm" );
		assertEquals( 3, cTx.getAktTypWerkNr() );
		assertNotNull( ProgrammStart.finde( ProgrammStart.shell(), org.eclipse.swt.widgets.Button.class, "Wechseln zu Daisy" ) );
	}
}
