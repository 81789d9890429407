package nl.oblano.application.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon that paints a base icon with a smaller overlay icon in one of its
 * corners. A missing base or overlay icon is not painted.
 */
public class OverlayIcon implements Icon {

    /**
     * The corner of the base icon where the overlay is painted.
     */
    public enum Anchor {
        UPPER_LEFT
    }

    private final Icon base;
    private final Icon overlay;
    private final Anchor anchor;

    public OverlayIcon(final Icon base, final Icon overlay, final Anchor anchor) {
        this.base = base;
        this.overlay = overlay;
        this.anchor = anchor;
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        if (base != null) {
            base.paintIcon(c, g, x, y);
        }
        // UPPER_LEFT: the overlay starts at the corner of the base icon.
        if (overlay != null && anchor == Anchor.UPPER_LEFT) {
            overlay.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        return base != null ? base.getIconWidth() : (overlay != null ? overlay.getIconWidth() : 0);
    }

    @Override
    public int getIconHeight() {
        return base != null ? base.getIconHeight() : (overlay != null ? overlay.getIconHeight() : 0);
    }

}
