package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that find the next matching row in a table.
 */
public abstract class TableRowBaseAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected TableRowBaseAction(final MainWindow window) {
        super(window);
        setName(Literals.literal("Action|Find|Next"));
        setTooltip(Literals.literal("Action|Find|Next"));
        setIcons(IconLibrary.IconName.FIND_NEXT);
        setActionCommand("FindNextAction");
        setAccelerators(KeyboardShortcuts.getFindNextKeyStroke(),
                        window.getApplicationSettings().getShortcut("FindNextAction"));
    }

}
