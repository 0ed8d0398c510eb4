/*
 * Stand-in for the library's server (Bibliotheks-Server), which cannot be had here. It answers on
 * localhost every path that RenvotorRestClient and RenvotorDownloadClient build, with the XML of the
 * renvotor.interfaces classes, the cookies nutzer and token and the status codes the client tests,
 * and serves the catalogue zips at the catalogue URLs of the library definitions. It does the work
 * on its own small data in stubs/data: users with profiles, orders and archive (nutzer.txt), the
 * catalogues (katalog_<LibKurzID>.xml), its version (version.txt). Orders, loans, returns,
 * sessions and registrations are kept in memory only; every request and registration is logged to
 * standard output. Daisy books (ncc.html, SMIL and silent MP3 files), the sample MP3 and the update
 * jar are made on the fly. The sample is sent at its bit rate and book files at 500 kB/s, so that
 * playing and downloading take time as with the real server (the sound stand-in plays at once).
 */
package stubs;

import renvotor.interfaces.RenvotorArchivXML;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorFamilieXML;
import renvotor.interfaces.RenvotorFehlerXML;
import renvotor.interfaces.RenvotorKatalogXML;
import renvotor.interfaces.RenvotorProfilXML;
import renvotor.interfaces.RenvotorResultArchivXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorResultBrailleXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorResultFamilieXML;
import renvotor.interfaces.RenvotorResultFilmXML;
import renvotor.interfaces.RenvotorResultProfilDownloadXML;
import renvotor.interfaces.RenvotorResultXML;
import renvotor.interfaces.RenvotorTransferDateiXML;
import renvotor.interfaces.RenvotorWerkBrailleXML;
import renvotor.interfaces.RenvotorWerkDaisyXML;
import renvotor.interfaces.RenvotorWerkFilmXML;
import renvotor.interfaces.RenvotorWerkXML;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Bibliotheks-Server (Stand-in) fuer RenvoTor.
 */
public class BibliotheksServer {

	private static final int standardPort = 8765;
	/** Sitzungen ohne Anfrage verfallen nach 30 Minuten */
	private static final long sitzungDauerMs = 30L * 60 * 1000;
	private static final DateTimeFormatter dfDatum = DateTimeFormatter.ofPattern( "dd.MM.yyyy" );

	private static BibliotheksServer server;
	private static final List<String> registrierungen = new CopyOnWriteArrayList<String>();
	private static final Map<Class, JAXBContext> jaxbContexte = new ConcurrentHashMap<Class, JAXBContext>();

	private HttpServer http;
	private ExecutorService executor;
	private File datenDir;
	private final Map<Integer, RenvotorKatalogXML> kataloge = new HashMap<Integer, RenvotorKatalogXML>();
	private final Map<String, byte[]> katalogZips = new HashMap<String, byte[]>();
	private final Map<String, Long> katalogZipDatum = new HashMap<String, Long>();
	private final Map<Integer, Nutzer> nutzer = new LinkedHashMap<Integer, Nutzer>();
	private final Map<String, Sitzung> sitzungen = new HashMap<String, Sitzung>();
	private final Map<Long, Map<String, byte[]>> daisyBuecher = new HashMap<Long, Map<String, byte[]>>();
	private int naechsteBestNr = 1;

	/** Ein Nutzer mit Profilen, Bestellungen und Archiv */
	private static class Nutzer {
		int nutzerNr;
		String anrede, vorname, nachname, geburtsdatum, email, passwortSha;
		boolean mitDownload;
		List<RenvotorProfilXML> profile = new ArrayList<RenvotorProfilXML>();
		List<RenvotorBestellungXML> bestellungen = new ArrayList<RenvotorBestellungXML>();
		List<RenvotorArchivXML> archiv = new ArrayList<RenvotorArchivXML>();
	}

	/** Eine Anmeldung: Token des Cookies und letzte Anfrage */
	private static class Sitzung {
		String token;
		Nutzer nutzer;
		long zuletzt;
	}

	/** Eine Antwort, im Lock erzeugt und danach gesendet */
	private static class Antwort {
		int status = 200;
		String typ = "text/plain; charset=UTF-8";
		byte[] inhalt = new byte[0];
		Sitzung cookies;
		long letzteAenderung;
		int bytesJeSekunde;		// > 0: so schnell gesendet (Hörprobe in ihrer Bitrate, Buchdateien wie über eine Leitung)
	}

	//--- Start und Ende

	public static void main( String[] args ) throws Exception {
		int lPort = args.length > 0 ? Integer.parseInt( args[ 0 ] ) : leseStandardPort();
		File lDatenDir = args.length > 1 ? new File( args[ 1 ] ) : new File( "stubs/data" );
		start( lPort, lDatenDir );
		System.out.println( "Bibliotheks-Server (Stand-in) auf http://localhost:" + lPort + "/ - Daten: " + lDatenDir.getAbsolutePath() );
	}

	/** Startet den Server im eigenen Prozess (Tests); ein laufender wird vorher beendet */
	public static synchronized void start( int pPort, File pDatenDir ) throws Exception {
		stop();
		BibliotheksServer lServer = new BibliotheksServer();
		lServer.datenDir = pDatenDir;
		lServer.leseDaten();
		lServer.http = HttpServer.create( new InetSocketAddress( "localhost", pPort ), 0 );
		lServer.http.createContext( "/", lServer::bearbeite );
		lServer.executor = Executors.newCachedThreadPool();
		lServer.http.setExecutor( lServer.executor );
		lServer.http.start();
		server = lServer;
	}

	public static synchronized void stop() {
		if( server != null ){
			server.http.stop( 0 );
			server.executor.shutdownNow();
			server = null;
		}
	}

	/** Die seit dem Start des Prozesses eingegangenen Registrierungen */
	public static List<String> getRegistrierungen() {
		return registrierungen;
	}

	/** Port aus der REST-URL der Bibliotheksdefinitionen (renvotor/libs.properties) */
	private static int leseStandardPort() throws Exception {
		InputStream lIn = BibliotheksServer.class.getResourceAsStream( "/renvotor/libs.properties" );
		if( lIn == null ){
			return standardPort;
		}
		Properties lProp = new Properties();
		lProp.load( new java.io.InputStreamReader( lIn, StandardCharsets.UTF_8 ) );
		lIn.close();
		int lPort = URI.create( lProp.getProperty( "restUrl", "http://localhost:" + standardPort + "/" ) ).getPort();
		return lPort > 0 ? lPort : standardPort;
	}

	/** Schreibt renvotor_<id>.zip, wie der Server es ausliefert, in pZielDir */
	public static File baueKatalogZip( File pDatenDir, String pKurzID, File pZielDir ) throws Exception {
		RenvotorKatalogXML lKatalog = leseKatalog( new File( pDatenDir, "katalog_" + pKurzID + ".xml" ) );
		File lZip = new File( pZielDir, "renvotor_" + pKurzID + ".zip" );
		Files.write( lZip.toPath(), katalogZip( lKatalog, pKurzID ) );
		return lZip;
	}

