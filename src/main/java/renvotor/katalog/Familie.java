/*
 * A family of works (a series, the volumes of a multi-part work): one row of FAMILIE_<LibKurzID>
 * of the active library. The works name it by FAMNR and their place in it by FAMFOLGENR.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Familie {

	private int famNr;
	private String famTitel;

	public Familie() {
	}

	private static String getTabName() {
		return "FAMILIE_" + Bst.cTx.getAktLib().getLibKurzID().toUpperCase();
	}

	/**
	 * @return die Familie mit dieser Nummer oder null, wenn sie fehlt
	 */
	public static Familie leseFamilie(int pFamNr) throws Exception {
		Familie lFam = null;
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"SELECT FAMNR, FAMTITEL FROM " + getTabName() + " WHERE FAMNR = ?");
		try {
			lPS.setInt(1, pFamNr);
			ResultSet lRS = lPS.executeQuery();
			if (lRS.next()) {
				lFam = new Familie();
				lFam.famNr = lRS.getInt(1);
				lFam.famTitel = lRS.getString(2);
			}
			lRS.close();
		} finally {
			lPS.close();
		}
		return lFam;
	}

	/**
	 * @return hoechste Familiennummer, 0 bei leerer Tabelle
	 */
	public static int getMaxFamNr() throws Exception {
		return RenvotorDB.leseZahl("SELECT MAX(FAMNR) FROM " + getTabName());
	}

	public void speichernDB() throws Exception {
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"INSERT INTO " + getTabName() + " (FAMNR, FAMTITEL) VALUES (?, ?)");
		try {
			lPS.setInt(1, famNr);
			lPS.setString(2, Werk.kuerzen(famTitel, 400));
			lPS.executeUpdate();
		} finally {
			lPS.close();
		}
	}

	public void setFamNr(int pFamNr) {
		famNr = pFamNr;
	}

	public String getFamTitel() {
		return famTitel;
	}

	public void setFamTitel(String pFamTitel) {
		famTitel = pFamTitel;
	}
}
