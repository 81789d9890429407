package nl.oblano.atm.action;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.dialog.LicenseViewer;
import nl.oblano.atm.MainWindow;
import nl.oblano.text.TextSource;

/**
 * Base action for showing information.
 */
public abstract class InfoAction extends BaseAction {

	private final MainWindow app;

	/**
	 * One dialog per action, created on first use and then reused.
	 */
	private LicenseViewer infoDialog;

	public InfoAction(final MainWindow app) {
		this.app = app;
	}

	/**
	 * Shows the specified text in an info dialog.
	 * @param title The title source of the info dialog.
	 * @param text The text to be shown.
	 */
	public void showInfo(final TextSource title, final String text) {
		if (infoDialog == null) {
			infoDialog = new LicenseViewer(app, title);
			// Non-modal, so the main window stays usable while the information is shown.
			infoDialog.setModal(false);
		} else {
			// Later calls only replace the title and text of the existing dialog.
			infoDialog.setTitleSource(title);
		}
		infoDialog.setText(text);
		infoDialog.setVisible(true);
	}

}
