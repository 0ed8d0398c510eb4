/*
 * Starts the desktop application. It reads start arguments, sets up logging, the database, the SWT
 * display and shell, and the library list, then builds the REST client for the user's URL. With
 * "-upd" and a reachable server, it only checks for a new program version and exits. Otherwise it
 * logs in according to the user's login type, shows the first screen and runs the SWT event loop
 * until the shell is disposed. It then releases the REST client, display and fonts.
 */
package renvotor;

import renvotor.tools.BMenues;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;

import org.eclipse.swt.widgets.Display;

public class RenvotorMain {
	
	public static void main(String[] args) {
		int logStufe=3;
		try {
			Bst.startArgs=args;
			// An argument starting with Bst.argKat sets startKat to the rest of that argument in
			// lower case; an argument starting with "-upd" switches on update-check mode.
			for (int i = 0; i < args.length; i++) {
				String arg=args[i];
				System.out.println("p1 = "+arg);
				if(arg.startsWith(Bst.argKat)) {
					Bst.startKat=arg.substring(Bst.argKat.length()).toLowerCase();
					System.out.println("StartKat = "+Bst.startKat);
				}
				if(arg.startsWith("-upd")) {
					Bst.testForUpdate=true;
					System.out.println("StartKat = "+Bst.startKat);
				}
			}
			Bst.istDialog=true;
			Bst.initBst("log.txt",logStufe);
			Bst.cTx=new RenvotorContext();
			RenvotorContext cTx=Bst.cTx;
		    RenvotorDB.initDB();
		    Bst.log(3,"Connect-DB o.k.");
		    cTx.display = new Display();
		    cTx.aktShell = new DShell(); 
		    cTx.initDialog();
    	    cTx.initDialogRenvotor();	
    	    cTx.setLoginTyp(cTx.getNutzer().getLoginTypNr());
		    // If no libraries are found, they are loaded, read again and committed; the login type
		    // is set again afterwards from the user record.
		    cTx.leseAlleLibs(Bst.startKat); // LibOpt holen und prüfen, ob welche da sind
		    if(cTx.getAnzLibs()==0) {
		    	cTx.ladeLibs();
		    	cTx.leseAlleLibs(Bst.startKat);				// Libratu + LibOpt holen-
		    	RenvotorDB.commit();
			    cTx.setLoginTyp(cTx.getNutzer().getLoginTypNr());
		    }
		    String lUrl=cTx.getNutzer().getRestUrl();
		    Bst.restClient = new RenvotorRestClient(lUrl);
		    boolean lRestVerbindungOK=cTx.testRestVerbindung();
			BMenues.createMenuMap();

			// Update mode exits with 1 when a new version was loaded and 0 otherwise; if the
			// server is not reachable, start-up continues as normal.
			if(Bst.testForUpdate) {
				int lUpdReturn=0;
				if(lRestVerbindungOK) {									// hole Status + Laden einer neuen Renvotor.Version (Jar)
					cTx.testRenvotorVersionPC();
					if(cTx.getNeueVersionLaden()) {
						cTx.zeigeNeuesBild(1);
						Bst.restClient.destroy();
						Bst.log(3,"Update Renvotor durchgeführt");
						lUpdReturn=1;
					}
				    cTx.display.dispose();
				    cTx.disposeFonts();
					Bst.log(3,"Ende Renvotor nach Test Update Renvotor");
				    System.exit(lUpdReturn);
				}
			}

			// Login is only tried when the user's anmelden flag is 1 and the REST connection
			// works. For "beide", an empty or missing stored password selects login(), otherwise
			// loginMail().
			if(cTx.getNutzer().getAnmelden()==1&&cTx.istRestVerbindungOK()) {
				Bst.log(3,"anmelden...");  
				boolean lIstAngemeldet=false;
				switch (cTx.getLoginTyp()) {
				case beide:
					 String lPasswort=cTx.getNutzer().getPasswort();
					 if(lPasswort==null||lPasswort.length()==0) {
						 lIstAngemeldet=cTx.login();
					 } else {
						 lIstAngemeldet=cTx.loginMail();
					 }
					 break;
				case alt:
				     lIstAngemeldet=cTx.login();
				     break;
				case mail:
				     lIstAngemeldet=cTx.loginMail();
				     break;
				default:
					break;
				}

			    if(lIstAngemeldet) {
		    	 	cTx.zeigeNeuesBild(1);
			    } else { 
			    	// After a failed login, setArchivVorhanden runs before the same first screen
			    	// is shown.
			    	cTx.setArchivVorhanden();
		    	    cTx.zeigeNeuesBild(1);	
			    }
		    } else {
				Bst.log(3,"nicht anmelden...");
				cTx.zeigeNeuesBild(1);			    	
		    }
		    Bst.log(3,"shell.open");
		    cTx.getMaximiert();	 

			Bst.log(3,"start Schleife");
			cTx.aktShell.getShell().open();
			// The loop runs until the shell is disposed. After each wake from sleep, a finished
			// background download is reported once, because the flag is reset before the message
			// is shown.
			while (!cTx.aktShell.getShell().isDisposed()) {
				if (!cTx.display.readAndDispatch()) {
					Bst.cTx.display.sleep();							// Warten, wenn keine GUI-Elemente
					if(Bst.cTx.istDownloadBGBeendet()) {
						Bst.log(3,"Download abgeschlossen - Nach display.sleep");
						Bst.cTx.setDownloadBGBeendet(false);
						Bst.cTx.zeigeDownloadEndeMeldung();
					}
				}
			}
			Bst.log(5,"Ende Schleife");
			Bst.restClient.destroy();
		    cTx.display.dispose();
		    cTx.disposeFonts();
		    Bst.log(3,"Ende Renvotor");
		    System.exit(0);
		} catch (Throwable e) {
			e.printStackTrace();
			String cn=e.getClass().getName()+" ";
			Throwable c=e.getCause();
			String cause="";
			if(c!=null) {
				cause=c.getMessage();
			}
			String fehler=  cn+ e.getMessage()+" "+cause+"\n"+"Startphase1"+"\nRenvotor-Abbruch wg. Fehler!";
			System.out.println(fehler);
			System.exit(0);
		}
		

	}

}
