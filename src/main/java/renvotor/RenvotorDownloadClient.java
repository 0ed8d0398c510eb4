/*
 * Downloads files from a REST service through a Jersey client built once for a base URL in the
 * constructor. Each download method sends a GET below the "renvotor" path with the user and token
 * cookies taken from Bst.restClient. It accepts only status 200 and reads a multipart reply whose
 * "fileName", "laenge" and "file" fields give the server's file name, a length that is only
 * logged, and the content stream. saveFile then writes the stream to disk, optionally under a
 * ".partial" name that is renamed once complete. destroy releases the client when no more
 * downloads follow.
 */
package renvotor;

import renvotor.tools.RenvotorException;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.core.UriBuilder;

public class RenvotorDownloadClient {
	
	/**
	 * Created in the constructor and released by destroy; after destroy no download method can be
	 * used.
	 */
	private Client client;
	/**
	 * Base resource for the constructor's URL; each request appends the path field and then the
	 * method's own resource path.
	 */
	private WebResource service;
	private String  path="renvotor";

	/**
	 * Only an exact 200 counts as success; every other code, including other 2xx codes, ends the
	 * download with a RenvotorException carrying the code.
	 */
	public final static int statusOK=200;
	public final static int status400=400;
	public final static int status408=408;

	/**
	 * Konstruktor
	 */
	public RenvotorDownloadClient(String pUrl) throws Exception {
		super();

		Bst.cTx.log(5, "downloadUrl: "+pUrl);
		ClientConfig lConfig = new DefaultClientConfig();
		this.client = Client.create(lConfig);
		// A stalled transfer therefore fails with an exception that the download methods rewrap as
		// "Fehler bei Download".
		client.setReadTimeout(60000);								  // 60 sek.
		this.service = client.resource(UriBuilder.fromUri(pUrl).build());
		Bst.cTx.log(3, "Download connect: "+pUrl);

	}

	
	public void destroy() throws Exception {
		client.destroy();
	}
	 

	
	/**
	 * Fetches one file, for example katalog 12, best 3, name "a.zip" gives
	 * renvotor/daisy/12/3/a.zip/. The file is stored under the name the server sends in
	 * "fileName", not pDateiname, and the returned File is that final name in pDownloadDir.
	 */
	public File downloadDaisy(int pKatalogNr, int pBestNr, File pDownloadDir, String pDateiname, boolean pMitRename) throws Exception {
		try {
			Bst.log(5,"downloadDaisy start: "+pKatalogNr+" / "+pDateiname);
			String lResource="daisy/"+pKatalogNr+"/"+pBestNr+"/"+pDateiname+"/";
			ClientResponse lResponse = service
					  .path(path)
					  .path(lResource)
					  .cookie(Bst.restClient.getNutzerCookie())
					  .cookie(Bst.restClient.getTokenCookie())
					  .type("multipart/form-data")
					  .get(ClientResponse.class);
			int lStatus=lResponse.getStatus();
			if(lStatus!=statusOK) {
				// The response is closed before throwing so the connection is not left open on a
				// rejected request.
				lResponse.close();
				throw new RenvotorException("downloadDaisy: "+lStatus);
			}
			
			Bst.log(5,"downloadDaisy stream");
			FormDataMultiPart lForm = lResponse.getEntity(FormDataMultiPart.class);

			String lFilename=lForm.getField("fileName").getValueAs(String.class);
			String lFileLength=lForm.getField("laenge").getValueAs(String.class);
			Bst.log(5,"downloadDaisy: "+lFilename+" l="+lFileLength);
			InputStream lStream=lForm.getField("file").getValueAs(InputStream.class);
			FormDataBodyPart lFileBody=lForm.getField("file");
			String lMimeType=lFileBody.getMediaType().toString();
			Bst.log(5,"start save: "+lFilename+" l="+lFileLength+" - "+lMimeType);

			String lFilenameRename=null;
			if(pMitRename) {
				lFilenameRename=lFilename+ ".partial";
			} else {
				lFilenameRename=lFilename;
			}
			// Both the final and the ".partial" name come from the server, so both are checked to
			// stay inside pDownloadDir before anything is written.
			File lFileOut=dateiImVerzeichnis(pDownloadDir,lFilename);
			File lFileOutRename=dateiImVerzeichnis(pDownloadDir,lFilenameRename);
			saveFile(lStream,lFileOutRename);
			lResponse.close();
			// With rename on, the file appears under its final name only after all bytes are
			// written, so an interrupted download leaves just the ".partial" file.
			if(pMitRename && !lFileOutRename.renameTo(lFileOut)) {
				throw new RenvotorException("Umbenennen nicht möglich: "+lFileOutRename);
			}
			Bst.log(5,"downloadDaisy end");
			return lFileOut;
		} catch(Exception e) {
			throw new RenvotorException("Fehler bei Download",e);
		}
	}
	
