/*
 * Maps rows of the LIB table to Lib objects and back, and reads the category and font name lists
 * from the catalogue tables of one library. leseLibs runs a fixed SELECT plus a WHERE fragment,
 * and the three public readers differ only in that fragment. speichernDB first tries an UPDATE by
 * LIBNR and only inserts when no row matched. Both statements are bound by setWerte, which puts
 * LIBNR last so one binding fits both. leseNamen builds its table name from libKurzID, so that
 * field must be set before getSystematikValues or getSchriftartValues is called.
 */
package renvotor.katalog;

import renvotor.Bst;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Eine Bibliothek mit ihrem Katalog (Tabelle LIB), je Lib ein Werktyp (1 Daisy, 2 Braille, 3 Film).
 * Die Katalogtabellen der Lib haben als Suffix die LibKurzID in Grossbuchstaben.
 */
public class Lib {

	/** Eintrag 0 der Auswahllisten: keine Einschränkung */
	public static final String alleSystematiken = "Alle Kategorien";
	public static final String alleSchriftarten = "Alle Schriftarten";

	/**
	 * Key of the LIB row: the UPDATE in speichernDB matches on it, and the INSERT writes it
	 * explicitly as its last column, so it must be set (setLibNr) before saving a new library.
	 */
	private int libNr;
	private int typWerkNr;
	private String libKurzID;
	private String libKurzName;
	private String libName;
	private String libKatalogURL;
	private String libNutzungsordnungURL;
	/**
	 * Stored as an integer column. leseLibs maps only the value 1 to true, and
	 * leseAlleGeladenenLibs / leseAlleNichtGeladenenLibs filter on 1 and 0.
	 */
	private boolean geladen;
	private String libKatalogTitel;
	private Date libKatalogDatum;
	private Date libNachtragDatum;
	private Date libLetzterNachtragDatumVon;
	/**
	 * Read from a TIMESTAMP column and kept as a java.sql.Date built from its milliseconds, so the
	 * time of day stays in the value.
	 */
	private Date libKatalogURLDatum;		// mit Uhrzeit

	/**
	 * The column order here fixes the indexes 1 to 13 that leseLibs reads, so a new column must be
	 * added here and in leseLibs together.
	 */
	private static final String selectLib = "SELECT LIBNR, TYPWERKNR, LIBKURZID, LIBKURZNAME, LIBNAME, LIBKATALOGURL, " +
		"LIBNUTZUNGSORDNUNGURL, GELADEN, LIBKATALOGTITEL, LIBKATALOGDATUM, LIBNACHTRAGDATUM, " +
		"LIBLETZTERNACHTRAGDATUMVON, LIBKATALOGURLDATUM FROM LIB";

	public Lib(){
	}

	/**
	 * pWhere is pasted between "FROM LIB" and "ORDER BY", so it must be empty or start with a
	 * space. The result is a raw list of Lib sorted by LIBNR, and it is empty when no row matches.
	 */
	private static ArrayList leseLibs( String pWhere ) throws Exception{
		ArrayList lListe = new ArrayList();
		Statement lStmt = Bst.conn.createStatement();
		ResultSet lRS = lStmt.executeQuery( selectLib + pWhere + " ORDER BY LIBNR" );
		while( lRS.next() ){
			Lib lLib = new Lib();
			lLib.libNr = lRS.getInt( 1 );
			lLib.typWerkNr = lRS.getInt( 2 );
			lLib.libKurzID = lRS.getString( 3 );
			lLib.libKurzName = lRS.getString( 4 );
			lLib.libName = lRS.getString( 5 );
			lLib.libKatalogURL = lRS.getString( 6 );
			lLib.libNutzungsordnungURL = lRS.getString( 7 );
			// Any stored value other than 1 counts as not loaded, including NULL, which getInt
			// returns as 0.
			lLib.geladen = lRS.getInt( 8 ) == 1;
			lLib.libKatalogTitel = lRS.getString( 9 );
			lLib.libKatalogDatum = lRS.getDate( 10 );
			lLib.libNachtragDatum = lRS.getDate( 11 );
			lLib.libLetzterNachtragDatumVon = lRS.getDate( 12 );
			Timestamp lTS = lRS.getTimestamp( 13 );
			// Converts through milliseconds, so a timestamp of 14:30 on a given day keeps 14:30.
			// NULL stays null instead of causing a NullPointerException.
			lLib.libKatalogURLDatum = lTS == null ? null : new Date( lTS.getTime() );
			lListe.add( lLib );
		}
		lRS.close();
		lStmt.close();
		return lListe;
	}

