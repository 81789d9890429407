/*
 * Common base for the application's dialogs: it accepts the main window or another such dialog as
 * owner and narrows getApplication to return MainWindow through a cast.
 */
package nl.oblano.atm.dialog;

import nl.oblano.application.dialog.AppDialog;
import nl.oblano.atm.MainWindow;

public abstract class AtmDialog extends AppDialog {

    public AtmDialog(final MainWindow mainWindow) {
        super(mainWindow);
    }

    public AtmDialog(final AtmDialog owner) {
        super(owner);
    }

    /**
     * Returns the main window.
     *
     * @return the main window
     */
    public MainWindow getApp() {
        return (MainWindow)super.getApplication();
    }

    @Override
    public MainWindow getApplication() {
        return getApp();
    }

}
