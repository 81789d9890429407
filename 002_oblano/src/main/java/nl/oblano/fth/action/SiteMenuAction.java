/*
 * A named menu entry with the command "SiteMenuAction". It overrides nothing from ComboAction.
 */
package nl.oblano.fth.action;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

/**
 * The Site menu.
 */
public final class SiteMenuAction extends ComboAction {

    public SiteMenuAction() {
        setName(Literals.literal("Menu|Site"));
        setActionCommand("SiteMenuAction");
    }

}
