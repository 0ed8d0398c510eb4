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

public class Schriftart {
	public Schriftart() {}
	public static TreeMap[] leseMaps() {return null;}
	public static int getMaxSchriftartNr() {return 0;}
	public int getSchriftartNr() {return 0;}
	public void setSchriftartNr(int p0) {}
	public void setSchriftartName(String p0) {}
	public void speichernDB() {}
}
