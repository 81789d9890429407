package nl.oblano.application.swing.components;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

/**
 * Action radio button menu item.
 */
public class ActionRadioButtonMenuItem extends JRadioButtonMenuItem {

    public ActionRadioButtonMenuItem(final Action action) {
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
}
