package nl.oblano.atm.editor.field;

import java.awt.event.ActionEvent;

import nl.oblano.application.swing.components.ActionButton;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.RecentPersonAction;
import nl.oblano.atm.action.RecentPersonsMenu;

/**
 * Class for a button that opens a navigation menu of recently visited persons.
 */
public final class NavigationMenuButton extends ActionButton {

  public NavigationMenuButton(final MainWindow window) {
    super(new NavigationMenuAction(window));
  }


  /**
   * Action that rebuilds its popup on every activation from the actions returned by
   * updateTooltip().
   */
  private static class NavigationMenuAction extends RecentPersonsMenu {

    private final ActionPopupMenu popupMenu;

    NavigationMenuAction(final MainWindow window) {
      super(window);
      popupMenu = new ActionPopupMenu();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

      final Object source = e.getSource();
      // Only a NavigationMenuButton can be the popup's anchor, so events from other sources are
      // ignored.
      if (!(source instanceof NavigationMenuButton)) return;

      final NavigationMenuButton button = (NavigationMenuButton)source;

      // Entries from the previous opening are removed first, so none are listed twice.
      popupMenu.removeAll();
      for (final RecentPersonAction action : updateTooltip()) {
        popupMenu.add(action);
      }

      // Shows the popup directly below the button: x is 0 and y is the button height.
      popupMenu.show(button, 0, button.getHeight());

    }
  }
}
