/*
 * Menu bar whose addMenu wraps an Action in an ActionMenu, appends it and returns it so the caller
 * can fill it.
 */
package nl.oblano.application.swing.components;

import javax.swing.Action;
import javax.swing.JMenuBar;

/**
 * Action menu bar.
 */
public class ActionMenuBar extends JMenuBar {

    public ActionMenu addMenu(final Action action) {
        final ActionMenu actionMenu = new ActionMenu(action);
        add(actionMenu);
        return actionMenu;
    }

}
