/*
 * Keeps the program's local data in an embedded Derby database inside Bst.userDir, reached through
 * the shared connection Bst.conn. initDB must run first: it opens or creates the database,
 * switches auto-commit off and creates any missing base table. createLadeTabellen rebuilds the
 * five tables of one catalogue under an upper-cased suffix, and dropLadeTabellen removes them
 * again. Most writing methods commit on their own; deleteOnlineTabellen can leave the commit to
 * its caller. shutdown commits and stops the engine, and existiertTabelle, leseZahl and toDate
 * serve the other methods and their callers.
 */
package renvotor.tools.db;

import renvotor.Bst;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Lokale Datenbank (Derby, eingebettet) im Arbeitsordner Bst.userDir/renvotorDB.
 * Basistabellen: Nutzer, Libs, Offline-Bestellungen, Profile, Profil-Bestellungen, Archiv.
 * Je geladenem Katalog: WERK_x, NAME2WERK_x, FAMILIE_x, SYSTEMATIK_x, SCHRIFTART_x (x = LibKurzID gross).
 */
public class RenvotorDB {

	/**
	 * Folder name of the database; getDbPfad uses it for both the create URL and the shutdown URL,
	 * so both reach the same database.
	 */
	private static final String dbName = "renvotorDB";

	// Basistabellen: Name, Spalten
	private static final String[][] basisTabellen = {
		{ "NUTZER", "NUTZNR INT, ANREDE VARCHAR(40), VORNAME VARCHAR(100), NACHNAME VARCHAR(100), " +
			"EMAIL VARCHAR(200), PASSWORT VARCHAR(200), ADRZEILE1 VARCHAR(200), ADRZEILE2 VARCHAR(200), " +
			"ADRZEILE3 VARCHAR(200), ADRZEILE4 VARCHAR(200), GEBURTSDATUM DATE, LOGINTYPNR INT, " +
			"RESTURL VARCHAR(400), ANMELDEN INT, LASTONLINEUPDATE TIMESTAMP" },
		{ "LIB", "LIBNR INT NOT NULL PRIMARY KEY, TYPWERKNR INT, LIBKURZID VARCHAR(20), LIBKURZNAME VARCHAR(40), " +
			"LIBNAME VARCHAR(200), LIBKATALOGURL VARCHAR(400), LIBNUTZUNGSORDNUNGURL VARCHAR(400), GELADEN SMALLINT, " +
			"LIBKATALOGTITEL VARCHAR(400), LIBKATALOGDATUM DATE, LIBNACHTRAGDATUM DATE, " +
			"LIBLETZTERNACHTRAGDATUMVON DATE, LIBKATALOGURLDATUM TIMESTAMP" },
		{ "OFFLINEBESTELLUNG", "TYPWERKNR INT NOT NULL, KATALOGNR INT NOT NULL, BESTDATUM DATE, " +
			"NAME1 VARCHAR(200), TITEL VARCHAR(400), PRIMARY KEY ( TYPWERKNR, KATALOGNR )" },
		{ "PROFIL", "TYPWERKNR INT NOT NULL, PROFLINR INT NOT NULL, PROFLINAME VARCHAR(200), " +
			"BEDARF INT, BEDARFOFFEN INT, ANZAUSGELIEHEN INT, ANZBESTELLUNGEN INT, PRIMARY KEY ( TYPWERKNR, PROFLINR )" },
		{ "PROFILBESTELLUNG", "TYPWERKNR INT NOT NULL, PROFLINR INT NOT NULL, KATALOGNR INT NOT NULL, " +
			"BESTNR INT, STATUSNR INT, PRIONR INT, BESTDATUM DATE, AUSLEIHDATUM DATE, BEMERKUNG VARCHAR(400), " +
			"NAME1 VARCHAR(200), TITEL VARCHAR(400), FAMNR INT, FAMFOLGENR INT, " +
			"PRIMARY KEY ( TYPWERKNR, PROFLINR, KATALOGNR )" },
		{ "ARCHIV", "TYPWERKNR INT NOT NULL, KATALOGNR INT NOT NULL, NAME1 VARCHAR(200), TITEL VARCHAR(400), " +
			"AUSLEIHDATUM DATE, RUECKGABEDATUM DATE" }
	};

