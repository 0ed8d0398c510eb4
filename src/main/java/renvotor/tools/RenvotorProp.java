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

public class RenvotorProp {
	public void setPlayAutomatisch(boolean p0) {}
	public void setAnzeige(boolean p0) {}
	public void setUpdateBeiStart(boolean p0) {}
	public void setEndeMeldung(boolean p0) {}
	public void setAlleMeldungen(boolean p0) {}
	public void setGrosseSchrift(boolean p0) {}
	public void setLoginDatenLoeschen(boolean p0) {}
	public String getDaisyPlayerPfad() {return null;}
	public void setDaisyPlayerPfad(String p0) {}
	public void schreibeProp() {}
}
