package renvotor;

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

public class Bst {
	public static String[] startArgs;
	public static String argKat;
	public static String startKat;
	public static boolean testForUpdate;
	public static boolean istDialog;
	public static RenvotorContext cTx;
	public static RenvotorRestClient restClient;
	public static String appliName;
	public static String appliVersion;
	public static SuchContext aktSC;
	public static SuchContext letzterSC;
	public static Date heute;
	public static java.text.DateFormat df_ttmmjjjj;
	public static String[] typWerkStr;
	public static String userDir;
	public static String libVerzeichnis;
	public static String userHome;
	public static java.sql.Connection conn;
	public static RenvotorProp prop;
	public static Font statusFontBold;
	public static void initBst(String p0, int p1) {}
	public static void log(int p0, String p1) {}
	public static void abbruch(String p0) {}
	public static void abbruch(String p0, Throwable p1) {}
	public static String getDatumStr(Date p0) {return null;}
	public static String getDatumZeitStr(Date p0) {return null;}
	public static String getAnzeigeDatumZeitStr(Date p0) {return null;}
	public static File getDaisyDir() {return null;}
	public static String getNr5Stellig(int p0) {return null;}
}
