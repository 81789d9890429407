package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that find a row in a table.
 */
public abstract class TableSearchBaseAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected TableSearchBaseAction(final MainWindow window) {
        super(window);
        setName(new EllipsisMessage("Action|Find"));
        setTooltip(Literals.literal("Action|Find"));
        setIcons(IconLibrary.IconName.FIND);
        setActionCommand("FindAction");
        setAccelerators(KeyboardShortcuts.getFindKeyStroke(),
                        window.getApplicationSettings().getShortcut("FindAction"));
    }

}
