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

public class RenvotorResultProfilDownloadXML extends RenvotorResultXML {
	public boolean istMitDownload() {return false;}
	public int getNutzerNr() {return 0;}
}
