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

public class Name2Werk {
	public Name2Werk() {}
	public static int getAnzNamen() {return 0;}
	public void setKatalogNr(int p0) {}
	public void setFolgeNr(int p0) {}
	public void setName(String p0) {}
	public void setFunktion(String p0) {}
	public void speichernDB() {}
}