	//--- Daten lesen

	private static RenvotorKatalogXML leseKatalog( File pDatei ) throws Exception {
		return (RenvotorKatalogXML) jaxb( RenvotorKatalogXML.class ).createUnmarshaller().unmarshal( pDatei );
	}

	private void leseDaten() throws Exception {
		File[] lDateien = datenDir.listFiles();
		for( int i = 0; lDateien != null && i < lDateien.length; i++ ){
			String lName = lDateien[ i ].getName();
			if( lName.startsWith( "katalog_" ) && lName.endsWith( ".xml" ) ){
				String lKurzID = lName.substring( 8, lName.length() - 4 );
				RenvotorKatalogXML lKatalog = leseKatalog( lDateien[ i ] );
				kataloge.put( lKatalog.getTypWerkNr(), lKatalog );
				katalogZips.put( lKurzID, katalogZip( lKatalog, lKurzID ) );
				katalogZipDatum.put( lKurzID, lDateien[ i ].lastModified() / 1000 * 1000 );
			}
		}
		List<String> lZeilen = Files.readAllLines( new File( datenDir, "nutzer.txt" ).toPath(), StandardCharsets.UTF_8 );
		for( String lZeile : lZeilen ){
			String[] f = lZeile.split( ";", -1 );
			if( lZeile.startsWith( "N;" ) ){
				Nutzer lN = new Nutzer();
				lN.nutzerNr = Integer.parseInt( f[ 1 ] );
				lN.anrede = f[ 2 ];
				lN.vorname = f[ 3 ];
				lN.nachname = f[ 4 ];
				lN.geburtsdatum = f[ 5 ];
				lN.email = f[ 6 ];
				lN.passwortSha = f[ 7 ];
				lN.mitDownload = Boolean.parseBoolean( f[ 8 ] );
				nutzer.put( lN.nutzerNr, lN );
			}
			else if( lZeile.startsWith( "P;" ) ){
				RenvotorProfilXML lP = new RenvotorProfilXML();
				lP.setTypWerkNr( Integer.parseInt( f[ 2 ] ) );
				lP.setProfLiNr( Integer.parseInt( f[ 3 ] ) );
				lP.setProfLiName( f[ 4 ] );
				lP.setBedarf( Integer.parseInt( f[ 5 ] ) );
				nutzer.get( Integer.parseInt( f[ 1 ] ) ).profile.add( lP );
			}
			else if( lZeile.startsWith( "B;" ) ){
				RenvotorBestellungXML lB = neueBestellung( Integer.parseInt( f[ 2 ] ), Integer.parseInt( f[ 3 ] ),
					werk( Integer.parseInt( f[ 2 ] ), Long.parseLong( f[ 4 ] ) ), Integer.parseInt( f[ 5 ] ), f[ 7 ] );
				setzeStatus( lB, Integer.parseInt( f[ 6 ] ), f[ 8 ].isEmpty() ? null : f[ 8 ] );
				nutzer.get( Integer.parseInt( f[ 1 ] ) ).bestellungen.add( lB );
			}
			else if( lZeile.startsWith( "A;" ) ){
				nutzer.get( Integer.parseInt( f[ 1 ] ) ).archiv.add(
					archivEintrag( werk( Integer.parseInt( f[ 2 ] ), Long.parseLong( f[ 3 ] ) ), f[ 4 ], f[ 5 ] ) );
			}
		}
	}

	//--- HTTP

