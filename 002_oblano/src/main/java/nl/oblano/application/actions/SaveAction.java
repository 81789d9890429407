package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that save a document.
 */
public abstract class SaveAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected SaveAction(final MainWindow window) {
        super(window);
        setName(Literals.literal("Action|File|Save"));
        setTooltip(Literals.literal("Action|File|Save"));
        setIcons(IconLibrary.IconName.DOCUMENT_SAVE);
        setActionCommand("FileSaveAction");
        setAccelerators(KeyboardShortcuts.getSaveKeyStroke(),
                        window.getApplicationSettings().getShortcut("FileSaveAction"));
    }

}
