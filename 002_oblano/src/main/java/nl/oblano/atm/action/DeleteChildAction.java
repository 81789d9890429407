/*
 * Deletes the person selected as a child in the view model by passing that person to deletePerson,
 * inherited from AbstractPersonDeleteAction. This class only supplies the name, tooltip, icon,
 * command name and keyboard shortcut.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Literals;

public final class DeleteChildAction extends AbstractPersonDeleteAction {

    private final MainWindow window;

    public DeleteChildAction(final MainWindow window) {
        super(window);
        this.window = window;
        setName(Literals.literal("Action|Child|Delete"));
        setTooltip(Literals.literal("Action|Child|Delete"));
        setIcons(IconLibrary.IconName.PERSON_DELETE);
        setActionCommand("ChildDeleteAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildDeleteAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Get the child to be deleted
        final Person child = window.getViewModel().getSelectedChild();

        // Delete child
        deletePerson(child);
    }

}
