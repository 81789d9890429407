package nl.oblano.misty;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Borders of the Misty look and feel.
 */
public final class MistyBorders {

    private MistyBorders() {
    }

    /**
     * A one-pixel shade line around text components. A scroll pane removes it
     * from its view, since the scroll pane draws its own border.
     */
    public static class MistyGeneralBorder extends AbstractBorder implements UIResource {

        private static final Insets INSETS = new Insets(2, 3, 2, 3);

        @Override
        public void paintBorder(final Component c, final Graphics g,
                                final int x, final int y, final int width, final int height) {
            g.setColor(MistyUtils.getShadeColor());
            g.drawRect(x, y, width - 1, height - 1);
        }

        @Override
        public Insets getBorderInsets(final Component c, final Insets insets) {
            insets.set(INSETS.top, INSETS.left, INSETS.bottom, INSETS.right);
            return insets;
        }

    }

}
