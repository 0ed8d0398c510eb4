/*
 * A Braille font (e.g. Kurzschrift, Vollschrift): one row of SCHRIFTART_<LibKurzID> of the active
 * library. Braille works carry its number (SCHRIFTARTNR) and name.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;

public class Schriftart {

	private int schriftartNr;
	private String schriftartName;

	public Schriftart() {
	}

	private static String getTabName() {
		return "SCHRIFTART_" + Bst.cTx.getAktLib().getLibKurzID().toUpperCase();
	}

	/**
	 * @return [0] Nummer (Integer) -&gt; Name, [1] Name -&gt; Nummer (Integer)
	 */
	public static TreeMap[] leseMaps() throws Exception {
		TreeMap lNrMap = new TreeMap();
		TreeMap lNameMap = new TreeMap();
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"SELECT SCHRIFTARTNR, SCHRIFTARTNAME FROM " + getTabName());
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
	 * @return hoechste Schriftartnummer, 0 bei leerer Tabelle
	 */
	public static int getMaxSchriftartNr() throws Exception {
		return RenvotorDB.leseZahl("SELECT MAX(SCHRIFTARTNR) FROM " + getTabName());
	}

	public void speichernDB() throws Exception {
		PreparedStatement lPS = Bst.conn.prepareStatement(
				"INSERT INTO " + getTabName() + " (SCHRIFTARTNR, SCHRIFTARTNAME) VALUES (?, ?)");
		try {
			lPS.setInt(1, schriftartNr);
			lPS.setString(2, Werk.kuerzen(schriftartName, 100));
			lPS.executeUpdate();
		} finally {
			lPS.close();
		}
	}

	public int getSchriftartNr() {
		return schriftartNr;
	}

	public void setSchriftartNr(int pNr) {
		schriftartNr = pNr;
	}

	public void setSchriftartName(String pName) {
		schriftartName = pName;
	}
}
