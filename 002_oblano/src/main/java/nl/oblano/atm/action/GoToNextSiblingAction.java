/*
 * Moves to the next sibling of the selected person, in the order returned by
 * GenealogyUtil.getSiblings, wrapping from the last sibling to the first. Bound to Alt+F6 plus any
 * shortcut from the settings.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.GenealogyUtil;

public final class GoToNextSiblingAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_F6, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToNextSiblingAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|NextSibling"));
    setTooltip(literal("Action|GoTo|NextSibling"));
    setIcons(IconName.GO_TO_NEXT_SIBLING);
    setActionCommand("GoToNextSiblingAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToNextSiblingAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    this.mainWindow.showPerson(findNextSibling(person));
  }

  private static Person findNextSibling(final Person person) {
    final List<Person> siblings = GenealogyUtil.getSiblings(person);
    final int index = siblings.indexOf(person);
    // Example: with siblings [A, B, C] and C selected, the index is 2 and 3 < 3 fails, so A is
    // returned. A person missing from the list has index -1 and also gets the first sibling. The
    // list is read at index 0 in those cases, so it must not be empty.
    if (index + 1 < siblings.size()) {
      return siblings.get(index + 1);
    } else {
      return siblings.get(0);
    }
  }

}
