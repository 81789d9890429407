/*
 * Opens the manual section tied to an ActionType. The superclass receives the manual item, while
 * the name, tooltip and command key are taken from the type.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;

public final class HelpManualAction extends nl.oblano.application.actions.HelpManualAction {

  public HelpManualAction(final MainWindow mainWindow,
                          final ActionType actionType,
                          final boolean setAccelerator) {
    super(mainWindow, actionType.getManualItem());
    setName(literal(actionType.getHelpTags()));
    setTooltip(literal(actionType.getHelpTags()));
    setActionCommand(getActionKey(actionType, setAccelerator));
    // When setAccelerator is false, the accelerator set up by the superclass is cleared.
    if (!setAccelerator) {
      setAccelerator((KeyStroke)null);
    }
  }

  public static String getActionKey(final ActionType actionType, final boolean setAccelerator) {
    // INDEX always gets the plain key whatever the flag. Other types embed their name followed by
    // "- F1 " and true or false, so one type can have distinct actions with and without the
    // accelerator.
    if (actionType == ActionType.INDEX) {
      return "HelpManualAction";
    } else {
      return "HelpManualAction-" + actionType + "- F1 " + setAccelerator;
    }
  }

}
