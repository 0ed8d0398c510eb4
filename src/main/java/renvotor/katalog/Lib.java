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

public class Lib {
	public static ArrayList leseAlleNichtGeladenenLibs() {return null;}
	public static ArrayList leseAlleGeladenenLibs() {return null;}
	public String getLibKurzName() {return null;}
	public String getLibKurzID() {return null;}
	public String getLibName() {return null;}
	public String getLibKatalogTitel() {return null;}
	public Date getLibKatalogDatum() {return null;}
	public String[] getSystematikValues() {return null;}
	public String[] getSchriftartValues() {return null;}
	public boolean istGeladen() {return false;}
	public void setGeladen(boolean p0) {}
	public String getLibNutzungsordnungURL() {return null;}
	public Date getLibLetzterNachtragDatumVon() {return null;}
	public void setLibLetzterNachtragDatumVon(Date p0) {}
	public Date getLibNachtragDatum() {return null;}
	public void setLibNachtragDatum(Date p0) {}
	public String getLibKatalogURL() {return null;}
	public Date getLibKatalogURLDatum() {return null;}
	public void setLibKatalogURLDatum(Date p0) {}
	public void speichernDB() {}
}
