package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that create a new document.
 */
public abstract class NewAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected NewAction(final MainWindow window) {
        super(window);
        setName(Literals.literal("Action|File|New"));
        setTooltip(Literals.literal("Action|File|New"));
        setIcons(IconLibrary.IconName.DOCUMENT_NEW);
        setActionCommand("FileNewAction");
        setAccelerators(KeyboardShortcuts.getNewKeyStroke(),
                        window.getApplicationSettings().getShortcut("FileNewAction"));
    }

}
