package renvotor.katalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

/**
 * Lokale Datenbank auf einer frischen Derby-DB im Temp-Ordner.
 */
public class DatenbankTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void initDB() throws Exception{
		Bst.userDir = tmp.getRoot().getPath();
		RenvotorDB.initDB();
	}

	@AfterClass
	public static void ende() throws Exception{
		RenvotorDB.shutdown();
	}

	@Test
	public void basisTabellenBeimErstenStartAngelegtBeimZweitenGefunden() throws Exception{
		String[] lTabellen = { "NUTZER", "LIB", "OFFLINEBESTELLUNG", "PROFIL", "PROFILBESTELLUNG", "ARCHIV" };
		for( String lT : lTabellen ){
			assertTrue( lT, RenvotorDB.existiertTabelle( lT ) );
		}
		Nutzer lNutzer = Nutzer.leseNutzer();
		assertEquals( "", lNutzer.getVorname() );
		lNutzer.setNutzNr( 4711 );
		lNutzer.setVorname( "Anna" );
		lNutzer.setRestUrl( "http://localhost:8080/" );
		lNutzer.speichernDB();
		lNutzer.setAnmelden( 1 );
		lNutzer.speichernDB();
		RenvotorDB.commit();

		// zweiter Start
		RenvotorDB.shutdown();
		RenvotorDB.initDB();
		lNutzer = Nutzer.leseNutzer();
		assertEquals( 4711, lNutzer.getNutzNr() );
		assertEquals( "Anna", lNutzer.getVorname() );
		assertEquals( 1, lNutzer.getAnmelden() );
		assertEquals( "", lNutzer.getNachname() );
	}

	@Test
	public void libGespeichertUndAlsGeladenOderNichtGeladenGelesen() throws Exception{
		Lib lLib = new Lib();
		lLib.setLibNr( 1 );
		lLib.setTypWerkNr( 1 );
		lLib.setLibKurzID( "dzbd" );
		lLib.setLibKurzName( "dzb" );
		lLib.speichernDB();
		RenvotorDB.commit();
		assertEquals( 1, Lib.leseAlleNichtGeladenenLibs().size() );
		assertEquals( 0, Lib.leseAlleGeladenenLibs().size() );

		lLib.setGeladen( true );
		lLib.speichernDB();
		RenvotorDB.commit();
		assertEquals( 0, Lib.leseAlleNichtGeladenenLibs().size() );
		ArrayList lGeladen = Lib.leseAlleGeladenenLibs();
		assertEquals( 1, lGeladen.size() );
		assertEquals( "dzbd", ( (Lib) lGeladen.get( 0 ) ).getLibKurzID() );
		assertEquals( 1, Lib.leseAlleLibs().size() );
	}

	@Test
	public void ladeTabellenAngelegtNeuAngelegtUndGeloescht() throws Exception{
		RenvotorDB.createLadeTabellen( "tst" );
		for( String lT : new String[]{ "WERK_TST", "NAME2WERK_TST", "FAMILIE_TST", "SYSTEMATIK_TST", "SCHRIFTART_TST" } ){
			assertTrue( lT, RenvotorDB.existiertTabelle( lT ) );
		}
		PreparedStatement lPS = Bst.conn.prepareStatement( "INSERT INTO SYSTEMATIK_TST VALUES ( ?, ? )" );
		lPS.setInt( 1, 1 );
		lPS.setString( 2, "Romane" );
		lPS.executeUpdate();
		lPS.setInt( 1, 2 );
		lPS.setString( 2, "Krimis" );
		lPS.executeUpdate();
		lPS.close();
		Lib lLib = new Lib();
		lLib.setLibKurzID( "tst" );
		assertArrayEquals( new String[]{ Lib.alleSystematiken, "Krimis", "Romane" }, lLib.getSystematikValues() );

		// erneutes Anlegen ersetzt die alten Tabellen
		RenvotorDB.createLadeTabellen( "tst" );
		assertEquals( 1, lLib.getSystematikValues().length );

		RenvotorDB.dropLadeTabellen( "tst" );
		assertFalse( RenvotorDB.existiertTabelle( "WERK_TST" ) );
		assertFalse( RenvotorDB.existiertTabelle( "SCHRIFTART_TST" ) );
	}

	@Test
	public void profilBestellungenJeSortTypSortiertUndBeimAbmeldenGeloescht() throws Exception{
		speichern( 101, "Zweig", 50, 0, "03.01.2024" );
		speichern( 102, "Abel", 50, 10, "05.01.2024" );
		speichern( 103, "Mann", 20, 0, "01.01.2024" );
		speichern( 104, "Böll", 50, 0, "02.01.2024" );
		RenvotorDB.commit();

		// 1: ausgeliehen zuerst, dann hohe Prio, dann Bestelldatum
		assertEquals( "[103, 102, 104, 101]", katalogNrn( ProfilBestellung.leseBestellungenInProfLi( 1, 5, 1 ) ) );
		// 2: nach Name
		assertEquals( "[102, 104, 103, 101]", katalogNrn( ProfilBestellung.leseBestellungenInProfLi( 1, 5, 2 ) ) );

		ProfilBestellung lBest = (ProfilBestellung) ProfilBestellung.leseBestellungenInProfLi( 1, 5, 1 ).get( 0 );
		lBest.delete();
		lBest.speichernDB();
		assertEquals( 3, ProfilBestellung.leseBestellungenInProfLi( 1, 5, 1 ).size() );

		new Profil( 1, 5, "Profil 5", 3, 1, 1, 4 ).speichernDB();
		new Archiv( 1, 103, "Mann", "Zauberberg", "01.01.2023", "01.02.2023" ).speichernDB();
		RenvotorDB.deleteOnlineTabellen( true );
		assertEquals( 0, ProfilBestellung.leseBestellungenInProfLi( 1, 5, 1 ).size() );
		assertEquals( 0, Profil.leseProfile( 1 ).size() );
		assertEquals( 0, Archiv.leseArchivMitTypWerkNr( 1 ).size() );
	}

	private static void speichern( int pKatalogNr, String pName, int pStatusNr, int pPrioNr, String pDatum ) throws Exception{
		ProfilBestellung lBest = new ProfilBestellung( 1, 5, pKatalogNr, 0, pDatum );
		lBest.setName1( pName );
		lBest.setStatusNr( pStatusNr );
		lBest.setPrioNr( pPrioNr );
		lBest.speichernDB();
	}

	private static String katalogNrn( ArrayList pListe ){
		ArrayList lNrn = new ArrayList();
		for( Object lB : pListe ){
			lNrn.add( ( (ProfilBestellung) lB ).getKatalogNr() );
		}
		return lNrn.toString();
	}

	@Test
	public void offlineBestellungGespeichertGezaehltGeloescht() throws Exception{
		OfflineBestellung.deleteAlle();
		offline( 201, "Titel A" );
		offline( 202, "Titel B" );
		offline( 201, "Titel A" );	// dasselbe Werk nur einmal
		RenvotorDB.commit();
		assertEquals( 2, OfflineBestellung.getAnzOfflineBestellungen() );

		OfflineBestellung lBest = (OfflineBestellung) OfflineBestellung.leseAlleOfflineBestellungen().get( 0 );
		assertEquals( 201, lBest.getKatalogNr() );
		assertEquals( Bst.getDatumStr( Bst.heute ), Bst.getDatumStr( lBest.getBestDatum() ) );
		lBest.delete();
		assertEquals( 1, OfflineBestellung.getAnzOfflineBestellungen() );
		OfflineBestellung.deleteAlle();
		RenvotorDB.commit();
		assertEquals( 0, OfflineBestellung.getAnzOfflineBestellungen() );
	}

	private static void offline( int pKatalogNr, String pTitel ) throws Exception{
		OfflineBestellung lBest = new OfflineBestellung( 2 );
		lBest.setKatalogNr( pKatalogNr );
		lBest.setBestDatum( Bst.heute );
		lBest.setName1( "Name" );
		lBest.setTitel( pTitel );
		lBest.speichernDB();
	}
}