	// Katalogtabellen je Lib: Name ohne Suffix, Spalten
	private static final String[][] ladeTabellen = {
		{ "WERK_", "KATALOGNR INT NOT NULL PRIMARY KEY, FAMNR INT, FAMFOLGENR INT, SORTIERTITEL VARCHAR(400), " +
			"TITEL VARCHAR(400), VERLAG VARCHAR(200), ORTERSCH VARCHAR(200), JAHRERSCH INT, SEITENZAHL VARCHAR(40), " +
			"ANNOTATION VARCHAR(4000), SYSTEMATIKNR INT, SYSTEMATIKNAME VARCHAR(200), ISBNNR VARCHAR(40), " +
			"PRODUKTIONSORT VARCHAR(200), INSTKURZ VARCHAR(40), AUSLEIHBARSEIT DATE, AUFSPRACHEDATUM DATE, " +
			"SPRECHER VARCHAR(200), SPIELZEIT INT, DRUCKJAHR INT, SCHRIFTARTNR INT, SCHRIFTARTNAME VARCHAR(100), " +
			"ANZBAND INT, ORIGINALTITEL VARCHAR(400), ERSTSENDEJAHR INT, FSKNR INT, FILMCODE VARCHAR(40)" },
		{ "NAME2WERK_", "KATALOGNR INT, FOLGENR INT, NAME VARCHAR(200), FUNKTION VARCHAR(100)" },
		{ "FAMILIE_", "FAMNR INT NOT NULL PRIMARY KEY, FAMTITEL VARCHAR(400)" },
		{ "SYSTEMATIK_", "SYSTEMATIKNR INT NOT NULL PRIMARY KEY, SYSTEMATIKNAME VARCHAR(200)" },
		{ "SCHRIFTART_", "SCHRIFTARTNR INT NOT NULL PRIMARY KEY, SCHRIFTARTNAME VARCHAR(100)" }
	};

	private static String getDbPfad(){
		return new File( Bst.userDir, dbName ).getPath();
	}

	/** Verbindung zur DB herstellen (beim ersten Start wird sie angelegt), Basistabellen anlegen
	 */
	public static void initDB() throws Exception{
		// A log file given from outside as a system property is kept; otherwise Derby writes its
		// log next to the database, and the property is set before the first connection is made.
		if( System.getProperty( "derby.stream.error.file" ) == null ){
			System.setProperty( "derby.stream.error.file", new File( Bst.userDir, "derby.log" ).getPath() );
		}
		// With create=true the first start creates the database folder and later starts open the
		// existing one.
		Bst.conn = DriverManager.getConnection( "jdbc:derby:" + getDbPfad() + ";create=true" );
		// From here on every change stays in an open transaction until commit, so each writing
		// method either commits itself or leaves the commit to its caller.
		Bst.conn.setAutoCommit( false );
		Statement lStmt = Bst.conn.createStatement();
		for( int i = 0; i < basisTabellen.length; i++ ){
			// Tables that already exist are kept with their data; a changed column list in
			// basisTabellen is never applied to an existing table.
			if( !existiertTabelle( basisTabellen[i][0] ) ){
				lStmt.executeUpdate( "CREATE TABLE " + basisTabellen[i][0] + " ( " + basisTabellen[i][1] + " )" );
				Bst.log( 3, "Tabelle angelegt: " + basisTabellen[i][0] );
			}
		}
		lStmt.close();
		// Without this commit the CREATE TABLE statements would stay in the open transaction.
		Bst.conn.commit();
	}

	public static void commit() throws SQLException{
		Bst.conn.commit();
	}

	/** Derby-Datenbank herunterfahren; Derby meldet das Ende immer mit SQLState 08006
	 */
	public static void shutdown() throws SQLException{
		// Pending changes are written before the engine is stopped.
		Bst.conn.commit();
		try{
			// A successful shutdown does not return a connection; it ends in an SQLException.
			DriverManager.getConnection( "jdbc:derby:" + getDbPfad() + ";shutdown=true" );
		}
		catch( SQLException e ){
			// Any other state is a real failure and is passed on; the log line is reached only on
			// a normal shutdown.
			if( !"08006".equals( e.getSQLState() ) ){
				throw e;
			}
			Bst.log( 3, "DB heruntergefahren" );
		}
	}

