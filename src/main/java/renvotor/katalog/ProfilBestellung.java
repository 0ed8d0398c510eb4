/*
 * Represents one order in a profile list, stored in PROFILBESTELLUNG under TYPWERKNR, PROFLINR and
 * KATALOGNR. Dates are held as strings: reading converts them with Bst.getDatumStr, and saving
 * converts them back with RenvotorDB.toDate. leseBestellungenInProfLi reads one list in one of two
 * orders. speichernDB tries an UPDATE and inserts when no row matched. After delete, the geloescht
 * flag makes speichernDB do nothing. getItem turns status, family part and priority into display
 * text.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.tools.db.RenvotorDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Eine Bestellung in einer Profil-Liste (Tabelle PROFILBESTELLUNG), Schlüssel TypWerkNr, ProfLiNr, KatalogNr.
 * Status: 20 ausgeliehen, 50 bestellt, 90 wartet; Prio ab 10 hoch. Datumswerte als "dd.MM.yyyy".
 */
public class ProfilBestellung {

	private int typWerkNr;
	private int profLiNr;
	private int katalogNr;
	private int bestNr;
	/**
	 * A newly built order starts as ordered. leseBestellungenInProfLi overwrites this with the
	 * stored status.
	 */
	private int statusNr = RenvotorBestellungXML.bestStatusBestellt;
	private int prioNr;
	/**
	 * Kept as a display string, and converted to SQL dates only in setWerte.
	 */
	private String bestDatum;
	private String ausleihDatum;
	private String bemerkung;
	private String name1;
	private String titel;
	private int famNr;
	private int famFolgeNr;
	/**
	 * Set only by delete and never reset.
	 */
	private boolean geloescht;		// nach delete() speichert speichernDB() nichts mehr

	/**
	 * TypWerkNr, ProfLiNr and KatalogNr form the key. Status, priority and the other fields keep
	 * their defaults until they are set or read.
	 */
	public ProfilBestellung( int pTypWerkNr, int pProfLiNr, int pKatalogNr, int pBestNr, String pBestDatum ){
		typWerkNr = pTypWerkNr;
		profLiNr = pProfLiNr;
		katalogNr = pKatalogNr;
		bestNr = pBestNr;
		bestDatum = pBestDatum;
	}

	/** Bestellungen einer Profil-Liste
	 *
	 * @param pBestSortTyp	2: nach Name und Titel; sonst (1): Ausgeliehene zuerst, dann hohe Prio, dann Bestelldatum
	 */
	public static ArrayList leseBestellungenInProfLi( int pTypWerkNr, int pProfLiNr, int pBestSortTyp ) throws Exception{
		String lOrder = null;
		if( pBestSortTyp == 2 ){
			lOrder = " ORDER BY NAME1, TITEL, KATALOGNR";
		}
		else{
			// STATUSNR ascending puts 20 (on loan) before 50 (ordered) before 90 (waiting). Within
			// a status, priority 10 comes before 0, then the older order date comes first.
			lOrder = " ORDER BY STATUSNR, PRIONR DESC, BESTDATUM, BESTNR, KATALOGNR";
		}
		ArrayList lListe = new ArrayList();
		PreparedStatement lPS = Bst.conn.prepareStatement( "SELECT KATALOGNR, BESTNR, STATUSNR, PRIONR, BESTDATUM, AUSLEIHDATUM, " +
			"BEMERKUNG, NAME1, TITEL, FAMNR, FAMFOLGENR FROM PROFILBESTELLUNG WHERE TYPWERKNR = ? AND PROFLINR = ?" + lOrder );
		lPS.setInt( 1, pTypWerkNr );
		lPS.setInt( 2, pProfLiNr );
		ResultSet lRS = lPS.executeQuery();
		while( lRS.next() ){
			// Type and list number come from the parameters because the SELECT does not return
			// them.
			ProfilBestellung lBest = new ProfilBestellung( pTypWerkNr, pProfLiNr, lRS.getInt( 1 ), lRS.getInt( 2 ),
				Bst.getDatumStr( lRS.getDate( 5 ) ) );
			lBest.statusNr = lRS.getInt( 3 );
			lBest.prioNr = lRS.getInt( 4 );
			lBest.ausleihDatum = Bst.getDatumStr( lRS.getDate( 6 ) );
			lBest.bemerkung = lRS.getString( 7 );
			lBest.name1 = lRS.getString( 8 );
			lBest.titel = lRS.getString( 9 );
			lBest.famNr = lRS.getInt( 10 );
			lBest.famFolgeNr = lRS.getInt( 11 );
			lListe.add( lBest );
		}
		lRS.close();
		lPS.close();
		return lListe;
	}

