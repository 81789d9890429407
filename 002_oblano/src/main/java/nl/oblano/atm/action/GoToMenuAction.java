/*
 * Combo action that only carries the "Go to" menu label and its command key, with no behaviour of
 * its own.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import nl.oblano.application.actions.ComboAction;

public final class GoToMenuAction extends ComboAction {

  public GoToMenuAction() {
    setName(literal("Menu|GoTo"));
    setActionCommand("GoToMenuAction");
  }

}
