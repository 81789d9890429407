package nl.oblano.application.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import nl.oblano.application.ui.component.ScrollablePanel;

/**
 * This class supplies some standard scroll panes
 * and some standard borders used in these.
 */

public final class ScrollPaneHelper {

    /**
     * Shared instances. Their colors are read from UIManager once, when the class loads, so a
     * later look-and-feel change does not update them.
     */
    private static final Border raisedBorder;
    private static final Border sunkenBorder;
    private static final Border emptyBorder;
    private static final Border etchedBorder;

    static {
        raisedBorder = new RaisedBorder();
        sunkenBorder = new OutlineBorder();
        emptyBorder = new EmptyBorder(5, 7, 5, 7);
        // The etched line is on the outside, with the 5/7 pixel padding inside it.
        etchedBorder = new CompoundBorder(new EtchedBorder(), emptyBorder);
    }

    /**
     * This method returns a scroll pane.
     *
     * @param component The component to add to the scroll pane.
     * @return A scroll pane.
     */

    public static JScrollPane createScrollPane(final Component component) {
        return createScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * This convenience method returns a scroll pane with a given dimension.
     *
     * @param component The component to add to the scroll pane.
     * @param dimension The dimension of the new scroll pane.
     * @return A scroll pane.
     */

    public static JScrollPane createScrollPane(final Component component,
                                               final Dimension dimension) {
        final JScrollPane scrollPane = createScrollPane(component,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(dimension);
        return scrollPane;
    }

    /**
     * This method returns a scroll pane.
     *
     * @param component         The component to add to the scroll pane.
     * @param vScrollBarPolicy  The vertical scroll bar policy
     * @param hScrollBarPolicy  The horizontal scroll bar policy
     * @return A scroll pane.
     */

    public static JScrollPane createScrollPane(
            final Component component,
            final int vScrollBarPolicy,
            final int hScrollBarPolicy) {
        Component comp = component;
        // Components that are neither Scrollable nor a Box are wrapped in a ScrollablePanel with
        // the same scroll bar policies.
        if(!(comp instanceof Scrollable) &&  !(comp instanceof Box)){
            ScrollablePanel scrollablePanel = new ScrollablePanel(vScrollBarPolicy, hScrollBarPolicy);
            scrollablePanel.add(comp);
            comp = scrollablePanel;
        }
        final JScrollPane scrollPane = new JScrollPane(comp, vScrollBarPolicy, hScrollBarPolicy);
        // This checks the possibly wrapped component. A wrapped component therefore always loses
        // the border, while tables, lists, text areas and boxes keep the scroll pane's default
        // border.
        if(!(comp instanceof JTable) && !(comp instanceof JList) && !(comp instanceof JTextArea) && !(comp instanceof Box)) {
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
        }
        return scrollPane;
    }

    /**
     * This method returns a raised border.
     *
     * @return A border.
     */

    public static Border getRaisedBorder() {
        return raisedBorder;
    }

    /**
     * This method returns a sunken border.
     *
     * @return A border.
     */

    public static Border getSunkenBorder() {
        return sunkenBorder;
    }

    /**
     * This method returns an empty border.
     *
     * @return A border.
     */

    public static Border getEmptyBorder() {
        return emptyBorder;
    }

    /**
     * This method returns an etched border.
     *
     * @return A border.
     */

    public static Border getEtchedBorder() {
        return etchedBorder;
    }

    /**
     * This class represents a raised border.
     */

    private static final class RaisedBorder extends AbstractBorder {

        /**
         * One Insets object is shared by every call to the one-argument getBorderInsets, so
         * callers must not modify the returned object.
         */
        private final static Insets insets = new Insets(1, 1, 1, 1);

        private final Color highlightColor;
        private final Color shadowColor;

        /**
         * Instantiates a new raised border.
         */

        private RaisedBorder() {
            super();
            highlightColor = UIManager.getColor("controlLtHighlight");
            shadowColor = UIManager.getColor("controlDkShadow");
        }

        @Override
        public Insets getBorderInsets(final Component c) {
            return insets;
        }

        @Override
        public Insets getBorderInsets(final Component c, final Insets i) {
            // Fills the caller's Insets instead of allocating a new one.
            i.top = 1;
            i.left = 1;
            i.bottom = 1;
            i.right = 1;
            return i;
        }

        @Override
        public void paintBorder(
                final Component c,
                final Graphics g,
                final int x,
                final int y,
                final int width,
                final int height) {
            // Drawing uses coordinates relative to the border's origin. The translation is undone
            // at the end so the Graphics is left as it was.
            g.translate(x, y);

            g.setColor(highlightColor);
            g.fillRect(0, 0, width, 1);
            g.fillRect(0, 1, 1, height - 1);

            // Shadow is drawn after highlight, so it covers the top-right corner. For width 10 and
            // height 4: highlight covers row 0 and column 0 of rows 1-3, while shadow covers row 3
            // and column 9 of rows 0-3.
            g.setColor(shadowColor);
            g.fillRect(0, height - 1, width, 1);
            g.fillRect(width - 1, 0, 1, height);

            g.translate(-x, -y);
        }

    }
    /**
     * This class represents a simple one-pixel's outline border.
     */

    private static final class OutlineBorder extends AbstractBorder {

        private final static Insets insets = new Insets(0, 1, 1,1);

        private final Color shadowColor;

        /**
         * Instantiates a new outline border.
         */

        private OutlineBorder() {
            super();
            shadowColor = UIManager.getColor("controlDkShadow");
        }

        @Override
        public Insets getBorderInsets(final Component c) {
            return insets;
        }

        @Override
        public Insets getBorderInsets(final Component c, final Insets i) {
            i.top = 0;
            i.left = 1;
            i.bottom = 1;
            i.right = 1;
            return i;
        }


        @Override
        public void paintBorder(
                final Component c,
                final Graphics g,
                final int x,
                final int y,
                final int width,
                final int height) {
            g.setColor(shadowColor);
            // drawRect covers width + 1 pixels, so width - 1 keeps the outline inside the area.
            // For example, width 10 draws from x to x + 9.
            g.drawRect(x, y, width - 1, height - 1);
        }

    }

}
