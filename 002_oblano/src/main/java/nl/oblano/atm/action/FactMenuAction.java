package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for the fact menu.
 */
public final class FactMenuAction extends ComboAction {

    /**
     * Only sets the menu name and command; no accelerator is registered.
     */
    public FactMenuAction() {

        setName(Literals.literal("Menu|Fact"));
        setActionCommand("FactMenuAction");

    }

}
