package renvotor.tools.bild;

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

public abstract class BMaske {
	protected RenvotorContext cTx;
	protected Control focus;
	protected Text statusText;
	protected StyledText styledStatusText;
	protected Object menuSet;
	protected int modus;
	protected boolean bildAendern;
	public BMaske() {}
	public BMaske(String p0) {}
	protected abstract void initMaske(Composite p0, String p1) throws Exception;
	protected void initMaske(String p0) {}
	protected Object createMenuSet(int[][] p0, Object p1) {return null;}
	protected void createMaskenMenuBar(int[][] p0) {}
	protected void configureLayout(Control p0, FormAttachment p1, FormAttachment p2, FormAttachment p3, FormAttachment p4) {}
	protected void configureLayout(Control p0, FormAttachment p1, FormAttachment p2, FormAttachment p3, FormAttachment p4, int p5) {}
	protected Composite createBild90Status(Composite p0) {return null;}
	protected Composite createBild90StyledStatus(Composite p0) {return null;}
	protected Button createActionButton(Composite p0, int p1) {return null;}
	protected Label createLabel(Composite p0, int p1, String p2) {return null;}
	protected Text createText(Composite p0, int p1, String p2, boolean p3) {return null;}
	protected StyledText createStyledText(Composite p0, int p1, String p2, boolean p3) {return null;}
	protected Combo createCombo(Composite p0, String[] p1) {return null;}
	protected Button createCheckButton(Composite p0, String p1, boolean p2) {return null;}
	protected Button createRadioButton(Composite p0, String p1, boolean p2) {return null;}
	protected Table createTableMulti(Composite p0, int p1) {return null;}
	protected Table createTableSingle(Composite p0, int p1) {return null;}
	protected TableColumn createTableColumn(Table p0, int p1, String p2, int p3) {return null;}
	protected TableItem createTableItem(Table p0, int p1) {return null;}
	protected void createToolItem(ToolBar p0, int p1) {}
	protected void meldung(String p0) {}
	protected void meldung(Control p0, String p1) {}
	protected int frage(String p0, String p1) {return 0;}
	protected void setActionEnabled(int p0, boolean p1) {}
	protected void setActionsEnabled(int[] p0, boolean p1) {}
	protected void setButtonEnabled(int p0, Button p1, boolean p2) {}
	protected void endeShell() {}
	protected String getTextNotNull(String p0) {return null;}
	public void zeigeHilfe() {}
	public void zurueckFkt() {}
}
