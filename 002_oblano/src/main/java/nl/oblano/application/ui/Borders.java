package nl.oblano.application.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import nl.oblano.application.widgets.ScrollContainer;

/**
 * A class that contains several new border types.
 */
@SuppressWarnings ("unused")
public final class Borders {

    // Shared instances. The line borders read their colors at class load, so a later look and feel
    // change does not recolor them.
    private static final Border raisedBorder = new RaisedLineBorder();
    private static final Border insetBorder = new ShadowLineBorder();
    // 5 pixels at top and bottom, 7 at left and right.
    private static final Border emptyBorder = new EmptyBorder(5, 7, 5, 7);
    private static final Border framedBorder =
        new CompoundBorder(new EtchedBorder(), emptyBorder);


    /**
     * Wraps the given component in a scroll pane.
     * Both scroll bars are shown as needed.
     * Components that are neither Scrollable nor a Box are wrapped in a scroll container first.
     * Except for tables, lists, text areas and boxes, the scroll pane gets an empty border.
     * @param component the component that needs to be wrapped
     * @return a scroll pane with the given component
     */
    public static JScrollPane wrapInScrollPane(final Component component) {
        // 20 and 30 are ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED and
        // HORIZONTAL_SCROLLBAR_AS_NEEDED.
        return wrapInScrollPane(component, 20, 30);
    }

    /**
     * Wraps the given component in a scroll pane with a fixed preferred size.
     * Both scroll bars are shown as needed.
     * Components that are neither Scrollable nor a Box are wrapped in a scroll container first.
     * Except for tables, lists, text areas and boxes, the scroll pane gets an empty border.
     * @param component     the component that needs to be wrapped
     * @param prefSize the preferred size of the returned scroll pane
     * @return a scroll pane with the given component
     */
    public static JScrollPane wrapInScrollPane(final Component component, final Dimension prefSize) {
        // The preferred size is set after wrapping, so it applies to the scroll pane, not to the
        // component.
        final JScrollPane scrollPane = wrapInScrollPane(component, 20, 30);
        scrollPane.setPreferredSize(prefSize);
        return scrollPane;
    }

    /**
     * Wraps the given component in a scroll pane.
     * Components that are neither Scrollable nor a Box are wrapped in a scroll container first.
     * Except for tables, lists, text areas and boxes, the scroll pane gets an empty border.
     * @param component the component that needs to be wrapped
     * @return a scroll pane with the given component
     */
    public static JScrollPane wrapInScrollPane(Component component, final int vBarPolicy, final int hBarPolicy) {
        // From here on component may be the ScrollContainer. A wrapped component therefore always
        // gets the empty border below.
        if(!(component instanceof Scrollable) && !(component instanceof Box)) {
            ScrollContainer container = new ScrollContainer(vBarPolicy, hBarPolicy);
            container.add(component);
            component = container;
        }
        final JScrollPane scrollPane = new JScrollPane(component, vBarPolicy, hBarPolicy);
        // Tables, lists, text areas and boxes keep the scroll pane's own border. Everything else
        // loses it.
        if(!(component instanceof JTable) && !(component instanceof JList) &&
           !(component instanceof JTextArea) && !(component instanceof Box)) {
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
        }
        return scrollPane;
    }

    /**
     * Returns a raised border.
     * @return a raised border
     */
    public static Border getRaisedBorder() {
        return raisedBorder;
    }

    /**
     * Returns an inset border.
     * @return an inset border
     */
    public static Border getInsetBorder() {
        return insetBorder;
    }

    /**
     * Returns the empty border.
     * @return the empty border
     */
    public static Border getEmptyBorder() {
        return emptyBorder;
    }

    /**
     * Gives the component the empty border and returns it.
     * @param component the component
     * @return the component
     */
    public static JComponent create(final JComponent component) {
        component.setBorder(getEmptyBorder());
        return component;
    }

    /**
     * Returns the framed border.
     * @return the framed border
     */
    public static Border getFramedBorder() {
        return framedBorder;
    }

    /**
     * A border class which has a raised appearance.
     */
    private static final class RaisedLineBorder extends AbstractBorder {

        /**
         * The same Insets object is returned on every call. The two-argument form fills the
         * caller's object instead.
         */
        private static final Insets insets = new Insets(1, 1, 1, 1);
        private final Color highlight, shadow;

        private RaisedLineBorder() {
            this.highlight = UIManager.getColor("controlLtHighlight");
            this.shadow = UIManager.getColor("controlDkShadow");
        }

        @Override
        public Insets getBorderInsets(final Component c) {
            return insets;
        }

        @Override
        public Insets getBorderInsets(final Component c, final Insets newInsets) {
            newInsets.top = 1;
            newInsets.left = 1;
            newInsets.bottom = 1;
            newInsets.right = 1;
            return newInsets;
        }

        @Override
        public void paintBorder(final Component c, final Graphics g,
                                final int x, final int y, final int width, final int height) {
            // Translated so the drawing can use 0-based coordinates, and undone at the end so g is
            // unchanged for later painting. Highlight goes on the top and left edges, shadow on
            // the bottom and right. For 10x4, the shadow overdraws the pixels at (9,0) and (0,3).
            g.translate(x, y);
            g.setColor(this.highlight);
            g.fillRect(0, 0, width, 1);
            g.fillRect(0, 1, 1, height - 1);
            g.setColor(this.shadow);
            g.fillRect(0, height - 1, width, 1);
            g.fillRect(width - 1, 0, 1, height);
            g.translate(-x, -y);
        }

    }

    /**
     * A border class which has an inset appearance.
     */
    private static final class ShadowLineBorder extends AbstractBorder {

        /**
         * No top inset. Only left, right and bottom reserve one pixel.
         */
        private static final Insets insets = new Insets(0, 1, 1, 1);
        private final Color shadow;

        private ShadowLineBorder() {
            this.shadow = UIManager.getColor("controlDkShadow");
        }

        @Override
        public Insets getBorderInsets(final Component c) {
            return insets;
        }

        @Override
        public Insets getBorderInsets(final Component c, final Insets newInsets) {
            newInsets.top = 0;
            newInsets.left = 1;
            newInsets.bottom = 1;
            newInsets.right = 1;
            return newInsets;
        }

        @Override
        public void paintBorder(final Component c, final Graphics g,
                                final int x, final int y, final int width, final int height) {
            g.setColor(this.shadow);
            // width - 1 and height - 1 keep the outline on the outermost pixels. A 10-wide border
            // spans x to x+9.
            g.drawRect(x, y, width - 1, height - 1);
        }

    }

}
