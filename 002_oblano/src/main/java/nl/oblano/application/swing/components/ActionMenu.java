/*
 * Builds a submenu from an Action and turns each Action added to it into the matching kind of menu
 * item, chosen by the Action's type. Tooltips are switched off for the menu, and toString gives
 * the class name followed by the menu text in brackets.
 */
package nl.oblano.application.swing.components;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import nl.oblano.application.actions.CheckAction;
import nl.oblano.application.actions.ComboAction;
import nl.oblano.application.actions.ListAction;
import nl.oblano.application.actions.ToggleAction;

/**
 * Action menu.
 */
public class ActionMenu extends JMenu {

    public ActionMenu(final Action action) {
        super(action);
    }

    @Override
    public JMenuItem add(final Action action) {
        // The type checks run in this order, so an Action that is of several of these types gets
        // the item for the first one that matches. Any Action that matches none of them becomes a
        // plain ActionMenuItem.
        if(action instanceof ToggleAction) {
            return add(new ToggleMenuItem((ToggleAction) action));
        }
        if(action instanceof ComboAction) {
            return add(new ActionMenu(action));
        }
        if(action instanceof CheckAction) {
            return add(new ActionCheckBoxMenuItem(action));
        }
        if(action instanceof ListAction) {
            return add(new ActionRadioButtonMenuItem(action));
        }
        return add(new ActionMenuItem(action));
    }

    /**
     * Overridden method; setToolTipText has no effect,
     * so the menu shows no tooltip.
     *
     * @param text the tooltip text
     */
    @Override
    public void setToolTipText(final String text) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+" ["+getText()+"]";
    }

}
