package nl.oblano.application.swing.components;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Action menu item.
 */
public class ActionMenuItem extends JMenuItem {

    /**
     * The Action supplies the text, icon and enabled state. The empty setToolTipText below drops
     * its tooltip.
     */
    public ActionMenuItem(final Action action) {
        super(action);
    }

    /**
     * Overridden method; setToolTipText has no effect,
     * so the item shows no tooltip.
     *
     * @param text the tooltip text
     */
    @Override
    public void setToolTipText(final String text) {
    }

    @Override
    public String toString() {
        return "MenuItem "+getText();
    }

}
