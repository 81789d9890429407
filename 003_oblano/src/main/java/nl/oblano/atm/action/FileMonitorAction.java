/*
 * Shows the file monitor's status string in a reusable non-modal info window, bound to Shift+F9
 * and to any shortcut the options store under "ShowFileMonitorAction"; the status is read fresh on
 * each run.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.text.RawText;

/**
 * Action for showing the file monitor status information.
 */
public final class FileMonitorAction extends InfoAction {

	private static final KeyStroke FILE_MONITOR_KEY =
			KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.SHIFT_DOWN_MASK);

	private final MainWindow app;

	public FileMonitorAction(final MainWindow app) {

		super(app);
		this.app = app;

		setName(new RawText("Show File Monitor status"));

		setActionCommand("ShowFileMonitorAction");
		setAccelerators(FILE_MONITOR_KEY, app.getOptions().getShortcut("ShowFileMonitorAction"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		final String status = app.getFamilyTreeController().getFileMonitor().getStatus();

		showInfo(new RawText("File Monitor info"), status);
	}

}
