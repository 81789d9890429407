/*
 * Shows the mother of the selected person. A person with no recorded mother leaves the view
 * unchanged.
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

public final class GoToMotherAction extends AppAction {

  /**
   * Built-in key stroke Alt+F2; the shortcut from the settings is passed alongside it.
   */
  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_F2, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToMotherAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|Mother"));
    setTooltip(literal("Action|GoTo|Mother"));
    setIcons(IconName.WOMAN);
    setActionCommand("GoToMotherAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToMotherAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    // Skipped when no mother is recorded, so showPerson never receives null from this action.
    if (person.getMother() != null) {
      this.mainWindow.showPerson(person.getMother());
    }
  }

}
