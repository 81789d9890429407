/*
 * Lets the user reorder the partner families of the selected person in a dialog and stores the
 * chosen order as one undo edit. The dialog is created once and reused; each run loads the person
 * into it, shows it, and only applies the result when the dialog was not cancelled.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.PartnerOrderDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * Sets the order of the partner families of the person in view.
 */
public final class PartnerOrderAction extends AppAction {

    private final MainWindow window;
    /**
     * Created on first use and kept, so later runs reuse the same dialog.
     */
    private PartnerOrderDialog orderDialog;

    public PartnerOrderAction(final MainWindow window) {
        this.window = window;
        setName(new EllipsisMessage("Action|Partner|Order"));
        setActionCommand("PartnerOrderAction");
        setAccelerators(null, window.getSettings().getShortcut("PartnerOrderAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final Person person = window.getViewModel().getSelectedPerson();
        if (orderDialog == null) {
            orderDialog = new PartnerOrderDialog(window);
        }
        // Loaded on every run before the dialog is shown, since the reused dialog is not rebuilt
        // for each person.
        orderDialog.showPartnersOf(person);
        orderDialog.setVisible(true);
        if (orderDialog.isCancelled()) {
            return;
        }
        final List<Family> familyOrder = orderDialog.getPartnerFamilies();
        final FamilyTreeDocument document = window.getDocument();
        // Everything up to endEdit forms a single undo step named by this key.
        document.beginEdit("Edit|PartnerSorting", person);
        // An empty order removes the explicit ordering instead of storing an empty one.
        if (familyOrder.isEmpty()) {
            person.removePartnerFamilyOrdering();
        } else {
            person.setPartnerFamilyOrdering(familyOrder);
        }
        document.endEdit();
    }

}
