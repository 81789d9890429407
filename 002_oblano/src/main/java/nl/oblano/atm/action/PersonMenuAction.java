package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for the person menu.
 */
public final class PersonMenuAction extends ComboAction {

    /**
     * Only sets the menu name and command; no accelerator is registered.
     */
    public PersonMenuAction() {

        setName(Literals.literal("Menu|Person"));
        setActionCommand("PersonMenuAction");

    }

}
