/*
 * Holds the single user of the program, stored in the NUTZER table. leseNutzer reads the first
 * row, or returns an unsaved object with default values when the table is empty. speichernDB
 * writes all fields back with an UPDATE that has no WHERE clause, and inserts a row only when that
 * UPDATE changed nothing. setWerte binds the fields in one order that both statements share.
 * String getters pass through nn, so callers get "" instead of null, while Date and int getters
 * return the stored value as is.
 */
package renvotor.katalog;

import renvotor.Bst;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Der Nutzer des Programms: genau eine Zeile in der Tabelle NUTZER.
 * Die String-Getter geben nie null zurück (leerer String), wie BMaskenFelder es erwartet.
 */
public class Nutzer {

	private int nutzNr;
	private String anrede;
	private String vorname;
	private String nachname;
	private String eMail;
	private String passwort;
	private String adrZeile1;
	private String adrZeile2;
	private String adrZeile3;
	private String adrZeile4;
	private Date geburtsdatum;
	private int loginTypNr;			// 0 beide, 1 alt, 2 mail
	private String restUrl;
	private int anmelden;			// 1 = beim Start anmelden
	/**
	 * Stored in the TIMESTAMP column LASTONLINEUPDATE, whose name differs from the field.
	 */
	private Date lastOnlineUpdateDatum;	// mit Uhrzeit

	/** Den Nutzer lesen; gibt es noch keinen, einen leeren (noch nicht gespeicherten)
	 */
	public static Nutzer leseNutzer() throws Exception{
		// If the table has no row, every field keeps its Java default (0 or null) and nothing is
		// written until speichernDB is called.
		Nutzer lNutzer = new Nutzer();
		Statement lStmt = Bst.conn.createStatement();
		ResultSet lRS = lStmt.executeQuery( "SELECT * FROM NUTZER" );
		// An if and not a loop: only the first row is read, and any further rows are ignored.
		if( lRS.next() ){
			// Columns are read by name, so this mapping does not depend on the column order that
			// SELECT * returns.
			lNutzer.nutzNr = lRS.getInt( "NUTZNR" );
			lNutzer.anrede = lRS.getString( "ANREDE" );
			lNutzer.vorname = lRS.getString( "VORNAME" );
			lNutzer.nachname = lRS.getString( "NACHNAME" );
			lNutzer.eMail = lRS.getString( "EMAIL" );
			lNutzer.passwort = lRS.getString( "PASSWORT" );
			lNutzer.adrZeile1 = lRS.getString( "ADRZEILE1" );
			lNutzer.adrZeile2 = lRS.getString( "ADRZEILE2" );
			lNutzer.adrZeile3 = lRS.getString( "ADRZEILE3" );
			lNutzer.adrZeile4 = lRS.getString( "ADRZEILE4" );
			lNutzer.geburtsdatum = lRS.getDate( "GEBURTSDATUM" );
			lNutzer.loginTypNr = lRS.getInt( "LOGINTYPNR" );
			lNutzer.restUrl = lRS.getString( "RESTURL" );
			lNutzer.anmelden = lRS.getInt( "ANMELDEN" );
			Timestamp lTS = lRS.getTimestamp( "LASTONLINEUPDATE" );
			// The milliseconds are kept, so the time of day survives. NULL stays null.
			lNutzer.lastOnlineUpdateDatum = lTS == null ? null : new Date( lTS.getTime() );
		}
		lRS.close();
		lStmt.close();
		return lNutzer;
	}

	/** Die eine Zeile ändern, oder anlegen, wenn es noch keine gibt
	 */
	public void speichernDB() throws Exception{
		// Without a WHERE clause this changes every row of NUTZER, NUTZNR included. It relies on
		// the table holding at most one row.
		PreparedStatement lPS = Bst.conn.prepareStatement( "UPDATE NUTZER SET NUTZNR = ?, ANREDE = ?, VORNAME = ?, " +
			"NACHNAME = ?, EMAIL = ?, PASSWORT = ?, ADRZEILE1 = ?, ADRZEILE2 = ?, ADRZEILE3 = ?, ADRZEILE4 = ?, " +
			"GEBURTSDATUM = ?, LOGINTYPNR = ?, RESTURL = ?, ANMELDEN = ?, LASTONLINEUPDATE = ?" );
		setWerte( lPS );
		int lAnz = lPS.executeUpdate();
		lPS.close();
		// 0 changed rows means the table is empty, so the user is inserted as its first row.
		if( lAnz == 0 ){
			lPS = Bst.conn.prepareStatement( "INSERT INTO NUTZER ( NUTZNR, ANREDE, VORNAME, NACHNAME, EMAIL, PASSWORT, " +
				"ADRZEILE1, ADRZEILE2, ADRZEILE3, ADRZEILE4, GEBURTSDATUM, LOGINTYPNR, RESTURL, ANMELDEN, LASTONLINEUPDATE ) " +
				"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" );
			setWerte( lPS );
			lPS.executeUpdate();
			lPS.close();
		}
	}

