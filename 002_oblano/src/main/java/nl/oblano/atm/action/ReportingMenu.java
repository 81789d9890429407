package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Translator;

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
        setName(Translator.literal("Menu|Reporting"));
        setActionCommand("ReportingMenuAction");
    }
}
