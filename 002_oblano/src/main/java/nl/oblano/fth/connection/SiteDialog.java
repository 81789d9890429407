package nl.oblano.fth.connection;

import nl.oblano.application.dialog.AppDialog;
import nl.oblano.fth.MainWindow;

/**
 * Base class for the dialogs of this application.
 */

public abstract class SiteDialog extends AppDialog {

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public SiteDialog(final MainWindow app) {
        super(app);
    }

    /**
     * The public constructor.
     *
     * @param dialog Reference to the parent.
     */
    public SiteDialog(final SiteDialog dialog) {
        super(dialog);
    }

    /**
     * Returns the application.
     *
     * @return The application.
     */
    public MainWindow getApp() {
        // Relies on the application being a MainWindow; any other type makes this cast throw
        // ClassCastException.
        return (MainWindow) super.getApplication();
    }

    @Override
    public MainWindow getApplication() {
        // getApp reads super.getApplication, so this override does not call itself.
        return getApp();
    }

}
