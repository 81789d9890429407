/*
 * Asks for an ID number in a dialog and shows the person with that ID, bound to Alt+G. The dialog
 * is created on first use and reused; a cancel ends the action without navigating.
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
import nl.oblano.atm.dialog.IdNumberDialog;
import nl.oblano.messages.EllipsisMessage;

public final class GoToPersonWithIdAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_G, KeyEvent.ALT_DOWN_MASK);

  /**
   * Created on the first firing in SELECT mode and kept for later firings, so its state carries
   * over between uses.
   */
  private IdNumberDialog personIdDialog;
  private final MainWindow mainWindow;

  public GoToPersonWithIdAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(new EllipsisMessage("Action|GoTo|PersonWithId"));
    setTooltip(literal("Action|GoTo|PersonWithId"));
    setIcons(IconName.GO_TO_PERSON);
    setActionCommand("GoToPersonWithIdAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToPersonWithIdAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (personIdDialog == null) {
      personIdDialog = new IdNumberDialog(mainWindow, IdNumberDialog.IdNumberMode.SELECT);
    }
    personIdDialog.setVisible(true);
    if (personIdDialog.isCancelled()) {
      return;
    }
    // The selected ID is read only after the cancel check, unwrapped with intValue(), and looked
    // up in the genealogy data.
    final Person person = mainWindow.getGenealogyData().getPerson(personIdDialog.getSelectedId().intValue());
    mainWindow.showPerson(person);
  }

}
