package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for the family menu.
 */
public final class FamilyMenuAction extends ComboAction {

    /**
     * Only sets the menu name and command; no accelerator is registered.
     */
    public FamilyMenuAction() {

        setName(Literals.literal("Menu|Family"));
        setActionCommand("FamilyMenuAction");

    }

}
