package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;

/**
 * Base class for actions that belong to a window.
 */
public abstract class WindowAction extends AppAction {

    private final MainWindow window;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected WindowAction(final MainWindow window) {
        this.window = window;
    }

    /**
     * Returns the window of this action.
     *
     * @return the window
     */
    public MainWindow getWindow() {
        return window;
    }

}