	public static ArrayList leseAlleLibs() throws Exception{
		// An empty fragment selects every row.
		return leseLibs( "" );
	}

	public static ArrayList leseAlleNichtGeladenenLibs() throws Exception{
		return leseLibs( " WHERE GELADEN = 0" );
	}

	public static ArrayList leseAlleGeladenenLibs() throws Exception{
		return leseLibs( " WHERE GELADEN = 1" );
	}

	/** Ändern nach LIBNR, anlegen, wenn noch nicht vorhanden
	 */
	public void speichernDB() throws Exception{
		// If the UPDATE reports 0 changed rows, no row has this LIBNR yet, and the same values are
		// then inserted.
		PreparedStatement lPS = Bst.conn.prepareStatement( "UPDATE LIB SET TYPWERKNR = ?, LIBKURZID = ?, LIBKURZNAME = ?, " +
			"LIBNAME = ?, LIBKATALOGURL = ?, LIBNUTZUNGSORDNUNGURL = ?, GELADEN = ?, LIBKATALOGTITEL = ?, " +
			"LIBKATALOGDATUM = ?, LIBNACHTRAGDATUM = ?, LIBLETZTERNACHTRAGDATUMVON = ?, LIBKATALOGURLDATUM = ? " +
			"WHERE LIBNR = ?" );
		setWerte( lPS );
		int lAnz = lPS.executeUpdate();
		lPS.close();
		if( lAnz == 0 ){
			lPS = Bst.conn.prepareStatement( "INSERT INTO LIB ( TYPWERKNR, LIBKURZID, LIBKURZNAME, LIBNAME, LIBKATALOGURL, " +
				"LIBNUTZUNGSORDNUNGURL, GELADEN, LIBKATALOGTITEL, LIBKATALOGDATUM, LIBNACHTRAGDATUM, " +
				"LIBLETZTERNACHTRAGDATUMVON, LIBKATALOGURLDATUM, LIBNR ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" );
			setWerte( lPS );
			lPS.executeUpdate();
			lPS.close();
		}
	}

	/**
	 * Parameters 1 to 12 are the data columns in the order both statements list them, and 13 is
	 * LIBNR. That is the WHERE parameter of the UPDATE and the last column of the INSERT.
	 */
	private void setWerte( PreparedStatement pPS ) throws Exception{
		pPS.setInt( 1, typWerkNr );
		pPS.setString( 2, libKurzID );
		pPS.setString( 3, libKurzName );
		pPS.setString( 4, libName );
		pPS.setString( 5, libKatalogURL );
		pPS.setString( 6, libNutzungsordnungURL );
		// Mirrors the read in leseLibs: true is written as 1, false as 0.
		pPS.setInt( 7, geladen ? 1 : 0 );
		pPS.setString( 8, libKatalogTitel );
		pPS.setDate( 9, libKatalogDatum );
		pPS.setDate( 10, libNachtragDatum );
		pPS.setDate( 11, libLetzterNachtragDatumVon );
		// A null date is passed as SQL NULL. Otherwise the milliseconds, time included, become a
		// Timestamp.
		pPS.setTimestamp( 12, libKatalogURLDatum == null ? null : new Timestamp( libKatalogURLDatum.getTime() ) );
		pPS.setInt( 13, libNr );
	}