	private void bearbeite( HttpExchange pEx ) {
		Antwort lAntwort;
		String lPfad = pEx.getRequestURI().getRawPath();
		try{
			synchronized( this ){
				if( lPfad.startsWith( "/renvotor/" ) ){
					lAntwort = rest( teile( lPfad.substring( 10 ) ), pEx );
				}
				else if( lPfad.startsWith( "/katalog/renvotor_" ) && lPfad.endsWith( ".zip" ) ){
					lAntwort = katalogDatei( lPfad.substring( 18, lPfad.length() - 4 ), pEx );
				}
				else if( lPfad.equals( "/nutzungsordnung.html" ) ){
					lAntwort = text( 200, "<html><head><meta charset=\"UTF-8\"><title>Nutzungsordnung</title></head><body>"
						+ "<h1>Nutzungsordnung</h1><p>Die Ausleihe ist kostenlos. Ausgeliehene Werke sind nach vier Wochen "
						+ "zurückzugeben; Daisy-Online-Bücher werden über RenvoTor zurückgegeben.</p></body></html>" );
					lAntwort.typ = "text/html; charset=UTF-8";
				}
				else{
					lAntwort = text( 404, "unbekannt: " + lPfad );
				}
			}
		}
		catch( Exception e ){
			e.printStackTrace();
			lAntwort = text( 500, "Fehler: " + e );
		}
		System.out.println( "[Server] " + pEx.getRequestMethod() + " " + lPfad + " -> " + lAntwort.status );
		try{
			pEx.getResponseHeaders().set( "Content-Type", lAntwort.typ );
			if( lAntwort.cookies != null ){
				pEx.getResponseHeaders().add( "Set-Cookie", "nutzer=" + lAntwort.cookies.nutzer.nutzerNr + "; Path=/" );
				pEx.getResponseHeaders().add( "Set-Cookie", "token=" + lAntwort.cookies.token + "; Path=/" );
			}
			if( lAntwort.letzteAenderung > 0 ){
				pEx.getResponseHeaders().set( "Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
					ZonedDateTime.ofInstant( Instant.ofEpochMilli( lAntwort.letzteAenderung ), ZoneOffset.UTC ) ) );
			}
			boolean lOhneInhalt = pEx.getRequestMethod().equals( "HEAD" ) || lAntwort.status == 304;
			pEx.sendResponseHeaders( lAntwort.status, lOhneInhalt ? -1 : lAntwort.inhalt.length );
			if( !lOhneInhalt ){
				OutputStream lOut = pEx.getResponseBody();
				int lStueck = lAntwort.bytesJeSekunde > 0 ? lAntwort.bytesJeSekunde / 10 : Math.max( 1, lAntwort.inhalt.length );
				for( int i = 0; i < lAntwort.inhalt.length; i += lStueck ){
					lOut.write( lAntwort.inhalt, i, Math.min( lStueck, lAntwort.inhalt.length - i ) );
					if( lAntwort.bytesJeSekunde > 0 ){
						lOut.flush();
						Thread.sleep( 100 );
					}
				}
				lOut.close();
			}
		}
		catch( Exception e ){
			System.out.println( "[Server] Senden abgebrochen: " + e );
		}
		pEx.close();
	}

	/** Pfad ohne den letzten Schraegstrich in Segmente; leere Segmente bleiben */
	private static String[] teile( String pPfad ) {
		if( pPfad.endsWith( "/" ) ){
			pPfad = pPfad.substring( 0, pPfad.length() - 1 );
		}
		return pPfad.split( "/", -1 );
	}

	private static String dec( String pSegment ) {
		return URLDecoder.decode( pSegment, StandardCharsets.UTF_8 );
	}

	private Antwort katalogDatei( String pKurzID, HttpExchange pEx ) {
		byte[] lZip = katalogZips.get( pKurzID );
		if( lZip == null ){
			return text( 404, "kein Katalog " + pKurzID );
		}
		Antwort lA = new Antwort();
		lA.letzteAenderung = katalogZipDatum.get( pKurzID );
		String lSeit = pEx.getRequestHeaders().getFirst( "If-Modified-Since" );
		if( lSeit != null && ZonedDateTime.parse( lSeit, DateTimeFormatter.RFC_1123_DATE_TIME ).toInstant().toEpochMilli() >= lA.letzteAenderung ){
			lA.status = 304;
			return lA;
		}
		lA.typ = "application/zip";
		lA.inhalt = lZip;
		return lA;
	}

	/** Sitzung aus den Cookies nutzer und token; null, wenn keine gueltige */
	private Sitzung leseSitzung( HttpExchange pEx ) {
		String lNutzer = null, lToken = null;
		List<String> lWerte = pEx.getRequestHeaders().get( "Cookie" );
		for( int i = 0; lWerte != null && i < lWerte.size(); i++ ){
			for( String lTeil : lWerte.get( i ).split( "[;,]" ) ){
				String[] lNW = lTeil.trim().split( "=", 2 );
				if( lNW.length == 2 ){
					String lWert = lNW[ 1 ].replace( "\"", "" );
					if( lNW[ 0 ].equals( "nutzer" ) ) lNutzer = lWert;
					if( lNW[ 0 ].equals( "token" ) ) lToken = lWert;
				}
			}
		}
		long lJetzt = System.currentTimeMillis();
		for( Iterator<Sitzung> it = sitzungen.values().iterator(); it.hasNext(); ){
			if( lJetzt - it.next().zuletzt > sitzungDauerMs ){
				it.remove();
			}
		}
		Sitzung lS = lToken == null ? null : sitzungen.get( lToken );
		if( lS == null || !( lS.nutzer.nutzerNr + "" ).equals( lNutzer ) ){
			return null;
		}
		lS.zuletzt = lJetzt;
		return lS;
	}

	//--- REST-Pfade

	private Antwort rest( String[] s, HttpExchange pEx ) throws Exception {
		Sitzung lS = leseSitzung( pEx );
		Antwort lA = restOhneCookies( s, lS, pEx );
		if( lA.cookies == null && lS != null && sitzungen.containsKey( lS.token ) ){
			lA.cookies = lS;
		}
		return lA;
	}

	private Antwort restOhneCookies( String[] s, Sitzung pS, HttpExchange pEx ) throws Exception {
		String lOp = s[ 0 ];
		// Pfade ohne Anmeldung
		switch( lOp ){
			case "login_online":
				return login( s );
			case "register":
				return registriere( s );
			case "info_pc":
				return text( 200, "RenvoTor-Server " + version() + ", Client " + dec( s[ 1 ] ) + ", " + ( pS == null ? "nicht angemeldet" : "Nutzer " + pS.nutzer.nutzerNr ) );
			case "info_log":
				System.out.println( "[Server] Log von " + dec( s[ 1 ] ) + ( pS == null ? "" : " (Nutzer " + pS.nutzer.nutzerNr + ")" ) + ": " + dec( s[ 2 ] ) );
				return text( 200, "ok" );
			case "get_renvotor_version_pc":
				return text( 200, version() );
			case "getUpdate":
				return multipart( "Renvotor_aktuell.jar", "application/java-archive", updateJar() );
			case "getDaisyProbe":
				RenvotorWerkXML lProbeWerk = werk( 1, Long.parseLong( s[ 2 ] ) );
				if( lProbeWerk == null ){
					return text( 400, "kein Daisy-Werk " + s[ 2 ] );
				}
				Antwort lProbe = new Antwort();
				lProbe.typ = "audio/mpeg";
				lProbe.inhalt = mp3( 12 );
				lProbe.bytesJeSekunde = 4000;		// 32 kbit/s: die Probe kommt so schnell, wie sie klingt
				return lProbe;
			case "katalog":
				return sucheKatalog( s, pS );
			case "nachtrag":
				return sucheNachtrag( s );
			case "familie":
				return sucheFamilie( s );
			default:
				break;
		}
		if( pS == null ){
			return text( 408, "Zeitablauf - bitte neu anmelden" );
		}
		Nutzer lN = pS.nutzer;
		switch( lOp ){
			case "profil_pc_download":
				return xml( profilDownload( lN, s.length > 1 && !s[ 1 ].isEmpty() ? Integer.parseInt( s[ 1 ] ) : 0 ) );
			case "logout":
				sitzungen.remove( pS.token );
				return text( 200, "abgemeldet: " + lN.nutzerNr );
			case "archiv":
			case "archivVon":
				return archiv( lN, s );
			case "bestListe":
				return bestListe( lN, s );
			case "bestWerk":
				return bestelle( lN, Integer.parseInt( s[ 1 ] ), Integer.parseInt( s[ 2 ] ), Long.parseLong( s[ 3 ] ), Boolean.parseBoolean( s[ 4 ] ) );
			case "bestWerkPrio":
			case "delBestWerk":
				RenvotorBestellungXML lB = findeBestellung( lN, Integer.parseInt( s[ 1 ] ), Integer.parseInt( s[ 2 ] ), Long.parseLong( s[ 3 ] ) );
				if( lB == null || lB.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ){
					return text( 400, lB == null ? "keine Bestellung" : "Werk ist ausgeliehen" );
				}
				if( lOp.equals( "delBestWerk" ) ){
					lN.bestellungen.remove( lB );
					return text( 200, "Bestellung gelöscht: " + lB.getKatalogNr() );
				}
				lB.setBestPrioNr( Boolean.parseBoolean( s[ 4 ] ) ? 10 : 1 );
				return text( 200, "Priorität " + lB.getBestPrioNr() + ": " + lB.getKatalogNr() );
			case "downloadDaisyWerk_pc":
				return downloadWerk( pS, Integer.parseInt( s[ 1 ] ), Integer.parseInt( s[ 2 ] ), Long.parseLong( s[ 3 ] ) );
			case "daisyWerkZurueck_pc":
				RenvotorBestellungXML lZ = findeBestellung( lN, Integer.parseInt( s[ 1 ] ), Integer.parseInt( s[ 2 ] ), Long.parseLong( s[ 3 ] ) );
				if( lZ == null || lZ.getProfLiNr() != 36 || lZ.getBestStatusNr() != RenvotorBestellungXML.bestStatusAusgeliehen ){
					return text( 400, "kein ausgeliehenes Daisy-Online-Werk" );
				}
				lN.bestellungen.remove( lZ );
				lN.archiv.add( 0, archivEintrag( werk( 1, lZ.getKatalogNr() ), lZ.getAusleihDatum(), heute() ) );
				return text( 200, "zurückgegeben: " + lZ.getKatalogNr() );
			case "daisy":
			case "getDaisyZipRange":
				return daisyDatei( lN, lOp.equals( "daisy" ), Long.parseLong( s[ 1 ] ), Integer.parseInt( s[ 2 ] ), dec( s[ 3 ] ) );
			default:
				return text( 404, "unbekannt: " + lOp );
		}
	}

	/** login_online/<client>/<nutzNr>/<vorname>/<nachname>/<geburtsdatum> oder .../<client>/<mail>/<sha256> */
	private Antwort login( String[] s ) throws Exception {
		Nutzer lGefunden = null;
		for( Nutzer lN : nutzer.values() ){
			if( s.length == 6 && s[ 2 ].equals( lN.nutzerNr + "" ) && dec( s[ 3 ] ).equalsIgnoreCase( lN.vorname )
					&& dec( s[ 4 ] ).equalsIgnoreCase( lN.nachname ) && gleichesDatum( dec( s[ 5 ] ), lN.geburtsdatum ) ){
				lGefunden = lN;
			}
			if( s.length == 4 && dec( s[ 2 ] ).equalsIgnoreCase( lN.email ) && dec( s[ 3 ] ).equalsIgnoreCase( lN.passwortSha ) ){
				lGefunden = lN;
			}
		}
		if( lGefunden == null ){
			return text( 400, "Anmeldung abgelehnt" );
		}
		Sitzung lS = new Sitzung();
		lS.token = UUID.randomUUID().toString();
		lS.nutzer = lGefunden;
		lS.zuletzt = System.currentTimeMillis();
		sitzungen.put( lS.token, lS );
		Antwort lA = xml( profilDownload( lGefunden, 0 ) );
		lA.cookies = lS;
		return lA;
	}

	/** true, wenn pDatum ein gueltiges Datum tt.mm.jjjj ist und pSoll (null: jedes) gleicht */
	private static boolean gleichesDatum( String pDatum, String pSoll ) {
		try{
			LocalDate lDatum = LocalDate.parse( pDatum, DateTimeFormatter.ofPattern( "d.M.uuuu" ).withResolverStyle( java.time.format.ResolverStyle.STRICT ) );
			return pSoll == null || lDatum.equals( datum( pSoll ) );
		}
		catch( Exception e ){
			return false;
		}
	}

	/** register/anrede/vorname/nachname/geburtsdatum/telefon/email/adresszusatz/strasse/plz/ort/land/ausleihe/punktschrift */
	private Antwort registriere( String[] s ) {
		if( s.length != 14 || dec( s[ 2 ] ).isEmpty() || dec( s[ 3 ] ).isEmpty() || !gleichesDatum( dec( s[ 4 ] ), null ) ){
			return text( 400, "Registrierung unvollständig" );
		}
		StringBuilder lSb = new StringBuilder( "Registrierung " + ( registrierungen.size() + 1 ) + ":" );
		String[] lFelder = { "Anrede", "Vorname", "Nachname", "Geburtsdatum", "Telefon", "E-Mail", "Adresszusatz", "Strasse", "PLZ", "Ort", "Land", "Ausleihe", "Punktschrift" };
		for( int i = 0; i < lFelder.length; i++ ){
			lSb.append( " " + lFelder[ i ] + "=" + dec( s[ i + 1 ] ) + ";" );
		}
		registrierungen.add( lSb.toString() );
		System.out.println( "[Server] " + lSb );
		return text( 200, "Registrierungswunsch eingegangen (Nr. " + registrierungen.size() + ")" );
	}

	private RenvotorResultProfilDownloadXML profilDownload( Nutzer pN, int pTypWerkNr ) {
		RenvotorResultProfilDownloadXML lR = new RenvotorResultProfilDownloadXML();
		lR.setNutzerNr( pN.nutzerNr );
		lR.setMitDownload( pN.mitDownload );
		for( RenvotorProfilXML lP : pN.profile ){
			if( pTypWerkNr == 0 || lP.getTypWerkNr() == pTypWerkNr ){
				int lAus = 0, lBest = 0;
				for( RenvotorBestellungXML lB : pN.bestellungen ){
					if( lB.getTypWerkNr() == lP.getTypWerkNr() && lB.getProfLiNr() == lP.getProfLiNr() ){
						lBest++;
						if( lB.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ) lAus++;
					}
				}
				lP.setAnzAusgeliehen( lAus );
				lP.setAnzBestellungen( lBest );
				lP.setBedarfOffen( Math.max( 0, lP.getBedarf() - lAus ) );
				lR.getProfil().add( lP );
			}
		}
		for( RenvotorBestellungXML lB : pN.bestellungen ){
			if( pTypWerkNr == 0 || lB.getTypWerkNr() == pTypWerkNr ) lR.getBestellung().add( lB );
		}
		for( RenvotorArchivXML lAr : pN.archiv ){
			if( pTypWerkNr == 0 || lAr.getTypWerkNr() == pTypWerkNr ) lR.getArchiv().add( lAr );
		}
		seite( lR, lR.getProfil().size(), 0, 1 );
		return lR;
	}

	/** archiv/<typ>/endDatum/<max>/<seite> und archivVon/<typ>/<datumVon>/endDatum/<max>/<seite> */
	private Antwort archiv( Nutzer pN, String[] s ) {
		int lTyp = Integer.parseInt( s[ 1 ] );
		boolean lVon = s[ 0 ].equals( "archivVon" );
		LocalDate lAb = lVon ? datum( dec( s[ 2 ] ) ) : null;
		int lMax = Integer.parseInt( s[ lVon ? 4 : 3 ] ), lSeite = Integer.parseInt( s[ lVon ? 5 : 4 ] );
		List<RenvotorArchivXML> lAlle = new ArrayList<RenvotorArchivXML>();
		for( RenvotorArchivXML lAr : pN.archiv ){
			if( lAr.getTypWerkNr() == lTyp && ( lAb == null || !datum( lAr.getRueckgabeDatum() ).isBefore( lAb ) ) ) lAlle.add( lAr );
		}
		RenvotorResultArchivXML lR = new RenvotorResultArchivXML();
		lR.getTrefferliste().addAll( seite( lR, lAlle, lMax, lSeite ) );
		return xml( lR );
	}

	/** bestListe/<typ>/<profLiNr>/<max>/<seite> */
	private Antwort bestListe( Nutzer pN, String[] s ) {
		List<RenvotorBestellungXML> lAlle = new ArrayList<RenvotorBestellungXML>();
		for( RenvotorBestellungXML lB : pN.bestellungen ){
			if( lB.getTypWerkNr() == Integer.parseInt( s[ 1 ] ) && lB.getProfLiNr() == Integer.parseInt( s[ 2 ] ) ) lAlle.add( lB );
		}
		RenvotorResultBestellungXML lR = new RenvotorResultBestellungXML();
		lR.getTrefferliste().addAll( seite( lR, lAlle, Integer.parseInt( s[ 3 ] ), Integer.parseInt( s[ 4 ] ) ) );
		return xml( lR );
	}

	/** bestWerk/<typ>/<profLiNr>/<katalogNr>/<prio> */
	private Antwort bestelle( Nutzer pN, int pTyp, int pProfLiNr, long pKatalogNr, boolean pPrio ) {
		if( !kataloge.containsKey( pTyp ) ){
			return text( 503, "Katalog " + pTyp + " nicht verfügbar" );
		}
		RenvotorWerkXML lWerk = werk( pTyp, pKatalogNr );
		boolean lProfil = false;
		for( RenvotorProfilXML lP : pN.profile ){
			lProfil |= lP.getTypWerkNr() == pTyp && lP.getProfLiNr() == pProfLiNr;
		}
		if( lWerk == null || !lProfil || findeBestellung( pN, pTyp, pProfLiNr, pKatalogNr ) != null ){
			return text( 400, "Bestellung nicht möglich: " + pKatalogNr );
		}
		RenvotorBestellungXML lB = neueBestellung( pTyp, pProfLiNr, lWerk, pPrio ? 10 : 1, heute() );
		setzeStatus( lB, RenvotorBestellungXML.bestStatusBestellt, null );
		pN.bestellungen.add( lB );
		RenvotorResultBestellungXML lR = new RenvotorResultBestellungXML();
		lR.getTrefferliste().add( lB );
		seite( lR, 1, 1, 1 );
		return xml( lR );
	}

	/** downloadDaisyWerk_pc/<typ>/<profLiNr>/<katalogNr>: Ausleihe im Profil 36 und Dateiliste */
	private Antwort downloadWerk( Sitzung pS, int pTyp, int pProfLiNr, long pKatalogNr ) throws Exception {
		Nutzer lN = pS.nutzer;
		RenvotorBestellungXML lB = findeBestellung( lN, pTyp, pProfLiNr, pKatalogNr );
		String lFehler = null;
		if( pTyp != 1 || pProfLiNr != 36 || lB == null ){
			lFehler = "Keine Daisy-Online-Bestellung für " + pKatalogNr;
		}
		else if( !lN.mitDownload ){
			lFehler = "Kein Recht zum Herunterladen";
		}
		else if( lB.getBestStatusNr() == RenvotorBestellungXML.bestStatusWartet ){
			lFehler = "Das Werk ist noch nicht verfügbar (Warteliste)";
		}
		else if( lB.getBestStatusNr() != RenvotorBestellungXML.bestStatusAusgeliehen ){
			int lAus = 0, lBedarf = 0;
			for( RenvotorBestellungXML lA : lN.bestellungen ){
				if( lA.getProfLiNr() == 36 && lA.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ) lAus++;
			}
			for( RenvotorProfilXML lP : lN.profile ){
				if( lP.getTypWerkNr() == 1 && lP.getProfLiNr() == 36 ) lBedarf = lP.getBedarf();
			}
			if( lAus >= lBedarf ){
				lFehler = "Es sind bereits " + lAus + " Daisy-Online-Werke ausgeliehen";
			}
		}
		if( lFehler != null ){
			RenvotorFehlerXML lF = new RenvotorFehlerXML();
			lF.setStatusNr( 400 );
			lF.setFehlertext( lFehler );
			Antwort lA = xml( lF );
			lA.status = 400;
			return lA;
		}
		if( lB.getBestStatusNr() != RenvotorBestellungXML.bestStatusAusgeliehen ){
			setzeStatus( lB, RenvotorBestellungXML.bestStatusAusgeliehen, heute() );
		}
		Map<String, byte[]> lBuch = daisyBuch( (RenvotorWerkDaisyXML) werk( 1, pKatalogNr ) );
		RenvotorTransferDateiXML[] lDateien = new RenvotorTransferDateiXML[ lBuch.size() ];
		long lBytes = 0;
		int i = 0;
		for( Map.Entry<String, byte[]> lE : lBuch.entrySet() ){
			lDateien[ i ] = new RenvotorTransferDateiXML();
			lDateien[ i ].setName( lE.getKey() );
			lDateien[ i ].setAnzahlBytes( lE.getValue().length );
			lBytes += lE.getValue().length;
			i++;
		}
		RenvotorResultDownloadXML lR = new RenvotorResultDownloadXML();
		lR.setKatalogNr( (int) pKatalogNr );
		lR.setBestNr( lB.getBestNr() );
		lR.setAnzDateien( lDateien.length );
		lR.setAnzBytes( lBytes );
		lR.setAnzMB( (int) ( ( lBytes + 1048576L - 1 ) / 1048576L ) );
		lR.setToken( pS.token );
		lR.setTransferDateien( lDateien );
		seite( lR, lDateien.length, 0, 1 );
		return xml( lR );
	}

	/** daisy/<katalogNr>/<bestNr>/<datei> oder getDaisyZipRange/<katalogNr>/<bestNr>/<zipname> */
	private Antwort daisyDatei( Nutzer pN, boolean pEinzeln, long pKatalogNr, int pBestNr, String pName ) throws Exception {
		RenvotorBestellungXML lB = null;
		for( RenvotorBestellungXML lX : pN.bestellungen ){
			if( lX.getBestNr() == pBestNr && lX.getKatalogNr() == pKatalogNr && lX.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen ) lB = lX;
		}
		if( lB == null ){
			return text( 400, "nicht ausgeliehen: " + pKatalogNr );
		}
		Map<String, byte[]> lBuch = daisyBuch( (RenvotorWerkDaisyXML) werk( 1, pKatalogNr ) );
		if( pEinzeln ){
			byte[] lDatei = lBuch.get( pName );
			if( lDatei == null ){
				return text( 404, "keine Datei " + pName );
			}
			Antwort lA = multipart( pName, pName.endsWith( ".mp3" ) ? "audio/mpeg" : pName.endsWith( ".smil" ) ? "application/smil" : "text/html", lDatei );
			lA.bytesJeSekunde = 500000;
			return lA;
		}
		ByteArrayOutputStream lBos = new ByteArrayOutputStream();
		ZipOutputStream lZip = new ZipOutputStream( lBos );
		for( Map.Entry<String, byte[]> lE : lBuch.entrySet() ){
			lZip.putNextEntry( new ZipEntry( lE.getKey() ) );
			lZip.write( lE.getValue() );
			lZip.closeEntry();
		}
		lZip.close();
		return multipart( pName, "application/zip", lBos.toByteArray() );
	}

	//--- Katalog

	/** katalog/<daisy|braille|film>/name/<max>/<seite>/<all|titel|nachname>/<begriff> */
	private Antwort sucheKatalog( String[] s, Sitzung pS ) {
		int lTyp = s[ 1 ].equals( "daisy" ) ? 1 : s[ 1 ].equals( "braille" ) ? 2 : 3;
		String[] lWorte = dec( s[ 6 ] ).toLowerCase().trim().split( "\\s+" );
		List<RenvotorWerkXML> lTreffer = new ArrayList<RenvotorWerkXML>();
		for( RenvotorWerkXML lW : werke( lTyp ) ){
			boolean lPasst = true;
			for( String lWort : lWorte ){
				lPasst &= suchText( lW, s[ 5 ] ).contains( lWort ) || ( s[ 5 ].equals( "all" ) && lWort.equals( lW.getKatalogNr() + "" ) );
			}
			if( lPasst ) lTreffer.add( lW );
		}
		lTreffer.sort( Comparator.comparing( ( RenvotorWerkXML w ) -> name1( w ) ).thenComparing( w -> w.getSortierTitel() ) );
		RenvotorResultXML lR = neuesErgebnis( lTyp );
		List<RenvotorWerkXML> lSeite = seite( lR, lTreffer, Integer.parseInt( s[ 3 ] ), Integer.parseInt( s[ 4 ] ) );
		// Merkmale des angemeldeten Nutzers nur fuer diese Antwort setzen
		for( RenvotorWerkXML lW : lSeite ){
			if( pS != null ){
				for( RenvotorBestellungXML lB : pS.nutzer.bestellungen ){
					if( lB.getTypWerkNr() == lTyp && lB.getKatalogNr() == lW.getKatalogNr() ){
						lW.setBestellt( lB.getBestStatusNr() != RenvotorBestellungXML.bestStatusAusgeliehen );
						lW.setAusgeliehen( lB.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen );
					}
				}
				for( RenvotorArchivXML lAr : pS.nutzer.archiv ){
					lW.setImArchiv( lW.istImArchiv() || ( lAr.getTypWerkNr() == lTyp && lAr.getKatalogNr() == lW.getKatalogNr() ) );
				}
			}
		}
		fuelleListe( lR, lSeite );
		Antwort lA = xml( lR );
		for( RenvotorWerkXML lW : lSeite ){
			lW.setBestellt( false );
			lW.setAusgeliehen( false );
			lW.setImArchiv( false );
		}
		return lA;
	}

	private static String suchText( RenvotorWerkXML pW, String pFeld ) {
		StringBuilder lSb = new StringBuilder();
		if( !pFeld.equals( "nachname" ) ){
			lSb.append( pW.getTitel() + " " + pW.getSortierTitel() + " " );
		}
		if( !pFeld.equals( "titel" ) ){
			for( int i = 0; pW.getNamenFunktion() != null && i < pW.getNamenFunktion().length; i++ ) lSb.append( pW.getNamenFunktion()[ i ].getName() + " " );
		}
		if( pFeld.equals( "all" ) ){
			lSb.append( pW.getAnnotation() + " " + pW.getSystematikName() );
		}
		return lSb.toString().toLowerCase();
	}

	/** nachtrag/<typ>/<von>/<bis>/<max>/<seite>: Werke, deren ausleihbarSeit im Zeitraum liegt */
	private Antwort sucheNachtrag( String[] s ) {
		int lTyp = Integer.parseInt( s[ 1 ] );
		LocalDate lVon = datum( dec( s[ 2 ] ) ), lBis = datum( dec( s[ 3 ] ) );
		List<RenvotorWerkXML> lNeu = new ArrayList<RenvotorWerkXML>();
		for( RenvotorWerkXML lW : werke( lTyp ) ){
			LocalDate lSeit = datum( lW.getAusleihbarSeit() );
			if( !lSeit.isBefore( lVon ) && !lSeit.isAfter( lBis ) ) lNeu.add( lW );
		}
		RenvotorResultXML lR = neuesErgebnis( lTyp );
		fuelleListe( lR, seite( lR, lNeu, Integer.parseInt( s[ 4 ] ), Integer.parseInt( s[ 5 ] ) ) );
		return xml( lR );
	}

	/** familie/<typ>/<famNr>/<max>/<seite>: Familien ab famNr */
	private Antwort sucheFamilie( String[] s ) {
		List<RenvotorFamilieXML> lAb = new ArrayList<RenvotorFamilieXML>();
		RenvotorKatalogXML lK = kataloge.get( Integer.parseInt( s[ 1 ] ) );
		for( int i = 0; lK != null && i < lK.getFamilie().size(); i++ ){
			if( lK.getFamilie().get( i ).getFamNr() >= Long.parseLong( s[ 2 ] ) ) lAb.add( lK.getFamilie().get( i ) );
		}
		lAb.sort( Comparator.comparingLong( RenvotorFamilieXML::getFamNr ) );
		RenvotorResultFamilieXML lR = new RenvotorResultFamilieXML();
		lR.getTrefferliste().addAll( seite( lR, lAb, Integer.parseInt( s[ 3 ] ), Integer.parseInt( s[ 4 ] ) ) );
		return xml( lR );
	}

	/** Der Katalog als Zip, wie er zum Nachtragdatum stand: ohne spaeter ausleihbare Werke und deren neue Familien */
	private static byte[] katalogZip( RenvotorKatalogXML pK, String pKurzID ) throws Exception {
		RenvotorKatalogXML lK = new RenvotorKatalogXML();
		lK.setKatalogTitel( pK.getKatalogTitel() );
		lK.setKatalogDatum( pK.getKatalogDatum() );
		lK.setNachtragDatum( pK.getNachtragDatum() );
		lK.setTypWerkNr( pK.getTypWerkNr() );
		LocalDate lStand = datum( pK.getNachtragDatum() );
		List<List<? extends RenvotorWerkXML>> lListen = List.of( pK.getWerkDaisy(), pK.getWerkBraille(), pK.getWerkFilm() );
		List<List> lZiele = List.of( lK.getWerkDaisy(), lK.getWerkBraille(), lK.getWerkFilm() );
		List<Long> lFamilien = new ArrayList<Long>();
		for( int i = 0; i < 3; i++ ){
			for( RenvotorWerkXML lW : lListen.get( i ) ){
				if( !datum( lW.getAusleihbarSeit() ).isAfter( lStand ) ){
					lZiele.get( i ).add( lW );
					lFamilien.add( lW.getFamNr() );
				}
			}
		}
		for( RenvotorFamilieXML lF : pK.getFamilie() ){
			if( lFamilien.contains( lF.getFamNr() ) ) lK.getFamilie().add( lF );
		}
		ByteArrayOutputStream lBos = new ByteArrayOutputStream();
		ZipOutputStream lZip = new ZipOutputStream( lBos );
		lZip.putNextEntry( new ZipEntry( "renvotor_" + pKurzID + "/" ) );
		lZip.closeEntry();
		lZip.putNextEntry( new ZipEntry( "renvotor_" + pKurzID + "/katalog_" + pKurzID + ".xml" ) );
		lZip.write( marshal( lK ) );
		lZip.closeEntry();
		lZip.close();
		return lBos.toByteArray();
	}

	private List<? extends RenvotorWerkXML> werke( int pTyp ) {
		RenvotorKatalogXML lK = kataloge.get( pTyp );
		if( lK == null ){
			return new ArrayList<RenvotorWerkXML>();
		}
		return pTyp == 1 ? lK.getWerkDaisy() : pTyp == 2 ? lK.getWerkBraille() : lK.getWerkFilm();
	}

	private RenvotorWerkXML werk( int pTyp, long pKatalogNr ) {
		for( RenvotorWerkXML lW : werke( pTyp ) ){
			if( lW.getKatalogNr() == pKatalogNr ) return lW;
		}
		return null;
	}

	private static String name1( RenvotorWerkXML pW ) {
		return pW.getNamenFunktion() == null || pW.getNamenFunktion().length == 0 ? "" : pW.getNamenFunktion()[ 0 ].getName();
	}

	private static RenvotorResultXML neuesErgebnis( int pTyp ) {
		return pTyp == 1 ? new RenvotorResultDaisyXML() : pTyp == 2 ? new RenvotorResultBrailleXML() : new RenvotorResultFilmXML();
	}

	private static void fuelleListe( RenvotorResultXML pR, List<RenvotorWerkXML> pWerke ) {
		for( RenvotorWerkXML lW : pWerke ){
			if( pR instanceof RenvotorResultDaisyXML ) ( (RenvotorResultDaisyXML) pR ).getTrefferliste().add( (RenvotorWerkDaisyXML) lW );
			if( pR instanceof RenvotorResultBrailleXML ) ( (RenvotorResultBrailleXML) pR ).getTrefferliste().add( (RenvotorWerkBrailleXML) lW );
			if( pR instanceof RenvotorResultFilmXML ) ( (RenvotorResultFilmXML) pR ).getTrefferliste().add( (RenvotorWerkFilmXML) lW );
		}
	}

	/** Setzt die Seitenangaben und gibt die Eintraege der Seite zurueck (pMax 0: alle) */
	private static <T> List<T> seite( RenvotorResultXML pR, List<? extends T> pAlle, int pMax, int pSeiteNr ) {
		seite( pR, pAlle.size(), pMax, pSeiteNr );
		int lMax = pMax > 0 ? pMax : Math.max( 1, pAlle.size() );
		int lVon = Math.min( pAlle.size(), Math.max( 0, ( pSeiteNr - 1 ) * lMax ) );
		return new ArrayList<T>( pAlle.subList( lVon, Math.min( pAlle.size(), lVon + lMax ) ) );
	}

	private static void seite( RenvotorResultXML pR, int pAnz, int pMax, int pSeiteNr ) {
		pR.setAnzTreffer( pAnz );
		pR.setAnzSeiten( pAnz == 0 ? 0 : pMax > 0 ? ( pAnz + pMax - 1 ) / pMax : 1 );
		pR.setAktSeiteNr( pSeiteNr );
	}

	//--- Bestellungen und Archiv

	private RenvotorBestellungXML neueBestellung( int pTyp, int pProfLiNr, RenvotorWerkXML pW, int pPrio, String pDatum ) {
		RenvotorBestellungXML lB = new RenvotorBestellungXML();
		lB.setBestNr( naechsteBestNr++ );
		lB.setTypWerkNr( pTyp );
		lB.setProfLiNr( pProfLiNr );
		lB.setKatalogNr( pW.getKatalogNr() );
		lB.setBestDatum( pDatum );
		lB.setBestPrioNr( pPrio );
		lB.setName1( name1( pW ) );
		lB.setName1Funktion( pW.getNamenFunktion()[ 0 ].getFunktion() );
		lB.setTitel( pW.getTitel() );
		lB.setFamNr( pW.getFamNr() );
		lB.setFamFolgeNr( pW.getFamFolgeNr() );
		if( pW instanceof RenvotorWerkDaisyXML ) lB.setSpielzeit( ( (RenvotorWerkDaisyXML) pW ).getSpielzeit() );
		if( pW instanceof RenvotorWerkFilmXML ) lB.setSpielzeit( ( (RenvotorWerkFilmXML) pW ).getSpielzeit() );
		if( pW instanceof RenvotorWerkBrailleXML ) lB.setAnzBaende( ( (RenvotorWerkBrailleXML) pW ).getAnzBaende() );
		return lB;
	}

	private static void setzeStatus( RenvotorBestellungXML pB, int pStatusNr, String pAusleihDatum ) {
		pB.setBestStatusNr( pStatusNr );
		pB.setBestStatus( pStatusNr == RenvotorBestellungXML.bestStatusAusgeliehen ? "ausgeliehen"
			: pStatusNr == RenvotorBestellungXML.bestStatusWartet ? "wartet" : "bestellt" );
		pB.setAusleihDatum( pAusleihDatum );
	}

	private static RenvotorBestellungXML findeBestellung( Nutzer pN, int pTyp, int pProfLiNr, long pKatalogNr ) {
		for( RenvotorBestellungXML lB : pN.bestellungen ){
			if( lB.getTypWerkNr() == pTyp && lB.getProfLiNr() == pProfLiNr && lB.getKatalogNr() == pKatalogNr ) return lB;
		}
		return null;
	}

	private static RenvotorArchivXML archivEintrag( RenvotorWerkXML pW, String pAusleihe, String pRueckgabe ) {
		RenvotorArchivXML lA = new RenvotorArchivXML();
		lA.setTypWerkNr( pW.getTypWerkNr() );
		lA.setKatalogNr( pW.getKatalogNr() );
		lA.setName1( name1( pW ) );
		lA.setTitel( pW.getTitel() );
		lA.setAusleihDatum( pAusleihe );
		lA.setRueckgabeDatum( pRueckgabe );
		return lA;
	}

	//--- Dateien: Daisy-Buch, MP3, Update-Jar

	/** ncc.html, je Kapitel eine SMIL- und eine MP3-Datei; einmal je Werk erzeugt */
	private Map<String, byte[]> daisyBuch( RenvotorWerkDaisyXML pW ) {
		Map<String, byte[]> lBuch = daisyBuecher.get( pW.getKatalogNr() );
		if( lBuch != null ){
			return lBuch;
		}
		lBuch = new LinkedHashMap<String, byte[]>();
		int lKapitel = 3, lSek = 150;
		StringBuilder lNcc = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n"
			+ "<title>" + pW.getTitel() + "</title>\n<meta name=\"dc:title\" content=\"" + pW.getTitel() + "\"/>\n"
			+ "<meta name=\"dc:creator\" content=\"" + name1( pW ) + "\"/>\n<meta name=\"dc:identifier\" content=\"dzb-" + pW.getKatalogNr() + "\"/>\n"
			+ "<meta name=\"dc:format\" content=\"Daisy 2.02\"/>\n<meta name=\"ncc:narrator\" content=\"" + pW.getSprecher() + "\"/>\n"
			+ "<meta name=\"ncc:files\" content=\"" + ( 1 + 2 * lKapitel ) + "\"/>\n<meta name=\"ncc:tocItems\" content=\"" + lKapitel + "\"/>\n</head>\n<body>\n" );
		Map<String, byte[]> lDateien = new LinkedHashMap<String, byte[]>();
		for( int i = 1; i <= lKapitel; i++ ){
			String lName = String.format( "kapitel_%02d", i );
			lNcc.append( "<h1 id=\"h" + i + "\"><a href=\"" + lName + ".smil#t" + i + "\">" + ( i == 1 ? pW.getTitel() : "Kapitel " + i ) + "</a></h1>\n" );
			lDateien.put( lName + ".smil", ( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<smil>\n<head><meta name=\"dc:format\" content=\"Daisy 2.02\"/></head>\n"
				+ "<body><seq dur=\"" + lSek + "s\"><par endsync=\"last\"><text src=\"ncc.html#h" + i + "\" id=\"t" + i + "\"/>"
				+ "<audio src=\"" + lName + ".mp3\" clip-begin=\"npt=0s\" clip-end=\"npt=" + lSek + "s\"/></par></seq></body>\n</smil>\n" ).getBytes( StandardCharsets.UTF_8 ) );
			lDateien.put( lName + ".mp3", mp3( lSek ) );
		}
		lNcc.append( "</body>\n</html>\n" );
		lBuch.put( "ncc.html", lNcc.toString().getBytes( StandardCharsets.UTF_8 ) );
		lBuch.putAll( lDateien );
		daisyBuecher.put( pW.getKatalogNr(), lBuch );
		return lBuch;
	}

	/** Stille als MP3: MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono; 144 Bytes je Rahmen von 36 ms */
	private static byte[] mp3( int pSekunden ) {
		int lRahmen = pSekunden * 1000 / 36;
		byte[] lMp3 = new byte[ lRahmen * 144 ];
		for( int i = 0; i < lRahmen; i++ ){
			lMp3[ i * 144 ] = (byte) 0xFF;
			lMp3[ i * 144 + 1 ] = (byte) 0xFB;
			lMp3[ i * 144 + 2 ] = (byte) 0x18;
			lMp3[ i * 144 + 3 ] = (byte) 0xC4;
		}
		return lMp3;
	}

	private byte[] updateJar() throws Exception {
		Manifest lM = new Manifest();
		lM.getMainAttributes().put( Attributes.Name.MANIFEST_VERSION, "1.0" );
		lM.getMainAttributes().put( Attributes.Name.IMPLEMENTATION_TITLE, "RenvoTor" );
		lM.getMainAttributes().put( Attributes.Name.IMPLEMENTATION_VERSION, version() );
		ByteArrayOutputStream lBos = new ByteArrayOutputStream();
		JarOutputStream lJar = new JarOutputStream( lBos, lM );
		lJar.putNextEntry( new JarEntry( "renvotor/version.txt" ) );
		lJar.write( version().getBytes( StandardCharsets.UTF_8 ) );
		lJar.closeEntry();
		lJar.close();
		return lBos.toByteArray();
	}

	/** Version aus version.txt, bei jeder Anfrage neu gelesen */
	private String version() throws Exception {
		return new String( Files.readAllBytes( new File( datenDir, "version.txt" ).toPath() ), StandardCharsets.UTF_8 ).trim();
	}

	//--- Antworten

	private static Antwort text( int pStatus, String pText ) {
		Antwort lA = new Antwort();
		lA.status = pStatus;
		lA.inhalt = pText.getBytes( StandardCharsets.UTF_8 );
		return lA;
	}

	private static Antwort xml( Object pXml ) {
		Antwort lA = new Antwort();
		lA.typ = "application/xml; charset=UTF-8";
		lA.inhalt = marshal( pXml );
		return lA;
	}

	/** multipart/form-data mit den Feldern fileName, laenge und file */
	private static Antwort multipart( String pName, String pTyp, byte[] pDatei ) throws Exception {
		String lGrenze = "Grenze_" + UUID.randomUUID();
		ByteArrayOutputStream lBos = new ByteArrayOutputStream();
		String lKopf = "--" + lGrenze + "\r\nContent-Disposition: form-data; name=\"fileName\"\r\nContent-Type: text/plain\r\n\r\n" + pName + "\r\n"
			+ "--" + lGrenze + "\r\nContent-Disposition: form-data; name=\"laenge\"\r\nContent-Type: text/plain\r\n\r\n" + pDatei.length + "\r\n"
			+ "--" + lGrenze + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + pName + "\"\r\nContent-Type: " + pTyp + "\r\n\r\n";
		lBos.write( lKopf.getBytes( StandardCharsets.UTF_8 ) );
		lBos.write( pDatei );
		lBos.write( ( "\r\n--" + lGrenze + "--\r\n" ).getBytes( StandardCharsets.UTF_8 ) );
		Antwort lA = new Antwort();
		lA.typ = "multipart/form-data; boundary=" + lGrenze;
		lA.inhalt = lBos.toByteArray();
		return lA;
	}

	private static byte[] marshal( Object pXml ) {
		try{
			Marshaller lM = jaxb( pXml.getClass() ).createMarshaller();
			lM.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
			ByteArrayOutputStream lBos = new ByteArrayOutputStream();
			lM.marshal( pXml, lBos );
			return lBos.toByteArray();
		}
		catch( Exception e ){
			throw new RuntimeException( e );
		}
	}

	private static JAXBContext jaxb( Class pKlasse ) throws Exception {
		JAXBContext lC = jaxbContexte.get( pKlasse );
		if( lC == null ){
			lC = JAXBContext.newInstance( pKlasse );
			jaxbContexte.put( pKlasse, lC );
		}
		return lC;
	}

	//--- Datum

	/** tt.mm.jjjj oder ein Jahr (dann der 01.01.) */
	private static LocalDate datum( String pDatum ) {
		if( pDatum.length() == 4 ){
			return LocalDate.of( Integer.parseInt( pDatum ), 1, 1 );
		}
		return LocalDate.parse( pDatum, DateTimeFormatter.ofPattern( "d.M.yyyy" ) );
	}

	private static String heute() {
		return LocalDate.now().format( dfDatum );
	}
}
