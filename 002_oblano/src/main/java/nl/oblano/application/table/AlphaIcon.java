package nl.oblano.application.table;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Draws an icon with a given alpha value.
 */
public class AlphaIcon implements Icon {

    private final Icon icon;
    private final float alpha;

    /**
     * Constructor.
     *
     * @param icon  the icon to wrap
     * @param alpha the alpha value
     */
    public AlphaIcon(final Icon icon, final float alpha) {
        this.icon = icon;
        this.alpha = alpha;
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        // Paints on a copy of the graphics, so the composite does not reach the caller.
        final Graphics2D g2 = (Graphics2D)g.create();
        // Alpha runs from 0 (invisible) to 1 (opaque); derive throws outside that range.
        g2.setComposite(AlphaComposite.SrcAtop.derive(alpha));
        icon.paintIcon(c, g2, x, y);
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return icon.getIconHeight();
    }

}