	/** Namen aus SYSTEMATIK_x bzw. SCHRIFTART_x, sortiert; Eintrag 0 = keine Auswahl
	 */
	private String[] leseNamen( String pTabelle, String pSpalte, String pErster ) throws Exception{
		// pErster takes index 0, so selection index 0 means no restriction and the table names
		// start at index 1. An empty table gives a one-element array.
		ArrayList lListe = new ArrayList();
		lListe.add( pErster );
		Statement lStmt = Bst.conn.createStatement();
		// The table name is pTabelle plus the upper-cased libKurzID; for example "SYSTEMATIK_"
		// with "abc" reads SYSTEMATIK_ABC. A null libKurzID throws a NullPointerException here.
		ResultSet lRS = lStmt.executeQuery( "SELECT " + pSpalte + " FROM " + pTabelle + libKurzID.toUpperCase() +
			" ORDER BY " + pSpalte );
		while( lRS.next() ){
			lListe.add( lRS.getString( 1 ) );
		}
		lRS.close();
		lStmt.close();
		return (String[]) lListe.toArray( new String[ lListe.size() ] );
	}

	public String[] getSystematikValues() throws Exception{
		// Category names for a selection list, preceded by alleSystematiken.
		return leseNamen( "SYSTEMATIK_", "SYSTEMATIKNAME", alleSystematiken );
	}

	public String[] getSchriftartValues() throws Exception{
		// Font names for a selection list, preceded by alleSchriftarten.
		return leseNamen( "SCHRIFTART_", "SCHRIFTARTNAME", alleSchriftarten );
	}

	public void setLibNr( int pLibNr ){
		libNr = pLibNr;
	}
	public int getTypWerkNr(){
		return typWerkNr;
	}
	public void setTypWerkNr( int pTypWerkNr ){
		typWerkNr = pTypWerkNr;
	}
	public String getLibKurzID(){
		return libKurzID;
	}
	public void setLibKurzID( String pLibKurzID ){
		libKurzID = pLibKurzID;
	}
	public String getLibKurzName(){
		return libKurzName;
	}
	public void setLibKurzName( String pLibKurzName ){
		libKurzName = pLibKurzName;
	}
	public String getLibName(){
		return libName;
	}
	public void setLibName( String pLibName ){
		libName = pLibName;
	}
	public String getLibKatalogURL(){
		return libKatalogURL;
	}
	public void setLibKatalogURL( String pLibKatalogURL ){
		libKatalogURL = pLibKatalogURL;
	}
	public String getLibNutzungsordnungURL(){
		return libNutzungsordnungURL;
	}
	public void setLibNutzungsordnungURL( String pLibNutzungsordnungURL ){
		libNutzungsordnungURL = pLibNutzungsordnungURL;
	}
	public boolean istGeladen(){
		return geladen;
	}
	public void setGeladen( boolean pGeladen ){
		geladen = pGeladen;
	}
	public String getLibKatalogTitel(){
		return libKatalogTitel;
	}
	public void setLibKatalogTitel( String pLibKatalogTitel ){
		libKatalogTitel = pLibKatalogTitel;
	}
	public Date getLibKatalogDatum(){
		return libKatalogDatum;
	}
	public void setLibKatalogDatum( Date pLibKatalogDatum ){
		libKatalogDatum = pLibKatalogDatum;
	}
	public Date getLibNachtragDatum(){
		return libNachtragDatum;
	}
	public void setLibNachtragDatum( Date pLibNachtragDatum ){
		libNachtragDatum = pLibNachtragDatum;
	}
	public Date getLibLetzterNachtragDatumVon(){
		return libLetzterNachtragDatumVon;
	}
	public void setLibLetzterNachtragDatumVon( Date pDatum ){
		libLetzterNachtragDatumVon = pDatum;
	}
	public Date getLibKatalogURLDatum(){
		return libKatalogURLDatum;
	}
	public void setLibKatalogURLDatum( Date pDatum ){
		libKatalogURLDatum = pDatum;
	}
}
