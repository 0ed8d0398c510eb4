/*
 * Wraps a Jersey HTTP client around a fixed server base URL and turns each server operation into a
 * GET request whose path segments carry the parameters. The XML responses become typed result
 * objects. Requests go through callRest, which sends the two session cookies and then replaces
 * them with the ones in the response, so every call depends on the cookies left by the call before
 * it. A login call has to run first, because it sends no cookies and stores the first pair.
 * Catalogue paging also shares state: sucheKatalog remembers the search path that sucheBlaettern
 * reuses for later pages.
 */
package renvotor;

import renvotor.interfaces.RenvotorFehlerXML;
import renvotor.interfaces.RenvotorResultArchivXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorResultBrailleXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorResultFamilieXML;
import renvotor.interfaces.RenvotorResultFilmXML;
import renvotor.interfaces.RenvotorResultProfilDownloadXML;
import renvotor.interfaces.RenvotorResultXML;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.UriBuilder;

public class RenvotorRestClient 
{
    /**
     * One Jersey client per instance; the constructor creates it and destroy releases it, after
     * which no request method can be used.
     */
    private Client client;
    /**
     * Root resource built from the URL given to the constructor; every request adds the path
     * segment "renvotor" and then the operation's own resource string below it.
     */
    private WebResource service;
    private String  path           = "renvotor";
    /**
     * The catalogue path before the page number (type and page size 20), set by sucheKatalog.
     * Until a search has run it stays null, and sucheBlaettern would then build its path from the
     * text "null".
     */
    private String lastResource1 = null; 
    /**
     * The catalogue path after the page number (search field and encoded term, with a trailing
     * slash), kept together with lastResource1 so later pages repeat exactly the last search.
     */
    private String lastResource2 = null; 
   
    /**
     * Cookie names that extractCookies looks for in each response; cookies with other names are
     * logged and ignored.
     */
    private static final String NUTZER_COOKIE_NAME  = "nutzer";
    private static final String TOKEN_COOKIE_NAME   = "token";
    /**
     * Session cookies from the most recent response that set them. Each callRest sends them and
     * then replaces them, and several error paths set both to null.
     */
    private NewCookie nutzerCookie;
    private NewCookie tokenCookie;
       
    /**
     * HTTP status codes the methods compare against. Only 200 counts as success. Which 4xx codes
     * are reported to the caller instead of being treated as errors differs per method.
     */
    public static final int statusOK = 200;
    public static final int status400 = 400;
    public static final int status408 = 408;
    public static final int status500 = 500;
	
    // Verbindung aufbauen
	public RenvotorRestClient(String pUrl) throws Exception
	{
        // Only a read timeout is set here, so building the client does not contact the server; the
        // first network traffic happens in the first request.
        Bst.cTx.log(5, "restUrl: " + pUrl);
        ClientConfig lConfig = new DefaultClientConfig();
        client = Client.create(lConfig);
        
        // setzt Timeout auf 120 Sek.
        int lTimeOut = 120000; 	
        // The value is in milliseconds, so 120000 ms is 120 seconds that a request may wait for
        // response data before Jersey reports a failure.
        client.setReadTimeout(lTimeOut);
        
        service = client.resource( UriBuilder.fromUri(pUrl).build());
        Bst.cTx.log(5, "REST connect: " + pUrl);
	}
	
	public void destroy()  throws Exception
	{
	    client.destroy();
	}
	

	
    // Neue Suche -------------------------------------------------------
	public RenvotorResultXML sucheKatalog(String pSucheNach, SuchContext pSC) throws Exception
	{
	    // Stays null when the type number in pSC is not 1, 2 or 3; in that case no request is sent
	    // and the caller receives null.
	    RenvotorResultXML lResult = null;

	    String lSuchString = pSC.getSuchbegriffNr();
	    
	    // The type number decides both the catalogue segment (daisy, braille, film) and the class
	    // the XML body is read into. A later sucheBlaettern must see the same type in pSC or it
	    // parses the page as the wrong class.
	    switch (pSC.getTypWerkNr())
	    {
	      case 1  :
	              lastResource1 = "katalog/daisy/name/20/";
	                // The search term is URL-encoded so that a slash or space cannot break up the
	                // path. With field "titel" and term "Max Frisch" this part becomes
	                // "titel/Max+Frisch/".
	                lastResource2 = pSucheNach + "/" + encode(lSuchString) + "/";
	                // The first page is always 1, giving
	                // "katalog/daisy/name/20/1/titel/Max+Frisch/" for type 1. The status is not
	                // checked before the body is parsed.
	                String lResource = lastResource1 + "1/" + lastResource2;
	         ClientResponse lResponse = callRest(lResource);
	            lResult = lResponse.getEntity(RenvotorResultDaisyXML.class);
	            break;
	            
	      case 2 :
                  lastResource1 = "katalog/braille/name/20/";
                  lastResource2 = pSucheNach + "/" + encode(lSuchString) + "/";
                  lResource = lastResource1 + "1/" + lastResource2;
             lResponse = callRest(lResource);
                lResult = lResponse.getEntity(RenvotorResultBrailleXML.class);
	            break;
	            
	      case 3    :
                  lastResource1 = "katalog/film/name/20/";
                  lastResource2 = pSucheNach + "/" + encode(lSuchString) + "/";
                  lResource = lastResource1 + "1/" + lastResource2;
                  lResponse = callRest(lResource);
                  lResult = lResponse.getEntity(RenvotorResultFilmXML.class);
	            break;
	            
	    }
	    
	    return lResult;
	}
	
