/*
 * Keeps a list of orders collected without logging in, stored in OFFLINEBESTELLUNG under the key
 * TYPWERKNR plus KATALOGNR. Rows are counted, read sorted into objects, saved by an UPDATE on the
 * key with an INSERT when no row matched, and deleted one by one or all at once. getItem turns one
 * order into the string row of a display table.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Eine Bestellung, die ohne Anmeldung gesammelt wird (Tabelle OFFLINEBESTELLUNG),
 * Schlüssel TypWerkNr und KatalogNr: ein Werk steht höchstens einmal in der Liste.
 */
public class OfflineBestellung {

	/**
	 * Set only in the constructor. Together with katalogNr it forms the key used by speichernDB
	 * and delete.
	 */
	private int typWerkNr;
	private int katalogNr;
	private Date bestDatum;
	private String name1;
	private String titel;

	/**
	 * Only the work type is given here, so setKatalogNr must be called before speichernDB or
	 * delete.
	 */
	public OfflineBestellung( int pTypWerkNr ){
		typWerkNr = pTypWerkNr;
	}

	public static int getAnzOfflineBestellungen() throws Exception{
		// Counts the orders of all work types together.
		return RenvotorDB.leseZahl( "SELECT COUNT(*) FROM OFFLINEBESTELLUNG" );
	}

	/** Alle Offline-Bestellungen nach Werktyp, Name und Titel
	 */
	public static ArrayList leseAlleOfflineBestellungen() throws Exception{
		ArrayList lListe = new ArrayList();
		Statement lStmt = Bst.conn.createStatement();
		// KATALOGNR is the last sort key, so two orders with the same type, name and title still
		// come back in a fixed order.
		ResultSet lRS = lStmt.executeQuery( "SELECT TYPWERKNR, KATALOGNR, BESTDATUM, NAME1, TITEL FROM OFFLINEBESTELLUNG " +
			"ORDER BY TYPWERKNR, NAME1, TITEL, KATALOGNR" );
		while( lRS.next() ){
			OfflineBestellung lBest = new OfflineBestellung( lRS.getInt( 1 ) );
			lBest.katalogNr = lRS.getInt( 2 );
			lBest.bestDatum = lRS.getDate( 3 );
			lBest.name1 = lRS.getString( 4 );
			lBest.titel = lRS.getString( 5 );
			lListe.add( lBest );
		}
		lRS.close();
		lStmt.close();
		return lListe;
	}

	/** Ändern nach TypWerkNr und KatalogNr, sonst anlegen
	 */
	public void speichernDB() throws Exception{
		// Saving the same work twice only updates its date, name and title. 0 changed rows leads
		// to an INSERT, so a work stays in the list at most once.
		PreparedStatement lPS = Bst.conn.prepareStatement( "UPDATE OFFLINEBESTELLUNG SET BESTDATUM = ?, NAME1 = ?, TITEL = ? " +
			"WHERE TYPWERKNR = ? AND KATALOGNR = ?" );
		setWerte( lPS );
		int lAnz = lPS.executeUpdate();
		lPS.close();
		if( lAnz == 0 ){
			lPS = Bst.conn.prepareStatement( "INSERT INTO OFFLINEBESTELLUNG ( BESTDATUM, NAME1, TITEL, TYPWERKNR, KATALOGNR ) " +
				"VALUES ( ?, ?, ?, ?, ? )" );
			setWerte( lPS );
			lPS.executeUpdate();
			lPS.close();
		}
	}

	/**
	 * The key comes last (4 and 5), which matches both the WHERE of the UPDATE and the column list
	 * of the INSERT.
	 */
	private void setWerte( PreparedStatement pPS ) throws Exception{
		pPS.setDate( 1, bestDatum );
		pPS.setString( 2, name1 );
		pPS.setString( 3, titel );
		pPS.setInt( 4, typWerkNr );
		pPS.setInt( 5, katalogNr );
	}

	/**
	 * Deletes by key. If no row matches, nothing happens and no error is raised.
	 */
	public void delete() throws Exception{
		PreparedStatement lPS = Bst.conn.prepareStatement( "DELETE FROM OFFLINEBESTELLUNG WHERE TYPWERKNR = ? AND KATALOGNR = ?" );
		lPS.setInt( 1, typWerkNr );
		lPS.setInt( 2, katalogNr );
		lPS.executeUpdate();
		lPS.close();
	}

	public static void deleteAlle() throws Exception{
		Statement lStmt = Bst.conn.createStatement();
		lStmt.executeUpdate( "DELETE FROM OFFLINEBESTELLUNG" );
		lStmt.close();
	}

	/** Zeile der Tabelle: Typ, Name, Titel, Nr., Bestellt
	 */
	public String[] getItem(){
		// typWerkNr is used as an index into Bst.typWerkStr, so it must lie inside that array. A
		// null name or title becomes "".
		return new String[]{ Bst.typWerkStr[ typWerkNr ], name1 == null ? "" : name1, titel == null ? "" : titel,
			"" + katalogNr, Bst.getDatumStr( bestDatum ) };
	}

	public int getTypWerkNr(){
		return typWerkNr;
	}
	public int getKatalogNr(){
		return katalogNr;
	}
	public void setKatalogNr( int pKatalogNr ){
		katalogNr = pKatalogNr;
	}
	public Date getBestDatum(){
		return bestDatum;
	}
	public void setBestDatum( Date pBestDatum ){
		bestDatum = pBestDatum;
	}
	public String getName1(){
		return name1;
	}
	public void setName1( String pName1 ){
		name1 = pName1;
	}
	public String getTitel(){
		return titel;
	}
	public void setTitel( String pTitel ){
		titel = pTitel;
	}
}
