package nl.oblano.application.actions;

import nl.oblano.messages.Translator;

public class HelpMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public HelpMenuAction() {
        setName(Translator.literal("Menu|Help"));
        setActionCommand("HelpMenuAction");
    }

}
