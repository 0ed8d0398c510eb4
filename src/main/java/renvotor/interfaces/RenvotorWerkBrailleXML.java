package renvotor.interfaces;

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

public class RenvotorWerkBrailleXML extends RenvotorWerkXML {
	public String[] getItem() {return null;}
	public String getVerlag() {return null;}
	public int getJahrErsch() {return 0;}
	public int getSeitenzahl() {return 0;}
	public String getDruckort() {return null;}
	public int getDruckjahr() {return 0;}
	public String getSchriftart() {return null;}
	public int getAnzBaende() {return 0;}
}
