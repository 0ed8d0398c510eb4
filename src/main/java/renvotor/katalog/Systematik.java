/*
 * A category of the catalogue's systematics: one row of SYSTEMATIK_<LibKurzID> of the active
 * library. The works carry its number (SYSTEMATIKNR) and their full systematics name.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;

public class Systematik {

	private int systematikNr;
	private String systematikName;

	public Systematik() {
	}

	private static String getTabName() {
		return "SYSTEMATIK_" + Bst.cTx.getAktLib().getLibKurzID().toUpperCase();
	}

	/**
	 * @return [0] Nummer (Integer) -&gt; Name, [1] Name -&gt; Nummer (Integer)
	 */
	public static TreeMap[] leseMaps() throws Exception {
		TreeMap lNrMap = new TreeMap();
		TreeMap lNameMap = new TreeMap();
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"SELECT SYSTEMATIKNR, SYSTEMATIKNAME FROM " + getTabName());
		try {
			ResultSet lRS = lPS.executeQuery();
			while (lRS.next()) {
				Integer lNr = new Integer(lRS.getInt(1));
				String lName = lRS.getString(2);
				lNrMap.put(lNr, lName);
				if (lName != null) {
					lNameMap.put(lName, lNr);
				}
			}
			lRS.close();
		} finally {
			lPS.close();
		}
		return new TreeMap[] { lNrMap, lNameMap };
	}

	/**
	 * @return hoechste Systematiknummer, 0 bei leerer Tabelle
	 */
	public static int getMaxSystematikNr() throws Exception {
		return RenvotorDB.leseZahl("SELECT MAX(SYSTEMATIKNR) FROM " + getTabName());
	}

	public void speichernDB() throws Exception {
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"INSERT INTO " + getTabName() + " (SYSTEMATIKNR, SYSTEMATIKNAME) VALUES (?, ?)");
		try {
			lPS.setInt(1, systematikNr);
			lPS.setString(2, Werk.kuerzen(systematikName, 200));
			lPS.executeUpdate();
		} finally {
			lPS.close();
		}
	}

	public int getSystematikNr() {
		return systematikNr;
	}

	public void setSystematikNr(int pNr) {
		systematikNr = pNr;
	}

	public void setSystematikName(String pName) {
		systematikName = pName;
	}
}
