package nl.oblano.application.actions;

import nl.oblano.messages.Translator;

public class ViewMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public ViewMenuAction() {
        setName(Translator.literal("Menu|View"));
        setActionCommand("ViewMenuAction");
    }

}
