/*
 * Checks, on a fresh database in a JUnit temporary folder, that
 * ProfilBestellung.leseBestellungenInProfLi returns the orders of one profile list in the order
 * each sort type asks for. Four orders are saved and committed, then read back with sort types 1
 * and 2 and compared as catalogue-number lists.
 */
package renvotor.katalog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

/**
 * Reihenfolge der Profil-Bestellungen je Sortiertyp, auf einer frischen Derby-DB im Temp-Ordner.
 */
public class DatenbankTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void initDB() throws Exception{
		// Bst.userDir is set to the temporary folder before RenvotorDB.initDB, so the database is
		// built in the temporary folder.
		Bst.userDir = tmp.getRoot().getPath();
		RenvotorDB.initDB();
	}

	@AfterClass
	public static void ende() throws Exception{
		RenvotorDB.shutdown();
	}

	@Test
	public void profilBestellungenJeSortTypSortiert() throws Exception{
		// All four orders share profile values 1 and 5. For sort type 1, 103 comes first because
		// it is the only order with status 20. Next comes 102, the only one with priority 10. Then
		// 104 (02.01.) comes before 101 (03.01.). Sorted by name, Abel, Böll, Mann and Zweig give
		// 102, 104, 103, 101.
		speichern( 101, "Zweig", 50, 0, "03.01.2024" );
		speichern( 102, "Abel", 50, 10, "05.01.2024" );
		speichern( 103, "Mann", 20, 0, "01.01.2024" );
		speichern( 104, "Böll", 50, 0, "02.01.2024" );
		RenvotorDB.commit();

		// 1: ausgeliehen zuerst, dann hohe Prio, dann Bestelldatum
		assertEquals( "[103, 102, 104, 101]", katalogNrn( ProfilBestellung.leseBestellungenInProfLi( 1, 5, 1 ) ) );
		// 2: nach Name
		assertEquals( "[102, 104, 103, 101]", katalogNrn( ProfilBestellung.leseBestellungenInProfLi( 1, 5, 2 ) ) );
	}

	private static void speichern( int pKatalogNr, String pName, int pStatusNr, int pPrioNr, String pDatum ) throws Exception{
		ProfilBestellung lBest = new ProfilBestellung( 1, 5, pKatalogNr, 0, pDatum );
		lBest.setName1( pName );
		lBest.setStatusNr( pStatusNr );
		lBest.setPrioNr( pPrioNr );
		lBest.speichernDB();
	}

	/**
	 * The list is raw, so each element is cast to ProfilBestellung. The collected numbers print
	 * as, for example, "[103, 102, 104, 101]".
	 */
	private static String katalogNrn( ArrayList pListe ){
		ArrayList lNrn = new ArrayList();
		for( Object lB : pListe ){
			lNrn.add( ( (ProfilBestellung) lB ).getKatalogNr() );
		}
		return lNrn.toString();
	}
}
