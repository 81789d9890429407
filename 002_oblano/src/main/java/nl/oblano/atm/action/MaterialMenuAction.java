package nl.oblano.atm.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Translator;

public final class MaterialMenuAction extends ComboAction {

	public MaterialMenuAction() {
		setName(Translator.literal("Menu|Material"));
		setActionCommand("MaterialMenuAction");
	}

}