	   // sucheBlaettern  -------------------------------------------------------
    public RenvotorResultXML sucheBlaettern(SuchContext pSC) throws Exception
    {
        RenvotorResultXML lResult = null;
        // The current page number from pSC goes between the two stored halves. After the search
        // above, page 3 gives "katalog/daisy/name/20/3/titel/Max+Frisch/". Only the most recent
        // sucheKatalog is remembered.
        String lResource = lastResource1 + pSC.result.getAktSeiteNr() + "/" + lastResource2;
        
        ClientResponse lResponse;
        // Same type dispatch as sucheKatalog, but the path was built before the switch, so nothing
        // here depends on the type except the class used for parsing.
        switch (pSC.getTypWerkNr())
        {
          case 1  :
                lResponse = callRest(lResource);
                lResult = lResponse.getEntity(RenvotorResultDaisyXML.class);
                break;
                
          case 2 :
              lResponse = callRest(lResource);
              lResult = lResponse.getEntity(RenvotorResultBrailleXML.class);
              break;
              
          case 3    :
                 lResponse = callRest(lResource);
                 lResult = lResponse.getEntity(RenvotorResultFilmXML.class);
                 break;
                
        }
        
        return lResult;
    }
	   
	
    public RenvotorResultXML sucheNachtrag(SuchContext pSC, int pSeiteNr) throws Exception
    {
        RenvotorResultXML lResult = null;
        // The page size is fixed at 300 and the dates go through Bst.getDatumStr without
        // URL-encoding. For example, type 2 and page 1 give "nachtrag/2/<von>/<bis>/300/1/".
        String lResource = "nachtrag/" + pSC.getTypWerkNr() + "/" +
                        Bst.getDatumStr(pSC.getNachtragDatumVon()) + "/" + 
                        Bst.getDatumStr(pSC.getNachtragDatumBis()) + "/" + 
                        "300/" + pSeiteNr + "/";
        ClientResponse lResponse = callRest(lResource);
        int lStatus = lResponse.getStatus();
        // A non-200 status raises RenvotorException before parsing. A type outside 1 to 3 still sends
        // the request but returns null.
        if (lStatus != statusOK)
        {
            throw new RenvotorException("nachtrag: " + lStatus);
        }
        switch (pSC.getTypWerkNr())
        {
          case 1  :
                lResult = lResponse.getEntity(RenvotorResultDaisyXML.class);
                break;
                
          case 2 :
              lResult = lResponse.getEntity(RenvotorResultBrailleXML.class);
              
              break;
              
          case 3    :
                 lResult = lResponse.getEntity(RenvotorResultFilmXML.class);
                 break;
                
        }
        return lResult;
    }
   
    public RenvotorResultXML sucheFamilie(SuchContext pSC, int pSeiteNr) throws Exception
    {
        RenvotorResultXML lResult = null;
        // Fixed page size 100. The family number and page come straight from the arguments, for
        // example "familie/1/<famNr>/100/2/".
        String lResource = "familie/" + pSC.getTypWerkNr() + "/" + pSC.getFamNr() + "/100/" + pSeiteNr + "/";
        ClientResponse lResponse = callRest(lResource);
        int lStatus = lResponse.getStatus();
        if (lStatus != statusOK)
        {
            throw new RenvotorException("nachtrag: " + lStatus);
        }
        // Always read as a family result, whatever the type number is.
        lResult = lResponse.getEntity(RenvotorResultFamilieXML.class);
        return lResult;
    }
    
	
	
