/*
 * Opens the data window and fires that window's own find action. The header panel's components are
 * scanned for a tool button whose action has the command "FindAction" and is enabled, and that
 * action is fired once.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.Component;
import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.TableSearchBaseAction;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.EllipsisMessage;

public final class FindPersonAction extends TableSearchBaseAction {

  private final MainWindow mainWindow;

  public FindPersonAction(final MainWindow mainWindow) {
    super(mainWindow);
    this.mainWindow = mainWindow;
    setName(new EllipsisMessage("Action|Find|Person"));
    setTooltip(literal("Action|Find|Person"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    mainWindow.showDataWindow();
    for (final Component component : mainWindow.getDataWindow().getHeaderPanel().getComponents()) {
      if (component instanceof LightToolButton b) {
        AppAction action = (AppAction)b.getAction();
        if (action != null
            && action.getActionCommand().equals("FindAction")
            && action.isEnabled()) {
          // The forwarded event carries this action as its source and no command string. The loop
          // stops at the first match; nothing happens if no button matches or the match is
          // disabled.
          action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                                 null));
          break;
        }
      }
    }
  }

}
