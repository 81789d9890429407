package nl.oblano.atm.actions;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.PlainText;

/**
 * This class describes a dummy action.
 */
public final class PlainTestAction extends ComboAction {


    /**
     * Creates an instance.
     */
    public PlainTestAction() {
        setName(new PlainText("Test"));
    }

}