	// login ---------------------------------------------------------------------
	public boolean login(int pNutzNr, 
	                     String pVorname, 
	                     String pNachname, 
	                     String pGeburtsdatum) throws Exception
	{
	    // Stays null unless the body was parsed, so the log line in the catch shows "null" for
	    // failures that happen before parsing.
	    RenvotorResultProfilDownloadXML lResult = null;
		try
		{
		    String lClient = null;
		    // The client segment tells the server which kind of desktop client is calling; the
		    // same choice appears in infoLog and getDaisyProbe.
		    if (Bst.cTx.istMac())
	            lClient = "pcMac";  
	        else
	            lClient = "pcDownload";
		    
			// The names are URL-encoded, while the user number and birth date are inserted as
			// given. For example, user 4711 on a non-Mac machine gives
			// "login_online/pcDownload/4711/<Vorname>/<Nachname>/<Datum>/".
			String lResource = "login_online/" +
			                                 lClient + "/" +
					                         pNutzNr + "/" +
					                         encode(pVorname) + "/" +
					                         encode(pNachname) + "/" +
					                         pGeburtsdatum + "/";

				// beim ersten Login werden noch keine Cookies mitgeschickt
				ClientResponse lResponse = 
				service.path(path)
				       .path(lResource)
					   .accept("application/xml")
					   .get(ClientResponse.class);
				// On a non-200 status the method returns false before extractCookies runs, so
				// cookies from an earlier session are left untouched.
				int lStatus = lResponse.getStatus();
				if (lStatus != statusOK)
				{
			        Bst.log(3, "Status: " + lStatus);
			        return false;
			    }
		        
		        // Cookies verarbeiten
		        extractCookies(lResponse);              
		        
			    // Parsing happens only after the cookies are stored. If parsing fails, the new
			    // cookies stay in place even though the method returns false.
			    lResult = lResponse.getEntity(RenvotorResultProfilDownloadXML.class);
		       
		        
			    String lMitDownloadStr = "";
			    if (lResult.istMitDownload())
			        lMitDownloadStr = " - mit Download";
			    Bst.cTx.setMitDownload(lResult.istMitDownload());
		        Bst.log(5, "Profile: " + lResult.getAnzTreffer() + lMitDownloadStr);
		        // The profile result is passed on whole; its SQLException is the only failure
		        // handled by Bst.abbruch, while every other exception leads to a connection test
		        // and false.
		        Bst.cTx.leseProfilArchiv(lResult);
		        
		        return true;
		  }
			catch (SQLException esql) 
			{
				Bst.abbruch("", esql);
			    return false;
	      }
		  catch (Exception e) 
		  {
			Bst.log(3, "res: " + lResult);
			Bst.cTx.testRestVerbindung();
			return false;
		  }
	}
	
	// loginMail ---------------------------------------------------------------------
    public boolean loginMail(String pMail, 
                        String pPasswort) throws Exception
    {
        // Passwort als SHA-256-Hash
        String lPasswortSha = sha256(pPasswort);
	    
        // Login by e-mail sends the hex SHA-256 of the password rather than the password itself.
        // Its 64 characters are only 0-9 and a-f, so encode leaves them unchanged.
        RenvotorResultProfilDownloadXML lResult = null;
        try
        {
            // The client segment is always pcDownload here, even on Mac, unlike login.
            String lResource = "login_online/pcDownload/" +
                                                 encode(pMail) + "/" +
                                                 encode(lPasswortSha) + "/";

                // beim ersten Login werden noch keine Cookies mitgeschickt
                ClientResponse lResponse = 
                service.path(path)
                       .path(lResource)
                       .accept("application/xml")
                       .get(ClientResponse.class);
                // As in login, a rejected login returns false before any cookies are changed.
                int lStatus = lResponse.getStatus();
                if (lStatus != statusOK)
                {
                    Bst.log(3, "Status: " + lStatus);
                    return false;
                }
                
                // Cookies verarbeiten
                extractCookies(lResponse);              
                
                lResult = lResponse.getEntity(RenvotorResultProfilDownloadXML.class);
               
                
                String lMitDownloadStr = "";
                if (lResult.istMitDownload())
                    lMitDownloadStr = " - mit Download";
                Bst.cTx.setMitDownload(lResult.istMitDownload());
                // This login does not carry a user number, so it is taken from the server's
                // profile and stored through Bst.cTx before the profile archive is read.
                int lNutzerNr = lResult.getNutzerNr();
                Bst.log(3, "N-Nr: " + lNutzerNr + " MitDownload: " + lResult.istMitDownload());
                Bst.cTx.setNutzerNr(lNutzerNr);
                Bst.log(5, "Profile: " + lResult.getAnzTreffer() + lMitDownloadStr);
                Bst.cTx.leseProfilArchiv(lResult);
                
                return true;
      }
        catch (SQLException esql) 
        {
            Bst.abbruch("", esql);
            return false;
      }
      catch (Exception e) 
      {
        Bst.log(3, "res: " + lResult);
        Bst.cTx.testRestVerbindung();
        return false;
      }
    }
    
    
// leseProfil ------------------------------------------------------------------------
    public int leseProfil() throws Exception
    {
        // Starts at 0, so a failure before any response arrives is reported as 0. A 200 whose body
        // fails to parse or to be stored is reported as 0 from the catch.
        int lStatus = 0;
        RenvotorResultProfilDownloadXML lResult = null;
        try
        {
            // Sent through callRest, so it needs valid cookies from an earlier login.
            String lResource = "profil_pc_download/";
            ClientResponse lResponse = callRest(lResource);
            lStatus = lResponse.getStatus();
            if (lStatus != statusOK)
            {
                Bst.log(3, "Status: " + lStatus);
                // Non-200 codes are handed back unchanged; only the caller can tell a rejected
                // session from a server error.
                return lStatus;
            }
            lResult = lResponse.getEntity(RenvotorResultProfilDownloadXML.class);
           
            
            String lMitDownloadStr = "";
            if (lResult.istMitDownload())
                lMitDownloadStr = " - mit Download";
                Bst.cTx.setMitDownload(lResult.istMitDownload());
            Bst.log(5, "Profile: " + lResult.getAnzTreffer() + lMitDownloadStr);
            Bst.cTx.leseProfilArchiv(lResult);
            return statusOK;
      }
        catch (SQLException esql) 
        {
            Bst.abbruch("", esql);
            return lStatus;
      }
      catch (Exception e) 
      {
        Bst.log(3, "res: " + lResult);
        // Any other failure is logged and returns 0 instead of raising.
        return 0;
      }
    }

    
    
