/*
 * Forward button of the selection history, bound to Alt+Right. Firing it calls the selection
 * manager's back() and then shows whichever person the view model selects afterwards. It starts
 * disabled; updateForPerson enables it and names the target in the tooltip.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.MessageKey;

public final class GoToNextAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToNextAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|Next"));
    setTooltip(literal("Action|GoTo|Next"));
    setIcons(IconName.GO_FORWARD);
    setActionCommand("GoToNextAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToNextAction"));
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // showPerson reads the view model's selection after back() has moved it, so the history step
    // must come first.
    this.mainWindow.getSelectionManager().back();
    this.mainWindow.showPerson(this.mainWindow.getViewModel().getSelectedPerson());
  }

  /**
   * A null person means there is no target: the action is disabled and shows the generic tooltip.
   * Otherwise it is enabled, with a tooltip naming that person.
   */
  public void updateForPerson(final Person person) {
    setEnabled(person != null);
    if (person == null) {
      setTooltip(literal("Action|GoTo|Next"));
    } else {
      setTooltip(new MessageKey("Action|GoTo|Person", person));
    }
  }

}
