package nl.oblano.application.swing.components;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item driven by an Action. The empty setToolTipText below also drops any tooltip
 * the Action provides.
 */
public class ActionCheckBoxMenuItem extends JCheckBoxMenuItem {

    public ActionCheckBoxMenuItem(final Action action) {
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
        return "CheckBoxMenuItem "+getText();
    }

}
