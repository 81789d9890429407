/*
 * Action for the View menu; performing it does nothing, as with every ComboAction.
 */
package nl.oblano.application.actions;

import nl.oblano.messages.Literals;

public class ViewMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public ViewMenuAction() {
        setName(Literals.literal("Menu|View"));
        setActionCommand("ViewMenuAction");
    }

}