    public RenvotorResultProfilDownloadXML leseProfilListe(int pTypWerkNr) throws Exception
    {
        // Unlike leseProfil this variant does not call leseProfilArchiv; it only updates the
        // download flag and hands the parsed profile back.
        RenvotorResultProfilDownloadXML lResult = null;
        try
        { 
            // enthält das TypWerkNr
            String lResource = "profil_pc_download/" + pTypWerkNr + "/";
            ClientResponse lResponse = callRest(lResource);
            int lStatus = lResponse.getStatus();
            if (lStatus != statusOK)
            {
                throw new RenvotorException("bestListe: " + lStatus);
            }
            
            // The type number is part of the path, so the server returns the profile for one kind
            // of work only, for example "profil_pc_download/1/".
            lResult = lResponse.getEntity(RenvotorResultProfilDownloadXML.class);
              
            
               
            String lMitDownloadStr = "";
            if (lResult.istMitDownload())
                lMitDownloadStr = " - mit Download";
            Bst.cTx.setMitDownload(lResult.istMitDownload());
            Bst.log(5, "Profile: " + lResult.getAnzTreffer() + lMitDownloadStr);
         }
         catch (Exception e) 
         {
            Bst.log(3, "res: " + lResult);
            Bst.abbruch("", e);
         }
         
         // Reached after Bst.abbruch as well; the value is then null unless parsing had already
         // succeeded.
         return lResult;
    }

// Logout  ---------------------------------------------------------------------    
    public boolean logout() throws Exception
    {
        // Holds the server's plain-text reply, which is only logged.
        String lResult = null;
        try
        {
            String lResource = "logout/";

            // callRest has already replaced the cookies with whatever the logout response set,
            // before the status is checked.
            ClientResponse lResponse = callRest(lResource);
            
            int lStatus = lResponse.getStatus();
            // A non-200 logout returns false without clearing the cookies; only an exception
            // clears them.
            if (lStatus != statusOK)
            {
              Bst.log(3, "Status: " + lStatus);
              return false;
            }
           
       lResult = lResponse.getEntity(String.class);                
      Bst.log(3, "res: " + lResult); return true;
        }
      catch (Exception e) 
      {
        // Cookie ungültig machen
        nutzerCookie = null;
        // Clearing both cookies means the next callRest sends none, so a new login is needed.
        tokenCookie = null;
          Bst.log(3, "res: " + lResult);
          Bst.abbruch("", e);
          return false;
      }
    }
	
// register
    public boolean register(String pAnrede,
            String pVorname, 
            String pNachname,  
            String pGeburtsdatum,  
            String pTelefon,
            String pEmail,
            String pAdresszusatz,
            String pStrasse,  
            String pPlz,  
            String pOrt,
            String pLand,
            String pAusleihe,
            String pPunktschrift
         ) throws Exception
    {
                // Registration goes out without cookies, since it happens before any login.
                String lResult = null;
        try
        {
            // Every field except the birth date is URL-encoded, so empty values give empty
            // segments such as "//". Thirteen values are joined in a fixed order that the server
            // expects.
            String lResource = "register/" +
                 encode(pAnrede)   + "/" +
                 encode(pVorname)  + "/" +
                 encode(pNachname) + "/" +
                      pGeburtsdatum + "/"  + 
                      encode(pTelefon) + "/" +
                 encode(pEmail) + "/" +
                 encode(pAdresszusatz) + "/" +  
                      encode(pStrasse) + "/"  + 
                      encode(pPlz)  + "/" + 
                 encode(pOrt)   + "/" + 
                 encode(pLand)  + "/" + 
                 encode(pAusleihe) + "/" + 
                      encode(pPunktschrift) + "/";
            Bst.log(3, lResource);
                // Sent directly rather than through callRest, so no cookies are sent and any
                // cookies in the response are not stored.
                ClientResponse lResponse = 
                service.path(path)
                       .path(lResource)
                       .accept("application/xml")
                       .get(ClientResponse.class);
            
            // On failure the connection is tested; an exception during the request or while
            // reading the body only logs and returns false.
            int lStatus = lResponse.getStatus();
            if (lStatus != statusOK)
            {
                Bst.log(3, "Status: " + lStatus);
          Bst.cTx.testRestVerbindung();
          return false;
                }
           
       lResult = lResponse.getEntity(String.class);                
      Bst.log(3, "res: " + lResult); return true;
        }
      catch (Exception e) 
      {
          Bst.log(3, "res: " + lResult);
          return false;
      }
    }
    
            
// Info ---------------------------------------------------------------------    
    public boolean info() throws Exception
    {
        // The body is read as a plain string and only logged; the method reports whether the
        // exchange worked, not what the server said.
        String lResult = null;
        ClientResponse lResponse = null;
        try
        {
             // The application version is sent as a path segment prefixed with "V", for example
             // "info_pc/V<version>/".
             String lResource = "info_pc/V"+Bst.appliVersion+"/";
             lResponse = callRest(lResource);
           
           // No status check: any response whose body can be read as text counts as success.
           lResult = lResponse.getEntity(String.class);                
          Bst.log(5, "res: " + lResult); return true;
        }
        catch ( ClientHandlerException con)
        {
          // Jersey raises ClientHandlerException when the request cannot be carried out, such as a
          // refused connection or a timeout. This is reported as false without touching the
          // cookies.
          return false;          
        }
        catch (Exception e) 
        {
            // Cookie ungültig machen
            nutzerCookie = null;
            tokenCookie = null;
            Bst.log(3, "res: " + lResult);
            Bst.abbruch("", e);
            return false;
        }
    }
    
    
// Log ---------------------------------------------------------------------    
    public boolean infoLog(String pMeldung) throws Exception
    {
        // Sends one message to the server log; the message is URL-encoded into a single path
        // segment.
        String lResult = null;
        ClientResponse lResponse = null;
        try
        {
            String lClient = null;
            if (Bst.cTx.istMac())
                lClient = "pcMac";  
            else
                lClient = "pcDownload";
            
             // For example, on Mac the message "Start ok" becomes "info_log/pcMac/Start+ok/".
             String lResource = "info_log/" + lClient + "/" + encode(pMeldung) + "/";
             lResponse = callRest(lResource);
           
           lResult = lResponse.getEntity(String.class);                
          Bst.log(5, "res: " + lResult); return true;
        }
        catch ( ClientHandlerException con)
        {
          return false;          
        }
       catch (Exception e) 
       {
            // Cookie ungültig machen
            nutzerCookie = null;
            tokenCookie = null;
            Bst.log(3, "res: " + lResult);
            Bst.abbruch("", e);
            return false;
       }
    }
    
    
// get_renvotor_version_pc ---------------------------------------------------------    
    public String getRenvotorVersionPC() throws Exception
    {
        // Returns the server's text reply for the given client version, or null on any failure.
        String lResult = null;
        ClientResponse lResponse = null;
        try
        {
             String lResource = "get_renvotor_version_pc/V"+Bst.appliVersion+"/";
             lResponse = callRest(lResource);
           
           lResult = lResponse.getEntity(String.class);                
          Bst.log(3, "res: " + lResult); 
        }
        catch ( ClientHandlerException con)
        {
          // A failed connection yields null, the same as other errors, but the cookies are kept in
          // this case.
          return null;          
        }
        catch (Exception e) 
        {
            // Cookie ungültig machen
            nutzerCookie = null;
            tokenCookie = null;
            Bst.log(3, "res: " + lResult);
            Bst.abbruch("", e);
            return null;
        }
        return lResult;  
    }
    
    
// leseArchiv   ---------------------------------------------------------------------    
    public RenvotorResultArchivXML leseArchiv(int pTypWerkNr, String pDatumVon, int pMaxAufSeite, int pSeiteNr) throws Exception
    {
        // Stays null on every failure path, because parsing is the last step that can fail inside
        // the try.
        RenvotorResultArchivXML lResult = null;
        try
        {
            String lResource = null;
            // Without a start date the whole archive is paged: type 2, 50 per page, page 1 gives
            // "archiv/2/endDatum/50/1/". With a date the path starts with "archivVon/2/<datum>/".
            // "endDatum" is a fixed segment.
            if (pDatumVon == null)
                 lResource = "archiv/" + pTypWerkNr + "/endDatum/" + pMaxAufSeite + "/" + pSeiteNr + "/";
            else
                 lResource = "archivVon/" + pTypWerkNr + "/" + pDatumVon + "/endDatum/" + pMaxAufSeite + "/" + pSeiteNr + "/";
            ClientResponse lResponse = callRest(lResource);
            int lStatus = lResponse.getStatus();
            if (lStatus != statusOK)
            {
              throw new RenvotorException("Archiv: " + lStatus);
            }
            
            lResult = lResponse.getEntity(RenvotorResultArchivXML.class);
          Bst.log(3, "Archiv: " + lResult.getAnzTreffer());
        }
        catch (Exception e) 
        {
          Bst.log(3, "res: " + lResult);
          Bst.abbruch("", e);
        }
        // Returned after Bst.abbruch as well, so callers must handle null.
        return lResult;
    }
    

    
 // Bestellliste  ---------------------------------------------------------------------    
    public RenvotorResultBestellungXML leseBestellListe(int pTypWerkNr, int pProfLiNr, int pMaxAufSeite, int pSeiteNr) throws Exception
    {
        // Null on any failure; the profile list number and the paging values go into the path
        // unchanged.
        RenvotorResultBestellungXML lResult = null;
        try
        {
          // enthält das TypWerkNr
          String lResource = "bestListe/" + pTypWerkNr + "/" + pProfLiNr + "/" + pMaxAufSeite + "/" + pSeiteNr + "/";
          // For example, type 1, profile list 3, 20 per page, page 2 gives "bestListe/1/3/20/2/".
          ClientResponse lResponse = callRest(lResource);
          int lStatus = lResponse.getStatus();
          if (lStatus != statusOK)
          {
            throw new RenvotorException("bestListe: " + lStatus);
          }
          
          lResult = lResponse.getEntity(RenvotorResultBestellungXML.class);
              
        
          Bst.log(5, "bestListe: " + lResult.getAnzTreffer());
        }
        catch (Exception e) 
        {
          Bst.log(3, "res: " + lResult);
          Bst.abbruch("", e);
        }
        return lResult;
    }

    
 // Buch bestellen  ---------------------------------------------------------------------    
    /*
     * Rückgabe:
     * Wenn erledigt: das Bestellergebnis
     * Bei Status 400 oder 408: der Status als Integer
     * Bei anderem Fehler: der Status als Integer (503, wenn keine Antwort kam)
     */
    
