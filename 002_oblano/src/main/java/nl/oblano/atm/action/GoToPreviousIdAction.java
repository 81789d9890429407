/*
 * Shows the person that the genealogy data returns as previous to the selected one, bound to
 * Alt+Down. The action starts disabled; updateTooltip enables it only when such a person exists.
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
 * Go to the person with the previous ID number.
 */
public final class GoToPreviousIdAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToPreviousIdAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|PreviousId"));
    setTooltip(literal("Action|GoTo|PreviousId"));
    setIcons(IconName.GO_TO_PREVIOUS_ID);
    setActionCommand("GoToPreviousIdAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToPreviousIdAction"));
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // findPreviousPerson is evaluated again at firing time, so the target follows the current
    // selection rather than the one seen when the state was last updated.
    this.mainWindow.showPerson(findPreviousPerson());
  }

  /**
   * Only the enabled state is recomputed here; the tooltip text stays as set in the constructor.
   */
  public void updateTooltip() {
    setEnabled(findPreviousPerson() != null);
  }

  private Person findPreviousPerson() {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    // With no selected person there is no previous one, which leaves the action disabled.
    if (person != null) {
      return this.mainWindow.getGenealogyData().getPreviousPerson(person);
    }
    return null;
  }

}
