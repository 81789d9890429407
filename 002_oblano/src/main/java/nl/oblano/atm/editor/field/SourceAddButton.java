package nl.oblano.atm.editor.field;

import nl.oblano.application.swing.components.RadioMenuItem;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.RecentPersonsMenu;

/**
 * Class for a button that provides a placeholder for a source selector.
 */
public final class SourceAddButton extends RadioMenuItem {

  /**
   * Each button wraps its own new RecentPersonsMenu bound to the given window.
   */
  public SourceAddButton(final MainWindow window) {
    super(new RecentPersonsMenu(window));
  }

}
