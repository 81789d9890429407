/*
 * Moves the view from the selected person to that person's father, by menu, icon or keyboard
 * shortcut. Nothing happens when no father is recorded.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Literals;

public final class GoToFatherAction extends AppAction {

  /**
   * Alt+F1 is the fixed key. It is set alongside any configured shortcut for GoToFatherAction.
   */
  private static final KeyStroke FATHER_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_DOWN_MASK);

  private final MainWindow app;

  public GoToFatherAction(final MainWindow app) {
    super();
    this.app = app;
    setName(Literals.literal("Action|GoTo|Father"));
    setTooltip(Literals.literal("Action|GoTo|Father"));
    setIcons(IconLibrary.IconName.MAN);
    setActionCommand("GoToFatherAction");
    setAccelerators(FATHER_KEY, app.getSettings().getShortcut("GoToFatherAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = app.getViewModel().getSelectedPerson();
    // A null father means none is recorded; the view then stays where it is.
    if (person.getFather() != null) {
      app.showPerson(person.getFather());
    }
  }
}