    public Object bestelleWerk(int pTypWerkNr, int pProfLiNr, int pKatalogNr, boolean pMitPrio) throws Exception
    {
        // Starts at 503 so that a failure before any response arrives still yields a status. The
        // return value is either the parsed order result or an Integer status, and callers must
        // check its type.
        int lStatus = HttpURLConnection.HTTP_UNAVAILABLE;
    	RenvotorResultBestellungXML lResult = null;
    	try
    	{
          String lPrio = null;
          if (pMitPrio)
              lPrio = "true";
          else
              lPrio = "false";
          // The priority flag travels as the text "true" or "false", for example
          // "bestWerk/1/3/12345/true/".
          String lResource = "bestWerk/" + pTypWerkNr + "/" + pProfLiNr + "/" + pKatalogNr + "/" + lPrio + "/";
          ClientResponse lResponse = callRest(lResource);
          lStatus = lResponse.getStatus();
          if (lStatus != statusOK)
          {
              // 400 and 408 return right away as Integer. Any other non-200 code is raised inside
              // the try and caught below, so it also comes back as an Integer holding that code.
              if ( lStatus == status400 || lStatus == status408)
                  return Integer.valueOf(lStatus);
              else
                  throw new RenvotorException("bestWerk: " + lStatus);
          }
          
          lResult = lResponse.getEntity(RenvotorResultBestellungXML.class);
          return lResult;
    	}
    	catch (Exception e) 
    	{
    		Bst.log(3, "res: " + lResult);
    		Bst.cTx.testRestVerbindung();
            // After a connection test, the caller receives the last status read, which is 503 when
            // callRest itself failed.
            return Integer.valueOf(lStatus);
    	}
    }
    
    
    public int bestWerkPrio(int pTypWerkNr, int pProfLiNr, int pKatalogNr, boolean pPrio) throws Exception
    {
        // Returns a plain status code: 200 on success, 400 or 408 as sent by the server, another
        // code caught from the raised exception, or 503 when no response arrived.
        int lStatus = HttpURLConnection.HTTP_UNAVAILABLE;
        String lResult = null;
        String lPrioStr = null;
        // The flag is turned into text before the try, so it is not affected by a failing request.
        if (pPrio)
            lPrioStr = "true";
        else
            lPrioStr = "false";
        try
        {
          String lResource = "bestWerkPrio/" + pTypWerkNr + "/" + pProfLiNr + "/" + pKatalogNr + "/" + lPrioStr + "/";
          ClientResponse lResponse = callRest(lResource);
          lStatus = lResponse.getStatus();
          if (lStatus != statusOK)
          {
              if (lStatus == status400 || lStatus == status408)
                  return lStatus;
              else
                  throw new RenvotorException("bestWerkPrio: " + lStatus);
          }
          
         lResult = lResponse.getEntity(String.class);                
         Bst.log(3, "res: " + lResult); 
         // The reply text is only logged; success is reported as the 200 status itself.
         return lStatus;
        }
        catch (Exception e) 
        {
            Bst.log(3, "res: " + lResult);
            Bst.cTx.testRestVerbindung();
            return lStatus;
        }
    }
    
    
  // DelBuch bestellen  ---------------------------------------------------------------------    
    
