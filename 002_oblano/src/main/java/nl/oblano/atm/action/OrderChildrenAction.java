/*
 * Lets the user set the child order of each partner family of the selected person in a dialog,
 * then applies the chosen orders within one undo mark. show must run before getChildOrder is read
 * for each family.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.ChildOrderDialog;
import nl.oblano.messages.EllipsisMessage;

public final class OrderChildrenAction extends AppAction {

    private final MainWindow window;

    private ChildOrderDialog orderDialog;

    public OrderChildrenAction(final MainWindow window) {
        this.window = window;
        setName(new EllipsisMessage("Action|Child|Order"));
        setActionCommand("ChildOrderAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildOrderAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Get the selected person
        final Person person = window.getViewModel().getSelectedPerson();

        // Show an order dialog
        if (orderDialog == null) {
            // The dialog is created on first use and reused on later invocations.
            orderDialog = new ChildOrderDialog(window);
        }
        orderDialog.show(person);
        if (orderDialog.isCancelled()) {
            // Cancelled
            return;
        }

        // Create a undo mark and change order
        final FamilyTreeDocument document = window.getDocument();
        document.beginEdit("Edit|ChildSorting", person);
        for (final Family family: person.getPartnerFamilies()) {
            // A family with zero or one child has nothing to order and is skipped.
            if (family.getChildren().size() < 2) {
                continue;
            }
            final List<Person> childrenOrder = orderDialog.getChildOrder(family);
            // An empty order from the dialog removes any explicit ordering rather than storing an
            // empty list.
            if (childrenOrder.isEmpty()) {
                family.removeChildOrdering();
            } else {
                family.setChildOrdering(childrenOrder);
            }
        }
        document.endEdit();
    }

}
