package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Translator;

/**
 * This class represents the action for the family menu.
 */
public final class FamilyMenuAction extends ComboAction {

    /**
     * Only sets the menu name and command; no accelerator is registered.
     */
    public FamilyMenuAction() {

        setName(Translator.literal("Menu|Family"));
        setActionCommand("FamilyMenuAction");

    }

}
