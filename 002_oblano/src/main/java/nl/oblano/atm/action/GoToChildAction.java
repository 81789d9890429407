/*
 * Moves the view from the selected person to that person's first child, by menu, icon or keyboard
 * shortcut. Nothing happens when the person has no children.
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

public final class GoToChildAction extends AppAction {

  /**
   * Alt+F4 is the fixed key. It is passed together with any user-configured shortcut for
   * GoToChildAction.
   */
  private static final KeyStroke CHILD_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK);

  private final MainWindow app;

  public GoToChildAction(final MainWindow app) {
    super();
    this.app = app;
    setName(Literals.literal("Action|GoTo|Child"));
    setTooltip(Literals.literal("Action|GoTo|Child"));
    setIcons(IconLibrary.IconName.CHILD);
    setActionCommand("GoToChildAction");
    setAccelerators(CHILD_KEY, app.getSettings().getShortcut("GoToChildAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = app.getViewModel().getSelectedPerson();
    // Only the first entry of the children list is used. With children [A, B], the view goes to A.
    if (person.hasChildren()) {
      app.showPerson(person.getChildren().get(0));
    }
  }
}
