package nl.oblano.atm.dialogs;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.atm.MainWindow;

/**
 * Base class for the dialogs of the application.
 */
public abstract class BaseDialog extends ButtonDialog {

    /**
     * Constructor.
     * @param window the parent window
     */
    public BaseDialog(final MainWindow window) {
        super(window);
    }

    /**
     * Constructor for a child dialog.
     * @param parent the parent dialog
     */
    public BaseDialog(final BaseDialog parent) {
        super(parent);
    }

    /**
     * @return the main window
     */
    public MainWindow getAtmWindow() {
        // The cast holds only while the window handed to ButtonDialog is a MainWindow. The first
        // constructor ensures this directly.
        return (MainWindow)super.getWindow();
    }

    /**
     * This delegates to getAtmWindow, which calls super.getWindow() and not this method, so the
     * override does not recurse.
     */
    @Override
    public ApplicationWindow getWindow() {
        return getAtmWindow();
    }

}
