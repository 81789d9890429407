package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that close all files of a window.
 */
public abstract class CloseAllAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected CloseAllAction(final MainWindow window) {
        super(window);
        setName(Literals.literal("Action|File|CloseAll"));
        setTooltip(Literals.literal("Action|File|CloseAll"));
        setActionCommand("FileCloseAllAction");
        setAccelerators(KeyboardShortcuts.getCloseAllKeyStroke(),
                        window.getApplicationSettings().getShortcut("FileCloseAllAction"));
    }

}
