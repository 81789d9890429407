/*
 * Connects an existing person, picked in a selection dialog, as a child of the selected person
 * through the inherited connect in CONNECT_CHILD mode. A child whose parent family already holds
 * two partners is refused with a warning.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

public final class ConnectChildAction extends ParentChildAction {

    /**
     * The title and button text are shared by all instances and passed to the person selection
     * dialog.
     */
    private static final Translatable connectChildTitle = Literals.literal("Title|ConnectChild");
    private static final Translatable connectButtonText = Literals.literal("Button|Connect");

    private final MainWindow window;

    public ConnectChildAction(final MainWindow window) {
        super(window, ParentChildAction.ConnectionMode.CONNECT_CHILD);
        this.window = window;
        setName(new EllipsisMessage("Action|Child|Connect"));
        setActionCommand("ChildConnectAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildConnectAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Get the selected person
        final Person person = window.getViewModel().getSelectedPerson();

        // Get the person to be connected
        final Person child = window.getNavigator().selectPerson(connectChildTitle, connectButtonText);
        // A null result means the selection was cancelled.
        if (child == null) {
            return;
        }

        // If the child already has two parents, a third parent cannot be added.
        if (child.getParentFamily() != null && child.getParentFamily().getPartners().size() == 2) {
            MessageDialogs.showWarning(
                    window, new MessageKey("Msg|PersonAlreadyHasParents", child));
            return;
        }

        // Add child
        connect(person, child);
    }

}
