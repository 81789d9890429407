/*
 * Adds a newly created person as a child of the selected person. A create dialog is pre-filled
 * with the surname prefix and surname of the selected family, or of the selected person when no
 * family is selected. If the user confirms, the new person is passed to the inherited connect in
 * ADD_CHILD mode.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.dialog.PersonCreateDialog;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

public final class AddChildAction extends ParentChildAction {

    private final MainWindow window;

    public AddChildAction(final MainWindow window) {
        super(window, ParentChildAction.ConnectionMode.ADD_CHILD);
        this.window = window;
        setName(new EllipsisMessage("Action|Child|Add"));
        setIcons(IconLibrary.IconName.PERSON_ADD);
        setActionCommand("ChildAddAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildAddAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Get the selected person or family
        final Person person = window.getViewModel().getSelectedPerson();
        final Family family = window.getViewModel().getSelectedFamily();
        // The family name is used when a family is selected, and the person's name is read only
        // when family is null, so this branch expects a selected person.
        final PersonName name;
        if (family != null) {
            name = family.getName();
        } else {
            name = person.getName();
        }

        // Create the new person
        final PersonCreateDialog dialog = window.getNavigator().getPersonCreateDialog();
        dialog.setDialogTitle(Literals.literal("Title|AddChild"));
        dialog.setPrefix(name.getSurnamePrefix());
        dialog.setSurname(name.getSurname());
        dialog.setVisible(true);
        // Cancelling leaves the tree untouched, because connect is reached only after the user
        // confirms the dialog.
        if (dialog.isCancelled()) {
            // Cancelled
            return;
        }

        // Add the new child
        connect(person, dialog.getPerson());
    }

}
