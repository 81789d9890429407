/*
 * Copies the facts currently selected in the view model to the genealogy clipboard singleton, the
 * same store the paste actions read from.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for copying a fact.
 */
public final class FactCopyAction extends AppAction {

    private final MainWindow mainWindow;

    public FactCopyAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(Literals.literal("Action|Fact|Copy"));

        setActionCommand("FactCopyAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FactCopyAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final List facts = this.mainWindow.getViewModel().getSelectedFacts();

        // A null or empty selection leaves the clipboard untouched.
        if(facts != null && !facts.isEmpty()) {

            GenealogyClipboard.getInstance().copyFacts(facts);
        }

    }
}