	/**
	 * Same flow as downloadDaisy, but against the getDaisyZipRange resource and logging at level
	 * 3.
	 */
	public File downloadDaisyZip(int pKatalogNr, int pBestNr, File pDownloadDir, String pDateiname, boolean pMitRename) throws Exception {
		try {
			Bst.log(3,"downloadDaisyZip start: "+pKatalogNr+" / "+pDateiname);
			String lResource="getDaisyZipRange/"+pKatalogNr+"/"+pBestNr+"/"+pDateiname+"/";
			ClientResponse lResponse = service
					  .path(path)
					  .path(lResource)
					  .cookie(Bst.restClient.getNutzerCookie())
					  .cookie(Bst.restClient.getTokenCookie())
					  .type("multipart/form-data")
					  .get(ClientResponse.class);
			int lStatus=lResponse.getStatus();
			if(lStatus!=statusOK) {
				lResponse.close();
				throw new RenvotorException("downloadDaisy: "+lStatus);
			}
			
			Bst.log(3,"downloadDaisy stream");
			FormDataMultiPart lForm = lResponse.getEntity(FormDataMultiPart.class);

			String lFilename=lForm.getField("fileName").getValueAs(String.class);
			String lFileLength=lForm.getField("laenge").getValueAs(String.class);
			Bst.log(3,"downloadDaisy: "+lFilename+" l="+lFileLength);
			InputStream lStream=lForm.getField("file").getValueAs(InputStream.class);
			FormDataBodyPart lFileBody=lForm.getField("file");
			String lMimeType=lFileBody.getMediaType().toString();
			Bst.log(3,"start save: "+lFilename+" l="+lFileLength+" - "+lMimeType);

			String lFilenameRename=null;
			if(pMitRename) {
				lFilenameRename=lFilename+ ".partial";
			} else {
				lFilenameRename=lFilename;
			}
			File lFileOut=dateiImVerzeichnis(pDownloadDir,lFilename);
			File lFileOutRename=dateiImVerzeichnis(pDownloadDir,lFilenameRename);
			saveFile(lStream,lFileOutRename);
			lResponse.close();
			if(pMitRename && !lFileOutRename.renameTo(lFileOut)) {
				throw new RenvotorException("Umbenennen nicht möglich: "+lFileOutRename);
			}
			Bst.log(3,"downloadDaisy end");
			return lFileOut;
		} catch(Exception e) {
			throw new RenvotorException("Fehler bei Download",e);
		}
	}
	

	/**
	 * Fetches the program jar for the current version, for example appliVersion "2.1" gives
	 * renvotor/getUpdate/V2.1/. Unlike the Daisy methods, it saves under the caller's pDateiname
	 * in pJarDir and ignores the server's file name for the path.
	 */
	public File downloadRenvotorJar(File pJarDir,String pDateiname, boolean pMitRename) throws Exception {
		try {
			Bst.log(3,"downloadRenvotorJar start");
			String lResource="getUpdate/V"+Bst.appliVersion+"/";
			ClientResponse lResponse = service
					  .path(path)
					  .path(lResource)
					  .cookie(Bst.restClient.getNutzerCookie())
					  .cookie(Bst.restClient.getTokenCookie())
					  .type("multipart/form-data")
					  .get(ClientResponse.class);
			int lStatus=lResponse.getStatus();
			if(lStatus!=statusOK) {
				lResponse.close();
				throw new RenvotorException("getUpdateJar: "+lStatus);
			}
			
			Bst.log(3,"getUpdateJar stream");
			FormDataMultiPart lForm = lResponse.getEntity(FormDataMultiPart.class);
			String lFilename=lForm.getField("fileName").getValueAs(String.class);
			String lFileLength=lForm.getField("laenge").getValueAs(String.class);
			Bst.log(3,"getUpdateJar: "+lFilename+" l="+lFileLength);
			InputStream lStream=lForm.getField("file").getValueAs(InputStream.class);
			FormDataBodyPart lFileBody=lForm.getField("file");
			String lMimeType=lFileBody.getMediaType().toString();
			Bst.log(3,"start save: "+lFilename+" l="+lFileLength+" - "+lMimeType);

			String lFilenameRename=null;
			if(pMitRename) {
				lFilenameRename=pDateiname+ ".partial";
			} else {
				lFilenameRename=pDateiname;
			}
			File lFileOut=new File(pJarDir,pDateiname);
			File lFileOutRename=new File(pJarDir,lFilenameRename);
			saveFile(lStream,lFileOutRename);
			lResponse.close();
			if(pMitRename) {
				// Any existing jar is removed first, so the rename does not have to replace an
				// existing file.
				lFileOut.delete();
				if(!lFileOutRename.renameTo(lFileOut)) {
					throw new RenvotorException("Umbenennen nicht möglich: "+lFileOutRename);
				}
			}
			Bst.log(3,"getUpdateJar end");
			return lFileOut;
		} catch(Exception e) {
			throw new RenvotorException("Fehler bei Download",e);
		}
	}


	/**
	 * Resolves pName inside pDir and rejects names whose canonical path is the directory itself or
	 * lies outside it. For example, dir /d with "../e/f" resolves to /e/f, which is not under /d,
	 * so it throws. A null directory uses the current working directory as the base.
	 */
	private File dateiImVerzeichnis(File pDir, String pName) throws Exception {
		File lFile=new File(pDir,pName);
		File lBase=(pDir==null?new File(""):pDir).getCanonicalFile();
		File lCanon=lFile.getCanonicalFile();
		if(lCanon.equals(lBase)||!lCanon.toPath().startsWith(lBase.toPath())) {
			throw new RenvotorException("Ungültiger Dateiname: "+pName);
		}
		return lFile;
	}


	private void saveFile(InputStream pStream, File pOutFile) throws Exception {
		// Both streams are closed by try-with-resources even when reading or writing fails; the
		// content is copied in 4 KiB blocks.
		try (pStream; OutputStream lOutputStream=new FileOutputStream(pOutFile)) {
			int lRead=0;
			byte[] lBytes=new byte[1024*4];
			while ((lRead=pStream.read(lBytes))!=-1) {
				lOutputStream.write(lBytes, 0, lRead);
			}
			lOutputStream.flush();
		}
	}


}
