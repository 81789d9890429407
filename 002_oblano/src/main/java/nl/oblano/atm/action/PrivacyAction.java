package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.PlainText;

public final class PrivacyAction extends ComboAction {


    public PrivacyAction() {
        // The name is fixed plain text, not looked up through Literals.
        setName(new PlainText("Privé"));
    }


}
