/*
 * Named container action for the Material menu; it sets only a label and an action command.
 */
package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

public final class MaterialMenuAction extends ComboAction {

	public MaterialMenuAction() {
		setName(Literals.literal("Menu|Material"));
		setActionCommand("MaterialMenuAction");
	}

}
