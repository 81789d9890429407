package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that open a file.
 */
public abstract class OpenAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected OpenAction(final MainWindow window) {
        super(window);
        setName(new EllipsisMessage("Action|File|Open"));
        setTooltip(Literals.literal("Action|File|Open"));
        setIcons(IconLibrary.IconName.DOCUMENT_OPEN);
        setActionCommand("FileOpenAction");
        setAccelerators(KeyboardShortcuts.getOpenKeyStroke(),
                        window.getApplicationSettings().getShortcut("FileOpenAction"));
    }

}
