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

public class Nutzer {
	public int getLoginTypNr() {return 0;}
	public String getRestUrl() {return null;}
	public int getAnmelden() {return 0;}
	public String getPasswort() {return null;}
	public void setPasswort(String p0) {}
	public int getNutzNr() {return 0;}
	public void setNutzNr(int p0) {}
	public String getAnrede() {return null;}
	public void setAnrede(String p0) {}
	public String getVorname() {return null;}
	public void setVorname(String p0) {}
	public String getNachname() {return null;}
	public void setNachname(String p0) {}
	public Date getGeburtsdatum() {return null;}
	public void setGeburtsdatum(Date p0) {}
	public String getAdrZeile1() {return null;}
	public String getAdrZeile2() {return null;}
	public String getAdrZeile3() {return null;}
	public String getAdrZeile4() {return null;}
	public void setAdrZeile1(String p0) {}
	public void setAdrZeile2(String p0) {}
	public void setAdrZeile3(String p0) {}
	public void setAdrZeile4(String p0) {}
	public String getEMail() {return null;}
	public void setEMail(String p0) {}
	public Date getLastOnlineUpdateDatum() {return null;}
	public void speichernDB() {}
}
