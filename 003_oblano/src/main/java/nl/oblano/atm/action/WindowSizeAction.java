/*
 * Shows the main window's size, read at the moment the action runs, as text in a reusable
 * non-modal info window, bound to Shift+F8 and to any shortcut the options store under
 * "ShowWindowSizeAction".
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.text.RawText;

/**
 * Action for showing the window size information.
 */
public final class WindowSizeAction extends InfoAction {

	private static final KeyStroke WINDOW_SIZE_KEY =
			KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.SHIFT_DOWN_MASK);

	private final MainWindow app;

	public WindowSizeAction(final MainWindow app) {

		super(app);
		this.app = app;

		setName(new RawText("Show window size"));

		setActionCommand("ShowWindowSizeAction");
		setAccelerators(WINDOW_SIZE_KEY, app.getOptions().getShortcut("ShowWindowSizeAction"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		showInfo(new RawText("Window size"), app.getSize().toString());
	}

}