	/** Online-Daten löschen: Profile, Profil-Bestellungen, Archiv
	 *
	 * @param pCommit	true (Abmelden): sofort festschreiben; false: der Aufrufer schreibt sie
	 * 					mit den neuen Online-Daten in einer Transaktion fest
	 */
	public static void deleteOnlineTabellen( boolean pCommit ) throws SQLException{
		Statement lStmt = Bst.conn.createStatement();
		lStmt.executeUpdate( "DELETE FROM PROFILBESTELLUNG" );
		lStmt.executeUpdate( "DELETE FROM PROFIL" );
		lStmt.executeUpdate( "DELETE FROM ARCHIV" );
		lStmt.close();
		if( pCommit ){
			Bst.conn.commit();
		}
	}

	/** Katalogtabellen einer Lib anlegen, alte Tabellen vorher löschen
	 */
	public static void createLadeTabellen( String pKurzID ) throws SQLException{
		// dropLadeTabellen commits on its own, so the old tables are gone before the first CREATE
		// runs.
		dropLadeTabellen( pKurzID );
		// Example: the LibKurzID "dzbd" gives WERK_DZBD, NAME2WERK_DZBD, FAMILIE_DZBD,
		// SYSTEMATIK_DZBD and SCHRIFTART_DZBD.
		String lSuffix = pKurzID.toUpperCase();
		Statement lStmt = Bst.conn.createStatement();
		for( int i = 0; i < ladeTabellen.length; i++ ){
			lStmt.executeUpdate( "CREATE TABLE " + ladeTabellen[i][0] + lSuffix + " ( " + ladeTabellen[i][1] + " )" );
		}
		// Indizes für die Suche: Namen eines Werks, Werke einer Familie
		lStmt.executeUpdate( "CREATE INDEX IX_N2W_KATNR_" + lSuffix + " ON NAME2WERK_" + lSuffix + " ( KATALOGNR )" );
		lStmt.executeUpdate( "CREATE INDEX IX_WERK_FAMNR_" + lSuffix + " ON WERK_" + lSuffix + " ( FAMNR )" );
		lStmt.close();
		Bst.conn.commit();
		Bst.log( 3, "Katalogtabellen angelegt: " + lSuffix );
	}

	/** Katalogtabellen einer Lib löschen, soweit vorhanden
	 */
	public static void dropLadeTabellen( String pKurzID ) throws SQLException{
		String lSuffix = pKurzID.toUpperCase();
		Statement lStmt = Bst.conn.createStatement();
		for( int i = 0; i < ladeTabellen.length; i++ ){
			String lTabelle = ladeTabellen[i][0] + lSuffix;
			// Missing tables are skipped, so for a catalogue that was never loaded this method
			// only commits.
			if( existiertTabelle( lTabelle ) ){
				lStmt.executeUpdate( "DROP TABLE " + lTabelle );
			}
		}
		lStmt.close();
		Bst.conn.commit();
	}

	public static boolean existiertTabelle( String pTabelle ) throws SQLException{
		DatabaseMetaData lMD = Bst.conn.getMetaData();
		// Derby stores unquoted names in upper case, so the name is upper-cased before the lookup;
		// the type "TABLE" leaves out views and system tables.
		ResultSet lRS = lMD.getTables( null, null, pTabelle.toUpperCase(), new String[]{ "TABLE" } );
		boolean lDa = lRS.next();
		lRS.close();
		return lDa;
	}

	/** Eine Zahl lesen (COUNT, MAX); 0, wenn die Abfrage nichts oder NULL liefert
	 */
	public static int leseZahl( String pSql ) throws Exception{
		// Only the first column of the first row is read. getInt returns 0 for SQL NULL, so for
		// example a MAX over an empty table, which gives one row holding NULL, yields 0.
		try( Statement lStmt = Bst.conn.createStatement(); ResultSet lRS = lStmt.executeQuery( pSql ) ){
			return lRS.next() ? lRS.getInt( 1 ) : 0;
		}
	}

	/** Datum "dd.MM.yyyy" in java.sql.Date; leer oder null gibt null
	 */
	public static java.sql.Date toDate( String pDatum ) throws Exception{
		if( pDatum == null || pDatum.trim().length() == 0 ){
			return null;
		}
		// Example: " 30.01.1985 " is trimmed to "30.01.1985" before the shared format
		// Bst.df_ttmmjjjj parses it.
		return new java.sql.Date( Bst.df_ttmmjjjj.parse( pDatum.trim() ).getTime() );
	}
}
