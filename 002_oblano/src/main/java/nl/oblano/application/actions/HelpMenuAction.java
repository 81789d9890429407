/*
 * Action for the Help menu; performing it does nothing, as with every ComboAction.
 */
package nl.oblano.application.actions;

import nl.oblano.messages.Literals;

public class HelpMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public HelpMenuAction() {
        setName(Literals.literal("Menu|Help"));
        setActionCommand("HelpMenuAction");
    }

}