   public int delBestWerk(int pTypWerkNr, int pProfLiNr, int pKatalogNr) throws Exception
   {
       // Starts at 0 rather than 503, so a failure before any response arrives returns 0.
       int lStatus = 0;
       String lResult = null;
       try
       {
         String lResource = "delBestWerk/" + pTypWerkNr + "/" + pProfLiNr + "/" + pKatalogNr + "/";
         ClientResponse lResponse = callRest(lResource);
         lStatus = lResponse.getStatus();
         if (lStatus != statusOK)
         {
             // Same split as bestWerkPrio: 400 and 408 go back directly, other codes pass through
             // the exception to the catch, which also calls Bst.abbruch.
             if (lStatus == status400 || lStatus == status408)
                 return lStatus;
             else
                 throw new RenvotorException("delBestWerk: " + lStatus);
         }
         
         lResult = lResponse.getEntity(String.class);                
        Bst.log(3, "res: " + lResult); 
        return lStatus;
       }
       catch (Exception e) 
       {
           Bst.log(3, "res: " + lResult);
           Bst.abbruch("", e);
           return lStatus;
       }
   }
   
     
 // Buch anhören  ---------------------------------------------------------------------    
   /* Rückgabe: das Download-Ergebnis; bei Status 4xx die Fehlerbeschreibung
    * des Servers oder, wenn keine da ist, der Status als Integer;
    * bei anderem Fehler null
    */      
   public Object downloadDaisyWerk(int pTypWerkNr, int pProfLiNr, int pKatalogNr) throws Exception
   {
       // 503 is kept here only for the exception path, which returns null rather than the status.
       int lStatus = HttpURLConnection.HTTP_UNAVAILABLE;
       RenvotorResultDownloadXML lResult = null;
       RenvotorFehlerXML lRenvotorFehler    = null;
       try
       {
         String lResource = "downloadDaisyWerk_pc/" + pTypWerkNr + "/" + pProfLiNr + "/" + pKatalogNr + "/";
         ClientResponse lResponse = callRest(lResource);
         lStatus = lResponse.getStatus();
         if (lStatus != statusOK)
         {
             // Any 4xx code is treated as an answer: the server's error description is parsed if
             // present, otherwise an Integer status is returned. A 5xx code is raised and ends in
             // the catch, which returns null.
             if ( lStatus >= status400 && lStatus < status500 ) {
                    lRenvotorFehler = lResponse.getEntity(RenvotorFehlerXML.class);
                 // If the 4xx body cannot be read as RenvotorFehlerXML and getEntity throws, control
                 // goes to the catch and the caller gets null instead.
                 if (lRenvotorFehler != null)
                     return lRenvotorFehler;
                 else
                     return Integer.valueOf(lStatus);
             }
             else
                  throw new RenvotorException("downloadWerk: " + lStatus);
         }
         
         lResult = lResponse.getEntity(RenvotorResultDownloadXML.class);
         return lResult;
       }
         catch (Exception e) 
       {
           Bst.log(3, "res: " + lResult);
           Bst.cTx.testRestVerbindung();
           return null;
       }
   }
   
   
       