	/**
	 * The parameter order matches the column lists of both the UPDATE and the INSERT. There is no
	 * key parameter because the UPDATE has no WHERE clause.
	 */
	private void setWerte( PreparedStatement pPS ) throws Exception{
		pPS.setInt( 1, nutzNr );
		pPS.setString( 2, anrede );
		pPS.setString( 3, vorname );
		pPS.setString( 4, nachname );
		pPS.setString( 5, eMail );
		pPS.setString( 6, passwort );
		pPS.setString( 7, adrZeile1 );
		pPS.setString( 8, adrZeile2 );
		pPS.setString( 9, adrZeile3 );
		pPS.setString( 10, adrZeile4 );
		pPS.setDate( 11, geburtsdatum );
		pPS.setInt( 12, loginTypNr );
		pPS.setString( 13, restUrl );
		pPS.setInt( 14, anmelden );
		// A null date is written as SQL NULL.
		pPS.setTimestamp( 15, lastOnlineUpdateDatum == null ? null : new Timestamp( lastOnlineUpdateDatum.getTime() ) );
	}

	/**
	 * Used only by the getters. Setters store null as given, so the database keeps NULL while the
	 * getter shows "".
	 */
	private static String nn( String pStr ){
		return pStr == null ? "" : pStr;
	}

	public int getLoginTypNr(){
		return loginTypNr;
	}
	public void setLoginTypNr( int pLoginTypNr ){
		loginTypNr = pLoginTypNr;
	}
	public String getRestUrl(){
		return nn( restUrl );
	}
	public void setRestUrl( String pRestUrl ){
		restUrl = pRestUrl;
	}
	public int getAnmelden(){
		return anmelden;
	}
	public void setAnmelden( int pAnmelden ){
		anmelden = pAnmelden;
	}
	public String getPasswort(){
		return nn( passwort );
	}
	public void setPasswort( String pPasswort ){
		passwort = pPasswort;
	}
	public int getNutzNr(){
		return nutzNr;
	}
	public void setNutzNr( int pNutzNr ){
		nutzNr = pNutzNr;
	}
	public String getAnrede(){
		return nn( anrede );
	}
	public void setAnrede( String pAnrede ){
		anrede = pAnrede;
	}
	public String getVorname(){
		return nn( vorname );
	}
	public void setVorname( String pVorname ){
		vorname = pVorname;
	}
	public String getNachname(){
		return nn( nachname );
	}
	public void setNachname( String pNachname ){
		nachname = pNachname;
	}
	/**
	 * Not routed through nn, so it can return null, like getLastOnlineUpdateDatum.
	 */
	public Date getGeburtsdatum(){
		return geburtsdatum;
	}
	public void setGeburtsdatum( Date pGeburtsdatum ){
		geburtsdatum = pGeburtsdatum;
	}
	public String getAdrZeile1(){
		return nn( adrZeile1 );
	}
	public String getAdrZeile2(){
		return nn( adrZeile2 );
	}
	public String getAdrZeile3(){
		return nn( adrZeile3 );
	}
	public String getAdrZeile4(){
		return nn( adrZeile4 );
	}
	public void setAdrZeile1( String pAdrZeile ){
		adrZeile1 = pAdrZeile;
	}
	public void setAdrZeile2( String pAdrZeile ){
		adrZeile2 = pAdrZeile;
	}
	public void setAdrZeile3( String pAdrZeile ){
		adrZeile3 = pAdrZeile;
	}
	public void setAdrZeile4( String pAdrZeile ){
		adrZeile4 = pAdrZeile;
	}
	public String getEMail(){
		return nn( eMail );
	}
	public void setEMail( String pEMail ){
		eMail = pEMail;
	}
	public Date getLastOnlineUpdateDatum(){
		return lastOnlineUpdateDatum;
	}
	public void setLastOnlineUpdateDatum( Date pDatum ){
		lastOnlineUpdateDatum = pDatum;
	}
}
