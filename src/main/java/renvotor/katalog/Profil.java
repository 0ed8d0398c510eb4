/*
 * Represents one profile list of the user, stored in PROFIL under the key TYPWERKNR plus PROFLINR,
 * together with its stored counts. leseProfile reads every profile, sorting those of the requested
 * work type first. speichernDB tries an UPDATE by key and inserts when no row matched. delete
 * removes only the PROFIL row, and getItem formats one row for a display table.
 */
package renvotor.katalog;

import renvotor.Bst;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Eine Profil-Liste des Nutzers auf dem Server (Tabelle PROFIL), z.B. 36 = Daisy-Online, 24 = Weihnachtsliste.
 */
public class Profil {

	private int typWerkNr;
	private int profLiNr;
	private String profLiName;
	/**
	 * Passed through unchanged from the database to getItem and back. This class does not compute
	 * them.
	 */
	private int bedarf;
	private int bedarfOffen;
	private int anzAusgeliehen;
	private int anzBestellungen;

	/**
	 * Used by leseProfile for each row read. The values are kept exactly as given.
	 */
	public Profil( int pTypWerkNr, int pProfLiNr, String pProfLiName, int pBedarf, int pBedarfOffen,
			int pAnzAusgeliehen, int pAnzBestellungen ){
		typWerkNr = pTypWerkNr;
		profLiNr = pProfLiNr;
		profLiName = pProfLiName;
		bedarf = pBedarf;
		bedarfOffen = pBedarfOffen;
		anzAusgeliehen = pAnzAusgeliehen;
		anzBestellungen = pAnzBestellungen;
	}

	/** Alle Profile, die des Werktyps pTypWerkNr zuerst, dann nach Werktyp und ProfLiNr
	 */
	public static ArrayList leseProfile( int pTypWerkNr ) throws Exception{
		ArrayList lListe = new ArrayList();
		// The CASE gives rows of the requested type SORTNR 0 and all others 1. For pTypWerkNr 2
		// and rows of types 1, 2 and 3, type 2 comes first, then 1 and 3. The CAST gives the
		// parameter a fixed INT type for the comparison.
		PreparedStatement lPS = Bst.conn.prepareStatement( "SELECT TYPWERKNR, PROFLINR, PROFLINAME, BEDARF, BEDARFOFFEN, " +
			"ANZAUSGELIEHEN, ANZBESTELLUNGEN, CASE WHEN TYPWERKNR = CAST( ? AS INT ) THEN 0 ELSE 1 END AS SORTNR " +
			"FROM PROFIL ORDER BY SORTNR, TYPWERKNR, PROFLINR" );
		lPS.setInt( 1, pTypWerkNr );
		ResultSet lRS = lPS.executeQuery();
		while( lRS.next() ){
			lListe.add( new Profil( lRS.getInt( 1 ), lRS.getInt( 2 ), lRS.getString( 3 ), lRS.getInt( 4 ), lRS.getInt( 5 ),
				lRS.getInt( 6 ), lRS.getInt( 7 ) ) );
		}
		lRS.close();
		lPS.close();
		return lListe;
	}

	/** Ändern nach TypWerkNr und ProfLiNr, sonst anlegen
	 */
	public void speichernDB() throws Exception{
		// A profile that is not yet in the database gives 0 changed rows and is then inserted. The
		// key columns are bound last in both statements.
		PreparedStatement lPS = Bst.conn.prepareStatement( "UPDATE PROFIL SET PROFLINAME = ?, BEDARF = ?, BEDARFOFFEN = ?, " +
			"ANZAUSGELIEHEN = ?, ANZBESTELLUNGEN = ? WHERE TYPWERKNR = ? AND PROFLINR = ?" );
		setWerte( lPS );
		int lAnz = lPS.executeUpdate();
		lPS.close();
		if( lAnz == 0 ){
			lPS = Bst.conn.prepareStatement( "INSERT INTO PROFIL ( PROFLINAME, BEDARF, BEDARFOFFEN, ANZAUSGELIEHEN, " +
				"ANZBESTELLUNGEN, TYPWERKNR, PROFLINR ) VALUES ( ?, ?, ?, ?, ?, ?, ? )" );
			setWerte( lPS );
			lPS.executeUpdate();
			lPS.close();
		}
	}

	private void setWerte( PreparedStatement pPS ) throws Exception{
		pPS.setString( 1, profLiName );
		pPS.setInt( 2, bedarf );
		pPS.setInt( 3, bedarfOffen );
		pPS.setInt( 4, anzAusgeliehen );
		pPS.setInt( 5, anzBestellungen );
		pPS.setInt( 6, typWerkNr );
		pPS.setInt( 7, profLiNr );
	}

	/** Ein Profil löschen (seine Bestellungen bleiben)
	 */
	public static void delete( int pTypWerkNr, int pProfLiNr ) throws Exception{
		// The orders of this list are removed separately with ProfilBestellung.deleteProfLi.
		PreparedStatement lPS = Bst.conn.prepareStatement( "DELETE FROM PROFIL WHERE TYPWERKNR = ? AND PROFLINR = ?" );
		lPS.setInt( 1, pTypWerkNr );
		lPS.setInt( 2, pProfLiNr );
		lPS.executeUpdate();
		lPS.close();
	}

	/** Zeile der Profiltabelle: Typ, Name, Bedarf, Bedarf offen, #Ausgeliehen, #Bestellungen
	 */
	public String[] getItem(){
		// typWerkNr must be a valid index into Bst.typWerkStr. A null name is shown as "", and the
		// counts are converted to strings.
		return new String[]{ Bst.typWerkStr[ typWerkNr ], profLiName == null ? "" : profLiName, "" + bedarf, "" + bedarfOffen,
			"" + anzAusgeliehen, "" + anzBestellungen };
	}

	public int getTypWerkNr(){
		return typWerkNr;
	}
	public int getProfLiNr(){
		return profLiNr;
	}
	public String getProfLiName(){
		return profLiName;
	}
}
