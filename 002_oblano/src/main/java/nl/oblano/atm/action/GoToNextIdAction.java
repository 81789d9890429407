/*
 * Shows the person that the genealogy data returns as next after the selected one, bound to
 * Alt+Up. The action starts disabled; updateTooltip enables it only when such a person exists.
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

/**
 * Go to the person with the next ID number.
 */
public final class GoToNextIdAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToNextIdAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|NextId"));
    setTooltip(literal("Action|GoTo|NextId"));
    setIcons(IconName.GO_TO_NEXT_ID);
    setActionCommand("GoToNextIdAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToNextIdAction"));
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // findNextPerson is evaluated again at firing time, so the target follows the current
    // selection rather than the one seen when the state was last updated.
    this.mainWindow.showPerson(findNextPerson());
  }

  /**
   * Only the enabled state is recomputed here; the tooltip text stays as set in the constructor.
   */
  public void updateTooltip() {
    setEnabled(findNextPerson() != null);
  }

  private Person findNextPerson() {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    // With no selected person there is no next one, which leaves the action disabled.
    if (person != null) {
      return this.mainWindow.getGenealogyData().getNextPerson(person);
    }
    return null;
  }

}
