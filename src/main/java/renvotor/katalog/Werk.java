package renvotor.katalog;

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

public class Werk {
	public Werk() {}
	public static void leseWerk(SuchContext p0) {}
	public static Werk leseWerk(int p0) {return null;}
	public static void leseWerkNachtrag(SuchContext p0) {}
	public static ArrayList leseAlleTitelEinerFamilie(int p0) {return null;}
	public static int getAnzWerk() {return 0;}
	public String[] getItemDaisy(String p0) {return null;}
	public String[] getItemBraille() {return null;}
	public String[] getItemFilm() {return null;}
	public StringBuffer getDetailDaisy(String p0) {return null;}
	public StringBuffer getDetailBraille() {return null;}
	public StringBuffer getDetailFilm() {return null;}
	public boolean istBestellt() {return false;}
	public void setBestellt(boolean p0) {}
	public int getAnzArchiv() {return 0;}
	public String getName1() {return null;}
	public String getFunktion1() {return null;}
	public String getTitel() {return null;}
	public void setTitel(String p0) {}
	public int getKatalogNr() {return 0;}
	public void setKatalogNr(int p0) {}
	public String getSystematikName() {return null;}
	public void setSystematikName(String p0) {}
	public void setSystematikNr(int p0) {}
	public String getAnnotation() {return null;}
	public void setAnnotation(String p0) {}
	public String getProduktionsOrt() {return null;}
	public void setProduktionsOrt(String p0) {}
	public int getDruckJahr() {return 0;}
	public void setDruckJahr(int p0) {}
	public String getSprecher() {return null;}
	public void setSprecher(String p0) {}
	public int getAnzBand() {return 0;}
	public void setAnzBand(int p0) {}
	public Date getAusleihbarSeit() {return null;}
	public void setAusleihbarSeit(Date p0) {}
	public Date getAufspracheDatum() {return null;}
	public void setAufspracheDatum(Date p0) {}
	public String getSpielzeitStdMin() {return null;}
	public void setSpielzeit(int p0) {}
	public int getFamNr() {return 0;}
	public void setFamNr(int p0) {}
	public int getFamFolgeNr() {return 0;}
	public void setFamFolgeNr(int p0) {}
	public void setSortierTitel(String p0) {}
	public void setVerlag(String p0) {}
	public String getOrtErsch() {return null;}
	public void setOrtErsch(String p0) {}
	public void setJahrErsch(int p0) {}
	public void setSeitenzahl(String p0) {}
	public void setIsbnNr(String p0) {}
	public void setInstKurz(String p0) {}
	public void setSchriftartName(String p0) {}
	public void setSchriftartNr(int p0) {}
	public void setOriginalTitel(String p0) {}
	public void setErstsendejahr(int p0) {}
	public void setFskNr(int p0) {}
	public void setFilmCode(String p0) {}
	public void speichernDB() {}
}
