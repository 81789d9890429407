/*
 * Lists every window the application has created, with its owner, in a two-column table window
 * bound to Shift+F11. The table window is created on first use and reused afterwards. Its rows are
 * cleared and rebuilt from Window.getWindows on each run.
 */
package nl.oblano.atm.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.action.BaseAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.table.column.CheckMessage;
import nl.oblano.atm.gui.table.column.view.TableWindow;
import nl.oblano.text.RawText;

/**
 * Action for showing the windows information.
 */
public final class WindowsAction extends BaseAction {

	private static final KeyStroke WINDOWS_KEY =
			KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.SHIFT_DOWN_MASK);

	private final MainWindow app;

	private TableWindow windowsWindow;

	public WindowsAction(final MainWindow app) {

		this.app = app;

		setName(new RawText("Show windows"));

		setActionCommand("ShowWindowsAction");
		setAccelerators(WINDOWS_KEY, app.getOptions().getShortcut("ShowWindowsAction"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		if (windowsWindow == null) {
			windowsWindow = new TableWindow("TestWindows");
			windowsWindow.setTitle(new RawText("Windows"));
			windowsWindow.addColumn("Window");
			windowsWindow.addColumn("Owner");
		} else {
			windowsWindow.clearRows();
		}

		for (final Window aw : Window.getWindows()) {
			// The simple class name plus the identity hash tells apart several windows of one
			// class, and lets an owner cell be matched to another row's window cell.
			final String window = aw.getClass().getSimpleName() + " - " + System.identityHashCode(aw);
			String owner;
			if (aw.getOwner() == null) {
				// Windows without an owner show a dash in the owner column.
				owner = "-";
			} else {
				owner = aw.getOwner().getClass().getSimpleName() + " - " + System.identityHashCode(aw.getOwner());
			}
			windowsWindow.addRow(new CheckMessage(window, owner));
		}

		app.getStatusManager().show(windowsWindow);
	}

}
