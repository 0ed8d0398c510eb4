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

public class OfflineBestellung {
	public OfflineBestellung(int p0) {}
	public static int getAnzOfflineBestellungen() {return 0;}
	public void setKatalogNr(int p0) {}
	public void setBestDatum(Date p0) {}
	public void setName1(String p0) {}
	public void setTitel(String p0) {}
	public void speichernDB() {}
}
