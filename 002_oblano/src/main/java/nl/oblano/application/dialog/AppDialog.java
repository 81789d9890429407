package nl.oblano.application.dialog;

import java.awt.Dimension;

import nl.oblano.application.MainWindow;

/**
 * Base dialog.
 */
public abstract class AppDialog extends ButtonDialog {

    private MainWindow application;
    private boolean sizeRestored;

    /**
     * Constructor with the application window as an owner.
     * @param application   reference to the main window
     */
    protected AppDialog(final MainWindow application) {
        super(application);
        this.application = application;
    }

    /**
     * Constructor for a dialog with an owner being a dialog.
     * @param dialog    reference to the owner
     */
    protected AppDialog(final AppDialog dialog) {
        super(dialog);
        this.application = dialog.getApplication();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method extends the super method by storing the size on close and
     * restoring the size on first show if that is possible.
     * </p>
     *
     * @param visible   flag if the dialog must be visible
     */
    @Override
    public void setVisible(final boolean visible) {
        // Showing a shown dialog, or hiding a hidden one, only calls toFront, so the size is
        // neither restored nor stored a second time.
        if (isVisible() == visible) {
            toFront();
            return;
        }
        if (visible) {
            // A stored size is applied only on the first show, and later shows keep the current
            // size. Without a stored size, or when sizes are not remembered, the dialog is packed
            // instead.
            if (!sizeRestored) {
                if (isSizeRemembered()) {
                    final Dimension storedSize =
                            getApplication().getApplicationSettings().getDialogSize(getStorageKey());
                    if (storedSize != null) {
                        setSize(storedSize);
                    } else {
                        pack();
                    }
                } else {
                    pack();
                }
                sizeRestored = true;
            }
        } else {
            // The size is read here, before the base class hides and disposes the dialog, and is
            // stored under getStorageKey for a later show or instance with the same key.
            if (isSizeRemembered()) {
                getApplication().getApplicationSettings().setDialogSize(getStorageKey(), getSize());
            }
        }
        super.setVisible(visible);
    }

    /**
     * Returns the identifier.
     * @return the identifier
     */
    @Override
    public String toString() {
        return getStorageKey();
    }

    /**
     * Returns the reference to the application window.
     * @return the application window
     */
    public MainWindow getApplication() {
        return application;
    }

    /**
     * Returns the identifier for storing the dialogs's size.
     * <p>
     * By default, the name of the dialog class is returned.
     * </p>
     * @return the storage identifier
     */
    protected String getStorageKey() {
        // Different dialog classes with the same simple name share one stored size unless this is
        // overridden.
        return getClass().getSimpleName();
    }

    /**
     * Checks whether the size of the dialog is stored and restored.
     * <p>
     * By default, it returns true if the dialog is resizable.
     * </p>
     *
     * @return true if the size must be stored and restored
     */
    protected boolean isSizeRemembered() {
        // Non-resizable dialogs are never stored, so they are packed on their first show.
        return isResizable();
    }

}
