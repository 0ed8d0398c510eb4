package renvotor.tools;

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

public class SuchContext {
	public RenvotorResultXML result;
	public SuchContext(int p0, int p1) {}
	public String getSuchbegriffNr() {return null;}
	public void setSuchbegriffNr(String p0) {}
	public int getTypWerkNr() {return 0;}
	public int getSuchtyp() {return 0;}
	public Date getNachtragDatumVon() {return null;}
	public void setNachtragDatumVon(Date p0) {}
	public Date getNachtragDatumBis() {return null;}
	public void setNachtragDatumBis(Date p0) {}
	public int getFamNr() {return 0;}
	public void setFamNr(int p0) {}
	public String getSbText(int p0) {return null;}
	public void setSbText(String p0, int p1) {}
	public int getSbVerknuepfung(int p0) {return 0;}
	public void setSbVerknuepfung(int p0, int p1) {}
	public boolean getSbTitel(int p0) {return false;}
	public void setSbTitel(boolean p0, int p1) {}
	public boolean getSbInhalt(int p0) {return false;}
	public void setSbInhalt(boolean p0, int p1) {}
	public boolean getSbName(int p0) {return false;}
	public void setSbName(boolean p0, int p1) {}
	public boolean getSbSprecher(int p0) {return false;}
	public void setSbGelesenVon(boolean p0, int p1) {}
	public int getSuchKategorieInd() {return 0;}
	public String[] getZeitTab() {return null;}
	public int getMinSpieldauerInd() {return 0;}
	public int getMaxSpieldauerInd() {return 0;}
	public String[] getProdStrTab() {return null;}
	public int getVonProdInd() {return 0;}
	public int getBisProdInd() {return 0;}
	public String[] getErschStrTab() {return null;}
	public int getVonErschInd() {return 0;}
	public int getBisErschInd() {return 0;}
	public int getSuchSchriftartInd() {return 0;}
	public int getSuchMaxAnzBand() {return 0;}
	public void reset() {}
	public int getAnzTreffer() {return 0;}
	public boolean setSuchArchiv(boolean p0, boolean p1, boolean p2) {return false;}
	public boolean setSuchKategorie(Combo p0) {return false;}
	public boolean setSpieldauer(Combo p0, Combo p1) {return false;}
	public boolean setProduktionsjahr(Combo p0, Combo p1) {return false;}
	public boolean setProduktionsdatum(Combo p0, Combo p1) {return false;}
	public boolean setErschJahr(Combo p0, Combo p1) {return false;}
	public boolean setSuchSchriftart(Combo p0) {return false;}
	public boolean setSuchMaxAnzBand(Text p0) {return false;}
	public Object getAktTreffer() {return null;}
	public int getAktTrefferNr() {return 0;}
	public void setAktTrefferNr(int p0) {}
	public ArrayList getTrefferliste() {return null;}
	public void sortTrefferListe(int p0) {}
	public String getFehlermeldung() {return null;}
	public void setFehlermeldung(String p0) {}
	public boolean getZuVieleTreffer() {return false;}
	public void setZuVieleTreffer(boolean p0) {}
}