	/** Ändern nach Schlüssel, sonst anlegen
	 */
	public void speichernDB() throws Exception{
		// Without this check the UPDATE would find no row after delete, and the INSERT would bring
		// the deleted order back.
		if( geloescht ){
			return;
		}
		// The key is bound last (11 to 13), so one setWerte fits both this UPDATE and the INSERT
		// below.
		PreparedStatement lPS = Bst.conn.prepareStatement( "UPDATE PROFILBESTELLUNG SET BESTNR = ?, STATUSNR = ?, PRIONR = ?, " +
			"BESTDATUM = ?, AUSLEIHDATUM = ?, BEMERKUNG = ?, NAME1 = ?, TITEL = ?, FAMNR = ?, FAMFOLGENR = ? " +
			"WHERE TYPWERKNR = ? AND PROFLINR = ? AND KATALOGNR = ?" );
		setWerte( lPS );
		int lAnz = lPS.executeUpdate();
		lPS.close();
		if( lAnz == 0 ){
			lPS = Bst.conn.prepareStatement( "INSERT INTO PROFILBESTELLUNG ( BESTNR, STATUSNR, PRIONR, BESTDATUM, AUSLEIHDATUM, " +
				"BEMERKUNG, NAME1, TITEL, FAMNR, FAMFOLGENR, TYPWERKNR, PROFLINR, KATALOGNR ) " +
				"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" );
			setWerte( lPS );
			lPS.executeUpdate();
			lPS.close();
		}
	}

	private void setWerte( PreparedStatement pPS ) throws Exception{
		pPS.setInt( 1, bestNr );
		pPS.setInt( 2, statusNr );
		pPS.setInt( 3, prioNr );
		// The date strings must be in the form that RenvotorDB.toDate reads, which is the form
		// Bst.getDatumStr produces when reading.
		pPS.setDate( 4, RenvotorDB.toDate( bestDatum ) );
		pPS.setDate( 5, RenvotorDB.toDate( ausleihDatum ) );
		pPS.setString( 6, bemerkung );
		pPS.setString( 7, name1 );
		pPS.setString( 8, titel );
		pPS.setInt( 9, famNr );
		pPS.setInt( 10, famFolgeNr );
		pPS.setInt( 11, typWerkNr );
		pPS.setInt( 12, profLiNr );
		pPS.setInt( 13, katalogNr );
	}

	/** Bestellung aus der DB löschen
	 */
	public void delete() throws Exception{
		PreparedStatement lPS = Bst.conn.prepareStatement( "DELETE FROM PROFILBESTELLUNG " +
			"WHERE TYPWERKNR = ? AND PROFLINR = ? AND KATALOGNR = ?" );
		lPS.setInt( 1, typWerkNr );
		lPS.setInt( 2, profLiNr );
		lPS.setInt( 3, katalogNr );
		lPS.executeUpdate();
		lPS.close();
		// Set only after the DELETE ran without an exception. If it fails, a later speichernDB
		// still writes the order.
		geloescht = true;
	}

	/** Alle Bestellungen einer Profil-Liste löschen
	 */
	public static void deleteProfLi( int pTypWerkNr, int pProfLiNr ) throws Exception{
		// Removes every order of one list. Profil.delete leaves these rows in place.
		PreparedStatement lPS = Bst.conn.prepareStatement( "DELETE FROM PROFILBESTELLUNG WHERE TYPWERKNR = ? AND PROFLINR = ?" );
		lPS.setInt( 1, pTypWerkNr );
		lPS.setInt( 2, pProfLiNr );
		lPS.executeUpdate();
		lPS.close();
	}

	private static String nn( String pStr ){
		return pStr == null ? "" : pStr;
	}

	/**
	 * Turns the three known status numbers into words. Any other number gives "".
	 */
	private String getStatusText(){
		switch( statusNr ){
			case RenvotorBestellungXML.bestStatusAusgeliehen:
				return "ausgeliehen";
			case RenvotorBestellungXML.bestStatusBestellt:
				return "bestellt";
			case RenvotorBestellungXML.bestStatusWartet:
				return "wartet";
			default:
				return "";
		}
	}

	/** Zeile der Bestelltabelle: Name, Titel, Familie, Status, Nr., Prio, Bestellt, Ausleihe, Bemerkung
	 */
	public String[] getItem(){
		// famNr 0 leaves the family column empty, and otherwise shows "Teil " plus famFolgeNr, for
		// example "Teil 3". A priority of 10 shows "hoch", and 9 shows "normal".
		return new String[]{ nn( name1 ), nn( titel ), famNr == 0 ? "" : "Teil " + famFolgeNr, getStatusText(),
			"" + katalogNr, prioNr >= 10 ? "hoch" : "normal", nn( bestDatum ), nn( ausleihDatum ), nn( bemerkung ) };
	}

	public int getTypWerkNr(){
		return typWerkNr;
	}
	public int getProfLiNr(){
		return profLiNr;
	}
	public int getKatalogNr(){
		return katalogNr;
	}
	public int getBestNr(){
		return bestNr;
	}
	public int getStatusNr(){
		return statusNr;
	}
	public void setStatusNr( int pStatusNr ){
		statusNr = pStatusNr;
	}
	public int getPrioNr(){
		return prioNr;
	}
	public void setPrioNr( int pPrioNr ){
		prioNr = pPrioNr;
	}
	public void setAusleihDatum( String pAusleihDatum ){
		ausleihDatum = pAusleihDatum;
	}
	public void setBemerkung( String pBemerkung ){
		bemerkung = pBemerkung;
	}
	public String getTitel(){
		return titel;
	}
	public void setTitel( String pTitel ){
		titel = pTitel;
	}
	public String getName1(){
		return name1;
	}
	public void setName1( String pName1 ){
		name1 = pName1;
	}
	public void setFamNr( int pFamNr ){
		famNr = pFamNr;
	}
	public void setFamFolgeNr( int pFamFolgeNr ){
		famFolgeNr = pFamFolgeNr;
	}
}