 // Bestellung Daisy Online zurückgeben  ---------------------------------------------------------------------    
      public int daisyOnlineWerkZurueck(int pTypWerkNr, int pProfLiNr, int pKatalogNr) throws Exception
      {
          // Returns 200, 400 or 408 as received. Another code is returned from the catch after a
          // connection test, and 503 is returned when no response arrived.
          int lStatus = HttpURLConnection.HTTP_UNAVAILABLE;
          String lResult = null;
          try
          {
            String lResource = "daisyWerkZurueck_pc/" + pTypWerkNr + "/" + pProfLiNr + "/" + pKatalogNr + "/";
            ClientResponse lResponse = callRest(lResource);
            lStatus = lResponse.getStatus();
            // The response body is never read; only the status decides the result.
            lResponse.close();
            if (lStatus == statusOK)
                return lStatus;
            else if (lStatus == status400 || lStatus == status408)
                return lStatus;
            else
                throw new RenvotorException("downloadWerk: " + lStatus);
 
          }
          catch (Exception e) 
          {
              Bst.log(3, "res: " + lResult);
              Bst.cTx.testRestVerbindung();
              return lStatus;
          }
      }
      
  
// Daisy-Probe runterladen  ---------------------------------------------------------------------    
     
      public InputStream getDaisyProbe(int pKatalogNr) throws Exception
      {
          // Returns an open stream of the sample audio, or null when the status is not 200. Any
          // exception is wrapped in a RenvotorException.
          InputStream lResult = null;
          
          try
          { 
              Bst.log(5, "getDaisyProbe start: " + pKatalogNr + " / " + pKatalogNr);
          
          String lClient = null;
          if (Bst.cTx.istMac())
              lClient = "pcMac";  
          else
              lClient = "pcDownload";
          
          // The katalog number appears twice in the log line above but only once in the path, for
          // example "getDaisyProbe/pcDownload/12345/".
          String lResource = "getDaisyProbe/" + lClient + "/" + pKatalogNr + "/";
           // Sent directly rather than through callRest: it takes the cookies from the client in
           // Bst.restClient, sets no Accept header, and does not store cookies from the response,
           // so this client's cookies stay as they were.
           ClientResponse lResponse = 
               service.path(path)
               .path(lResource)
               .cookie( Bst.restClient.getNutzerCookie() )
               .cookie( Bst.restClient.getTokenCookie() )  
               .type("application/mp3")
               .get(ClientResponse.class);
           int lStatus = lResponse.getStatus();
           if (lStatus != statusOK)
           { 
              Bst.log(3, "getDaisyProbe: " + lStatus);
              lResponse.close();
              return null;
           }
           // The caller owns this stream and has to read and close it; the response is not closed
           // here.
           lResult = lResponse.getEntityInputStream();                
              Bst.log(5, "getDaisyProbe stream");
           return lResult;
          }
          catch (Exception e) 
          {
            Bst.log(3, "res: " + lResult);
            throw new RenvotorException("Fehler bei getDaisyProbe", e);
          }
      }
  
       
    
	
// callRest ---------------------------------------------------------------------
	private ClientResponse callRest(String pResource) throws Exception
	{
    // Anfrage mit Resource schicken	
	   ClientResponse lResponse = 
	            service.path(path)
	                    .path(pResource)
	                    .cookie( nutzerCookie )
	                    .cookie( tokenCookie )  
	                    .accept("application/xml")
	            		.get(ClientResponse.class);
	   // A non-200 status is only logged here and the response is still returned; each caller
	   // decides how to treat it.
	   int lStatus = lResponse.getStatus();
	   if (lStatus != statusOK)
	   {
	        Bst.log(3, "Status: " + lStatus);
	   }
	    
	   // Cookies verarbeiten
	   extractCookies(lResponse);              
	    
		// Cookies are replaced before returning, so even an error response can clear or change the
		// session for the next call.
		return lResponse;  
	}
	
// extractCookies  -----------------------------------------------------------------
    private void extractCookies(ClientResponse pResponse) throws Exception 
    {
        
        // Both cookies are reset first, so a response without session cookies leaves the client
        // with none. When a name occurs more than once, the last match wins.
        nutzerCookie = null;
        tokenCookie = null;
        
        List<NewCookie> lCookieListe = pResponse.getCookies();
        for (int i = 0; i < lCookieListe.size(); i++) 
        {
            NewCookie lC = lCookieListe.get(i);
           Bst.log(5, "cName: " + lC.getName()); 
            if ( lC.getName().equals(NUTZER_COOKIE_NAME) )
                nutzerCookie = lC;
            if ( lC.getName().equals(TOKEN_COOKIE_NAME) )
                tokenCookie = lC;
        }
    }

