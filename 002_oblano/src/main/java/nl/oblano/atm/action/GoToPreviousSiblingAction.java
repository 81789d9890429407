/*
 * Moves to the previous sibling of the selected person, in the order returned by
 * GenealogyUtil.getSiblings, wrapping from the first sibling to the last. Bound to Alt+F5 plus any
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

public final class GoToPreviousSiblingAction extends AppAction {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_F5, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToPreviousSiblingAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|PreviousSibling"));
    setTooltip(literal("Action|GoTo|PreviousSibling"));
    setIcons(IconName.GO_TO_PREVIOUS_SIBLING);
    setActionCommand("GoToPreviousSiblingAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToPreviousSiblingAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    this.mainWindow.showPerson(findPreviousSibling(person));
  }

  private static Person findPreviousSibling(final Person person) {
    final List<Person> siblings = GenealogyUtil.getSiblings(person);
    final int index = siblings.indexOf(person);
    // Example: with siblings [A, B, C] and A selected, the index is 0, so C is returned through
    // getLast. A person missing from the list has index -1 and also gets the last sibling; the
    // list must not be empty for getLast to succeed.
    if (index > 0) {
      return siblings.get(index - 1);
    } else {
      return siblings.getLast();
    }
  }

}
