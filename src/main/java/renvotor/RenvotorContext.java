package renvotor;

import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.TreeMap;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import renvotor.*;
import renvotor.tools.*;
import renvotor.tools.bild.*;
import renvotor.katalog.*;
import renvotor.interfaces.*;

public class RenvotorContext {
	public Display display;
	public DShell aktShell;
	public RenvotorContext() {}
	public static File getDownloadDir(File p0, String p1) {return null;}
	public void log(int p0, String p1) {}
	public String gS(String p0) {return null;}
	public void initDialog() {}
	public void initDialogRenvotor() {}
	public void setLoginTyp(int p0) {}
	public LoginTyp getLoginTyp() {return null;}
	public Nutzer getNutzer() {return null;}
	public void leseNutzer() {}
	public void leseAlleLibs(String p0) {}
	public int getAnzLibs() {return 0;}
	public void ladeLibs() {}
	public boolean testRestVerbindung() {return false;}
	public boolean istRestVerbindungOK() {return false;}
	public void testRenvotorVersionPC() {}
	public boolean getNeueVersionLaden() {return false;}
	public void zeigeNeuesBild(int p0) {}
	public void zeigeNeuesBild(int p0, SuchContext p1) {}
	public void zeigeNeuesBild(int p0, Integer p1) {}
	public void disposeFonts() {}
	public boolean login() {return false;}
	public boolean loginMail() {return false;}
	public void setArchivVorhanden() {}
	public boolean istArchivVorhanden() {return false;}
	public boolean getMaximiert() {return false;}
	public void setMaximiert(boolean p0) {}
	public boolean istDownloadBGBeendet() {return false;}
	public void setDownloadBGBeendet(boolean p0) {}
	public void zeigeDownloadEndeMeldung() {}
	public boolean istMac() {return false;}
	public boolean istLinux() {return false;}
	public void setMitDownload(boolean p0) {}
	public boolean istMitDownload() {return false;}
	public void setNutzerNr(int p0) {}
	public void leseProfilArchiv(RenvotorResultProfilDownloadXML p0) {}
	public int getAktTypWerkNr() {return 0;}
	public void setAktTypWerkNr(int p0) {}
	public Lib getAktLib() {return null;}
	public boolean istOnlineSuche() {return false;}
	public void setOnlineSuche(boolean p0) {}
	public int getTrefferSortTyp() {return 0;}
	public void warteDone() {}
	public void zeigeWarteBild(String p0) {}
	public void disposeWarteBild() {}
	public void zeigeInfoBild(String p0) {}
	public void shellToAltShell() {}
	public boolean istDetailStyledText() {return false;}
	public void setDetailStyledText(boolean p0) {}
	public boolean getZeigeAlleMeldungen() {return false;}
	public void setZeigeAlleMeldungen(boolean p0) {}
	public boolean istAngemeldet() {return false;}
	public void setAngemeldet(boolean p0) {}
	public int getAktProfLiNr(int p0) {return 0;}
	public void setAktProfLiNr(int p0, int p1) {}
	public boolean getProfLiAktualisieren() {return false;}
	public void setProfLiAktualisieren(boolean p0) {}
	public boolean istProbeAktiv() {return false;}
	public void setProbeAktiv(boolean p0) {}
	public void playProbe(InputStream p0) {}
	public boolean stopProbe() {return false;}
	public int getLibNrMitTypWerkNr(int p0) {return 0;}
	public void setNutzerImmerAnmelden() {}
	public void setNutzerNichtAnmelden() {}
	public void startIE(String p0) {}
	public void speicherbelegung() {}
	public boolean istErstmals() {return false;}
	public void setErstmals(boolean p0) {}
	public boolean getUpdateBeiStart() {return false;}
	public void setUpdateBeiStart(boolean p0) {}
	public void setKatalogZumLaden(String p0, File p1, Lib p2) {}
	public void setProfilListe(ArrayList p0) {}
	public ArrayList getProfilListe() {return null;}
	public boolean mitDaisyPlayer() {return false;}
	public void meldung(String p0) {}
	public int getAktProfilInd() {return 0;}
	public void setAktProfilInd(int p0) {}
	public void aktualisierenBestListe(int p0, int p1) {}
	public void aktualisierenProfilListe(int p0) {}
	public int getBestSortTyp() {return 0;}
	public void setBestSortTyp(int p0) {}
	public boolean istDownloadBGAktiv() {return false;}
	public void setDownloadBGAktiv(boolean p0) {}
	public String getDownloadStatusText() {return null;}
	public void setDownloadStatusText(String p0) {}
	public String getDownloadStatusWerk() {return null;}
	public void setDownloadStatusWerk(String p0) {}
	public int[] zeigeAuswahl(String p0, String[] p1) {return null;}
	public void leseXML(String p0, String p1) {}
	public String replaceFileName(String p0) {return null;}
	public void setDownloadResult(RenvotorResultDownloadXML p0) {}
	public RenvotorResultDownloadXML getDownloadResult() {return null;}
	public boolean getPlayAutomatisch() {return false;}
	public void setPlayAutomatisch(boolean p0) {}
	public void infoLogServer(String p0) {}
	public void startExplorer(File p0) {}
	public boolean getZeigeEndeMeldung() {return false;}
	public void setZeigeEndeMeldung(boolean p0) {}
	public boolean getGrosseSchrift() {return false;}
	public void setGrosseSchrift(boolean p0) {}
	public boolean getLoginDatenLoeschen() {return false;}
	public void setLoginDatenLoeschen(boolean p0) {}
	public boolean startDaisyPlayer(File p0) {return false;}
}
