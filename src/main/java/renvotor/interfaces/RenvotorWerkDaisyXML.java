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

public class RenvotorWerkDaisyXML extends RenvotorWerkXML {
	public String[] getItem() {return null;}
	public String getVerlag() {return null;}
	public String getOrtErsch() {return null;}
	public int getJahrErsch() {return 0;}
	public int getSeitenzahl() {return 0;}
	public String getProduktionsort() {return null;}
	public String getInstKurz() {return null;}
	public String getAufsprachedatum() {return null;}
	public String getSprecher() {return null;}
	public int getSpielzeit() {return 0;}
}
