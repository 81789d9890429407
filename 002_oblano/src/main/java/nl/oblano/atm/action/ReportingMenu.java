package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

/**
 * A class for the report menu.
 */
public final class ReportingMenu extends ComboAction {

    /**
     * Creates an instance of this class.
     */
    public ReportingMenu() {

        super();
        // The command string identifies this menu, which gets no icon, tooltip or accelerator.
        setName(Literals.literal("Menu|Reporting"));
        setActionCommand("ReportingMenuAction");
    }
}
