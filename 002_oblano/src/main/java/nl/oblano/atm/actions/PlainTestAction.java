package nl.oblano.atm.actions;

import nl.oblano.application.actions.BaseAction;
import nl.oblano.messages.PlainText;

/**
 * This class describes a dummy action.
 */
public final class PlainTestAction extends BaseAction {


    /**
     * Creates an instance.
     */
    public PlainTestAction() {
        setName(new PlainText("Test"));
    }

}
