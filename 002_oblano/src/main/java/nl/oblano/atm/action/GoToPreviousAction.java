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

/**
 * Back button of the selection history, bound to Alt+Left. Firing it calls the selection manager's
 * forward() and then shows whichever person the view model selects afterwards. It starts disabled;
 * updateForPerson enables it and names the target in the tooltip.
 */
public final class GoToPreviousAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToPreviousAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|Previous"));
    setTooltip(literal("Action|GoTo|Previous"));
    setIcons(IconName.GO_BACK);
    setActionCommand("GoToPreviousAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToPreviousAction"));
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // showPerson reads the view model's selection after forward() has moved it, so the history
    // step must come first.
    this.mainWindow.getSelectionManager().forward();
    this.mainWindow.showPerson(this.mainWindow.getViewModel().getSelectedPerson());
  }

  /**
   * A null person means there is no target: the action is disabled and shows the generic tooltip.
   * Otherwise it is enabled, with a tooltip naming that person.
   */
  public void updateForPerson(final Person person) {
    setEnabled(person != null);
    if (person == null) {
      setTooltip(literal("Action|GoTo|Previous"));
    } else {
      setTooltip(new MessageKey("Action|GoTo|Person", person));
    }
  }

}
