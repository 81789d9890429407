/*
 * Does no work of its own beyond calling the main window's showDataWindow. The action only carries
 * its name, tooltip, table icon and a shortcut looked up under its command string.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Shows the window with the list of all persons.
 */
public final class PersonListAction extends AppAction {

    private final MainWindow window;

    public PersonListAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|GoTo|PersonList"));
        setTooltip(Literals.literal("Action|GoTo|PersonList"));
        setIcons(IconName.TABLE);
        setActionCommand("PersonListAction");
        setAccelerators(null, window.getSettings().getShortcut("PersonListAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The action holds no state, so each run asks the window again.
        window.showDataWindow();
    }

}
