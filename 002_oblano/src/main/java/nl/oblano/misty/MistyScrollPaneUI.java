package nl.oblano.misty;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * Scroll pane UI that leaves the pane non-opaque and strips a Misty general border from the view.
 * The opacity it found is put back on uninstall.
 */
public class MistyScrollPaneUI extends BasicScrollPaneUI {

    /**
     * Keeps the old opaque value
     */

    protected boolean oldOpaque;

    /**
     * Returns a UI for a component.
     *
     * @param c component
     *
     * @return a UI for this component
     */

    public static ComponentUI createUI(JComponent c) {
        return new MistyScrollPaneUI();
    }

    /**
     * Installs a UI for a component.
     *
     * @param c component
     */

    public void installUI( JComponent c ) {

        super.installUI(c);

        JScrollPane sp = (JScrollPane)c;
        // Either scroll bar may be null, so each is checked before its client property is set.
        if( sp.getHorizontalScrollBar() != null ) {
            sp.getHorizontalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE );
        }
        if( sp.getVerticalScrollBar() != null ) {
            sp.getVerticalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.FALSE );
        }
        // Saved before clearing so uninstallUI can restore it. createUI returns a new instance per
        // pane, so the field belongs to that one pane.
        oldOpaque = sp.isOpaque();
        sp.setOpaque(false);

        if( sp.getViewport().getView() instanceof JComponent ) {
            JComponent view = (JComponent)sp.getViewport().getView();
            // Only a MistyGeneralBorder is removed; any other view border is kept.
            if( view.getBorder() instanceof MistyBorders.MistyGeneralBorder ) {
                view.setBorder(null);
            }
        }

    }

    /**
     * Uninstalls a UI for a component.
     *
     * @param c component
     */

    public void uninstallUI(JComponent c) {

        super.uninstallUI(c);

        c.setOpaque(oldOpaque);

    }

}
