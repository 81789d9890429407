package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that find the previous matching row in a table.
 */
public abstract class TableSelectionBaseAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected TableSelectionBaseAction(final MainWindow window) {
        super(window);
        setName(Literals.literal("Action|Find|Previous"));
        setTooltip(Literals.literal("Action|Find|Previous"));
        setIcons(IconLibrary.IconName.FIND_PREVIOUS);
        setActionCommand("FindPreviousAction");
        setAccelerators(KeyboardShortcuts.getFindPreviousKeyStroke(),
                        window.getApplicationSettings().getShortcut("FindPreviousAction"));
    }

}
