package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for the edit menu.
 */
public final class EditMenuAction extends ComboAction {

    /**
     * Only sets the menu name and command; no accelerator is registered.
     */
    public EditMenuAction() {

        setName(Literals.literal("Menu|Edit"));
        setActionCommand("EditMenuAction");

    }

}
