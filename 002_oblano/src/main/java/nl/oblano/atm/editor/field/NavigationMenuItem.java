package nl.oblano.atm.editor.field;

import nl.oblano.application.swing.components.RadioMenuItem;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.RecentPersonsMenu;

/**
 * Class for a menu item that lists the recently visited persons to go to.
 */
public final class NavigationMenuItem extends RadioMenuItem {

  /**
   * Each button wraps its own new RecentPersonsMenu bound to the given window.
   */
  public NavigationMenuItem(final MainWindow window) {
    super(new RecentPersonsMenu(window));
  }

}
