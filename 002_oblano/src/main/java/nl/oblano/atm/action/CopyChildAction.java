/*
 * Copies the person selected as a child in the view model to the shared genealogy clipboard, from
 * which paste actions can read it. No document edit is opened because the tree itself does not
 * change.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.Literals;

public final class CopyChildAction extends AppAction {

    private final MainWindow window;

    public CopyChildAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Child|Copy"));
        setActionCommand("ChildCopyAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildCopyAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final Person child = window.getViewModel().getSelectedChild();
        GenealogyClipboard.getInstance().copyPerson(child);
    }

}
