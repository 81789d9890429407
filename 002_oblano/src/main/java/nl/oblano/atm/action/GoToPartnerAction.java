/*
 * Shows the partner of the selected person within the family currently selected in the view model,
 * bound to Alt+F3 plus any shortcut from the settings.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;

public final class GoToPartnerAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_F3, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToPartnerAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|Partner"));
    setTooltip(literal("Action|GoTo|Partner"));
    setIcons(IconName.COUPLE);
    setActionCommand("GoToPartnerAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToPartnerAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    final Family family = this.mainWindow.getViewModel().getSelectedFamily();
    // The partner comes from the selected family, so when there are several partner families, the
    // one on screen decides who is shown.
    this.mainWindow.showPerson(family.getPartnerOf(person));
  }

}
