/*
 * Copies the family selected in the view model to the genealogy clipboard singleton, the same
 * store FamilyPasteAction reads a Family from. The selection is handed over as is, without the
 * emptiness check the fact copy performs.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for copying the given family.
 */
public final class FamilyCopyAction extends AppAction {

    private final MainWindow mainWindow;

    public FamilyCopyAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(Literals.literal("Action|Family|Copy"));
        setActionCommand("FamilyCopyAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FamilyCopyAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        GenealogyClipboard.getInstance().copyFamily(this.mainWindow.getViewModel().getSelectedFamily());
    }

}
