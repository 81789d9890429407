package nl.oblano.application.actions;

import nl.oblano.messages.Translator;

public class ToolsMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public ToolsMenuAction() {
        setName(Translator.literal("Menu|Tools"));
        setActionCommand("ToolsMenuAction");
    }

}
