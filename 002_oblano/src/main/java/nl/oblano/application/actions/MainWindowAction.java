package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that close the document or file of a window.
 */
public abstract class MainWindowAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected MainWindowAction(final MainWindow window) {
        super(window);
        setName(Literals.literal("Action|File|Close"));
        setTooltip(Literals.literal("Action|File|Close"));
        setActionCommand("FileCloseAction");
        setAccelerators(KeyboardShortcuts.getCloseKeyStroke(),
                        window.getApplicationSettings().getShortcut("FileCloseAction"));
    }

}
