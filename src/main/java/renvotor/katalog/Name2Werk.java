/*
 * A name of a work (author, editor, translator ...) with its function: one row of
 * NAME2WERK_<LibKurzID> of the active library. FOLGENR orders the names of a work; the first one
 * is shown in the hit list.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Name2Werk {

	private int katalogNr;
	private int folgeNr;
	private String name;
	private String funktion;

	public Name2Werk() {
	}

	static String getTabName() {
		return "NAME2WERK_" + Bst.cTx.getAktLib().getLibKurzID().toUpperCase();
	}

	/**
	 * @return Anzahl der Namenseintraege im Katalog
	 */
	public static int getAnzNamen() throws Exception {
		if (!Bst.cTx.getAktLib().istGeladen()) {
			return 0;	// Katalog nicht geladen: keine Tabellen
		}
		return RenvotorDB.leseZahl("SELECT COUNT(*) FROM " + getTabName());
	}

	/**
	 * @return alle Namen eines Werks (Name2Werk) nach FOLGENR
	 */
	public static ArrayList leseNamen(int pKatalogNr) throws Exception {
		ArrayList lListe = new ArrayList();
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"SELECT KATALOGNR, FOLGENR, NAME, FUNKTION FROM " + getTabName()
				+ " WHERE KATALOGNR = ? ORDER BY FOLGENR");
		try {
			lPS.setInt(1, pKatalogNr);
			ResultSet lRS = lPS.executeQuery();
			while (lRS.next()) {
				Name2Werk lN2W = new Name2Werk();
				lN2W.katalogNr = lRS.getInt(1);
				lN2W.folgeNr = lRS.getInt(2);
				lN2W.name = lRS.getString(3);
				lN2W.funktion = lRS.getString(4);
				lListe.add(lN2W);
			}
			lRS.close();
		} finally {
			lPS.close();
		}
		return lListe;
	}

	public void speichernDB() throws Exception {
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"INSERT INTO " + getTabName() + " (KATALOGNR, FOLGENR, NAME, FUNKTION) VALUES (?, ?, ?, ?)");
		try {
			lPS.setInt(1, katalogNr);
			lPS.setInt(2, folgeNr);
			lPS.setString(3, Werk.kuerzen(name, 200));
			lPS.setString(4, Werk.kuerzen(funktion, 100));
			lPS.executeUpdate();
		} finally {
			lPS.close();
		}
	}

	public void setKatalogNr(int pKatalogNr) {
		katalogNr = pKatalogNr;
	}

	public void setFolgeNr(int pFolgeNr) {
		folgeNr = pFolgeNr;
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		name = pName;
	}

	public String getFunktion() {
		return funktion;
	}

	public void setFunktion(String pFunktion) {
		funktion = pFunktion;
	}
}
