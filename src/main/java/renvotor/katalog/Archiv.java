/*
 * Archiv holds one archive entry for a work the user borrowed earlier. It reads a work type's
 * entries from the ARCHIV table and inserts new ones, both through the shared connection Bst.conn.
 * Dates are kept as text: reading turns them into text with Bst.getDatumStr, and writing turns
 * them back into SQL dates with RenvotorDB.toDate. getItem turns one entry into a row of the
 * archive table.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.db.RenvotorDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Ein früher ausgeliehenes Werk des Nutzers (Tabelle ARCHIV); ein Werk kann mehrfach im Archiv stehen.
 * Datumswerte als "dd.MM.yyyy".
 */
public class Archiv {

	private int typWerkNr;
	private int katalogNr;
	private String name1;
	private String titel;
	private String ausleihDatum;
	private String rueckgabeDatum;

	public Archiv( int pTypWerkNr, int pKatalogNr, String pName1, String pTitel, String pAusleihDatum, String pRueckgabeDatum ){
		typWerkNr = pTypWerkNr;
		katalogNr = pKatalogNr;
		name1 = pName1;
		titel = pTitel;
		ausleihDatum = pAusleihDatum;
		rueckgabeDatum = pRueckgabeDatum;
	}

	/** Archiv eines Werktyps, die letzte Ausleihe zuerst
	 */
	public static ArrayList leseArchivMitTypWerkNr( int pTypWerkNr ) throws Exception{
		// Raw list; each element is an Archiv, so callers must cast.
		ArrayList lListe = new ArrayList();
		// Entries lent on the same date come out in a fixed order, by name and then title.
		PreparedStatement lPS = Bst.conn.prepareStatement( "SELECT KATALOGNR, NAME1, TITEL, AUSLEIHDATUM, RUECKGABEDATUM " +
			"FROM ARCHIV WHERE TYPWERKNR = ? ORDER BY AUSLEIHDATUM DESC, NAME1, TITEL" );
		lPS.setInt( 1, pTypWerkNr );
		ResultSet lRS = lPS.executeQuery();
		while( lRS.next() ){
			// TYPWERKNR is not selected, because the WHERE clause already fixes it to the
			// parameter.
			Archiv lArchiv = new Archiv( pTypWerkNr, lRS.getInt( 1 ), lRS.getString( 2 ), lRS.getString( 3 ),
				Bst.getDatumStr( lRS.getDate( 4 ) ), Bst.getDatumStr( lRS.getDate( 5 ) ) );
			lListe.add( lArchiv );
		}
		lRS.close();
		lPS.close();
		return lListe;
	}

	/** Archiveintrag anlegen
	 */
	public void speichernDB() throws Exception{
		PreparedStatement lPS = Bst.conn.prepareStatement( "INSERT INTO ARCHIV ( TYPWERKNR, KATALOGNR, NAME1, TITEL, " +
			"AUSLEIHDATUM, RUECKGABEDATUM ) VALUES ( ?, ?, ?, ?, ?, ? )" );
		lPS.setInt( 1, typWerkNr );
		lPS.setInt( 2, katalogNr );
		lPS.setString( 3, name1 );
		lPS.setString( 4, titel );
		lPS.setDate( 5, RenvotorDB.toDate( ausleihDatum ) );
		lPS.setDate( 6, RenvotorDB.toDate( rueckgabeDatum ) );
		lPS.executeUpdate();
		lPS.close();
	}

	/** Zeile der Archivtabelle: Name, Titel, Nr., Ausleihe, Rückgabe
	 */
	public String[] getItem(){
		// Null fields become empty strings so every cell holds text; katalogNr 4711 becomes
		// "4711".
		return new String[]{ name1 == null ? "" : name1, titel == null ? "" : titel, "" + katalogNr,
			ausleihDatum == null ? "" : ausleihDatum, rueckgabeDatum == null ? "" : rueckgabeDatum };
	}
}