    /**
     * Exposed so that code outside this class, such as getDaisyProbe through Bst.restClient, can
     * attach the current session cookies to its own requests.
     */
    public NewCookie getNutzerCookie() {
        return nutzerCookie;
    }

    public NewCookie getTokenCookie() {
        return tokenCookie;
    }
    
 
    // Hilfsfunktionen ------------------------------------------

    // URL-Parameter-Encoding
    public static String encode(String s) throws Exception
    {
         // Encodes for HTML form data, so a space becomes "+" and "/" becomes "%2F", which keeps
         // each value inside a single path segment.
         return URLEncoder.encode(s,"UTF-8");
    }
    
  // Konvertiere die bytes in einen hexadezimalen string
  private static String convertToHex(byte[] pData)
  {
    // Produces two lowercase hex digits per byte, high half first, so the 32-byte SHA-256 digest
    // becomes 64 characters.
    StringBuffer lBuf = new StringBuffer();
    for (int i = 0; i < pData.length; i++)
    {
      // The byte is widened to int with its sign, and the mask keeps only the upper four bits. For
      // example, 0xA3 (-93) becomes 0xFFFFFFA3, shifted gives 0x0FFFFFFA, and the mask gives 10,
      // which is written as 'a'.
      int lHalfbyte = (pData[i] >>> 4) & 0x0F;
      int lTwo_halfs = 0;
      do
      {
        if ((0 <= lHalfbyte) && (lHalfbyte <= 9))
          lBuf.append((char) ('0' + lHalfbyte));
        else
          lBuf.append((char) ('a' + (lHalfbyte - 10)));
        // The second pass uses the low half, 3 for 0xA3, so that byte becomes "a3". The loop test
        // lets exactly two passes run, because lTwo_halfs goes 0 and then 1.
        lHalfbyte = pData[i] & 0x0F;
      } while (lTwo_halfs++ < 1);
    }
    return lBuf.toString();
  }

  /**
   * Returns the lowercase hex SHA-256 of the text, encoded as ISO-8859-1.
   */
  public static String sha256(String pText) throws NoSuchAlgorithmException,
      UnsupportedEncodingException
  {
    MessageDigest lSha = MessageDigest.getInstance("SHA-256");

    // ISO-8859-1 gives one byte per character, so the text length is also the byte count.
    // Characters outside that charset become '?' before hashing.
    lSha.update(pText.getBytes("iso-8859-1"), 0, pText.length());
    byte lShahash[] = lSha.digest();
    // The 32-byte digest is turned into 64 hex characters.
    return convertToHex(lShahash);
  }
  
	
}
