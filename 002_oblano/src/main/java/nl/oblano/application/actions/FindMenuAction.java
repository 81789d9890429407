/*
 * Supplies the name and command of the Find menu as a combo action.
 */
package nl.oblano.application.actions;

import nl.oblano.messages.Literals;

public class FindMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public FindMenuAction() {
        setName(Literals.literal("Menu|Find"));
        setActionCommand("FindMenuAction");
    }

}
