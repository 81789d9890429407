package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Translator;

public final class MaintenanceMenuAction extends ComboAction {

    public MaintenanceMenuAction() {
        setName(Translator.literal("Menu|Maintenance"));
        setActionCommand("MaintenanceMenuAction");
    }

}
