/*
 * Hands the person currently selected in the main window's view model to the shared
 * GenealogyClipboard instance. The action's command string also serves as the key for looking up
 * its shortcut in the window settings.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.Literals;

/**
 * Copies the person in view to the genealogy clipboard.
 */
public final class PersonCopyAction extends AppAction {

    private final MainWindow window;

    public PersonCopyAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Person|Copy"));
        setActionCommand("PersonCopyAction");
        setAccelerators(null, window.getSettings().getShortcut("PersonCopyAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The selection is read each time the action fires, not when the action is built.
        GenealogyClipboard.getInstance().copyPerson(window.getViewModel().getSelectedPerson());
    }

}
