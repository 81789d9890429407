/*
 * Named container action for the Maintenance menu; it sets only a label and an action command and
 * has no behaviour of its own.
 */
package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

public final class MaintenanceMenuAction extends ComboAction {

    public MaintenanceMenuAction() {
        setName(Literals.literal("Menu|Maintenance"));
        setActionCommand("MaintenanceMenuAction");
    }

}
