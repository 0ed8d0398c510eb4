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

public class ProfilBestellung {
	public ProfilBestellung(int p0, int p1, int p2, int p3, String p4) {}
	public static ArrayList leseBestellungenInProfLi(int p0, int p1, int p2) {return null;}
	public int getTypWerkNr() {return 0;}
	public int getProfLiNr() {return 0;}
	public int getKatalogNr() {return 0;}
	public int getBestNr() {return 0;}
	public int getStatusNr() {return 0;}
	public int getPrioNr() {return 0;}
	public String getTitel() {return null;}
	public void setTitel(String p0) {}
	public String getName1() {return null;}
	public void setName1(String p0) {}
	public void setFamNr(int p0) {}
	public void setFamFolgeNr(int p0) {}
	public String[] getItem() {return null;}
	public void delete() {}
	public void speichernDB() {}
}
