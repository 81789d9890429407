/*
 * Action for the Tools menu; performing it does nothing, as with every ComboAction.
 */
package nl.oblano.application.actions;

import nl.oblano.messages.Literals;

public class ToolsMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public ToolsMenuAction() {
        setName(Literals.literal("Menu|Tools"));
        setActionCommand("ToolsMenuAction");
    }

}
