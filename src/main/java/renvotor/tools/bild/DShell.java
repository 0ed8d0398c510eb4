/*
 * The one main window of the program. RenvotorMain creates it once on the display of the context,
 * and every screen (BMaske) is built into it, replacing the one before. The shell keeps a
 * one-column GridLayout: at the top an optional row of tool bars, below it the composite of the
 * screen, which takes the rest of the window. Clearing the shell before a new screen is done by
 * RenvotorContext.shellToAltShell; the tool bar row goes with it and is made again by the next
 * createToolBar.
 */
package renvotor.tools.bild;

import renvotor.Bst;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Hauptfenster des Programms mit Toolbar-Zeile und Bild-Composite.
 */
public class DShell
{
	private Shell shell;
	// Zeile mit den Toolbars ueber dem Bild; entsteht mit der ersten Toolbar eines Bildes
	private Composite toolBarZeile;

	/**
	 * Legt die Shell auf dem Display des Kontextes an; geoeffnet wird sie von RenvotorMain.
	 */
	public DShell()
	{
		shell = new Shell(Bst.cTx.display, SWT.SHELL_TRIM);
		shell.setText(Bst.appliName + " " + Bst.appliVersion);
		GridLayout lGL = new GridLayout(1, false);
		lGL.marginWidth = 0;
		lGL.marginHeight = 0;
		lGL.verticalSpacing = 0;
		shell.setLayout(lGL);
		shell.setSize(1280, 900);
	}

	public Shell getShell()
	{
		return shell;
	}

	/**
	 * Erzeugt das Composite, in das ein Bild gebaut wird; es fuellt das Fenster unter den Toolbars.
	 */
	public Composite createBildComposite()
	{
		Composite lC = new Composite(shell, SWT.NONE);
		lC.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return lC;
	}

	/**
	 * Erzeugt eine Toolbar in der Zeile oben im Fenster. Die Zeile wird bei Bedarf angelegt und
	 * vor das Bild gestellt, auch wenn das Bild schon gebaut ist.
	 */
	public ToolBar createToolBar()
	{
		if (toolBarZeile == null || toolBarZeile.isDisposed())
		{
			toolBarZeile = new Composite(shell, SWT.NONE);
			toolBarZeile.setLayout(new RowLayout(SWT.HORIZONTAL));
			toolBarZeile.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			// moveAbove(null) makes it the first child, so the GridLayout puts it above the screen.
			toolBarZeile.moveAbove(null);
		}
		return new ToolBar(toolBarZeile, SWT.FLAT | SWT.RIGHT);
	}

	public void setMaximized(boolean pMaximiert)
	{
		shell.setMaximized(pMaximiert);
	}
}
