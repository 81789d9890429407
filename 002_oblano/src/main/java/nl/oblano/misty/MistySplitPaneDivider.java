/*
 * Supplies a split-pane divider whose one-touch expand buttons are drawn as small triangles in the
 * look-and-feel focus color. The two factory methods build a OneTouchButton with a direction
 * constant and a side of 6 pixels, then apply the "SplitPane.oneTouchButtonsOpaque" default only
 * when it is set. Each button's paint method reads the enclosing divider's orientation and divider
 * size to choose which way its triangle points and how large it is.
 */
package nl.oblano.misty;

import java.awt.Cursor;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class MistySplitPaneDivider extends BasicSplitPaneDivider{

    public MistySplitPaneDivider( BasicSplitPaneUI ui ) {
        super( ui );
    }

     /**
     * Creates the button used to layout the right component of the split pane.
     */

    protected JButton createRightOneTouchButton(){

        Boolean isOpaque;

        // DER marks the button that sends the divider toward the right or bottom component.
        final JButton button = new OneTouchButton( OneTouchButton.DER, splitPane, 6);
        // A missing key yields null, so the button keeps the non-opaque state set in its
        // constructor.
        isOpaque = (Boolean)UIManager.get("SplitPane.oneTouchButtonsOpaque");

        if(isOpaque != null) {
            button.setOpaque(isOpaque.booleanValue());
        }

        return button;
    }

     /**
     * Creates the button used to layout the left component of the split pane.
     */

    protected JButton createLeftOneTouchButton() {

        Boolean isOpaque;

        final JButton button = new OneTouchButton(OneTouchButton.IZQ, splitPane, 6);
        isOpaque = (Boolean)UIManager.get("SplitPane.oneTouchButtonsOpaque");

        if(isOpaque != null) {
            button.setOpaque(isOpaque.booleanValue());
        }

        return button;
    }

    /**
     * An inner, non-static class, so paint can read the enclosing divider's orientation field and
     * getDividerSize().
     */
    protected class OneTouchButton extends JButton {

     /**
       *
       * Identifiers for constants
       */

        public static final int IZQ = 0;
        public static final int DER = 1;

     /**
       * One of the constants DER and IZQ
       */

        private final int direction;

     /**
       * JSpliPane in the system
       */

        private final JSplitPane splitPane;

         /**
       * Size in pixels of the side of the triangled button
       */

        private final int size;


        /**
         * Constructor
         *
         * @param pDirection direction
         * @param pSplitPane split pane
         * @param pSize size
         */

        public OneTouchButton( int pDirection, JSplitPane pSplitPane, int pSize ) {
            this.direction = pDirection;
            this.splitPane = pSplitPane;
            this.size = pSize;
            // The default cursor replaces the divider's resize cursor while the pointer is over
            // the button.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            setFocusPainted(false);
            setBorderPainted(false);
            setRequestFocusEnabled(false);
            setOpaque(false);
        }

        /**
         * Sets the border of the button.
         *
         * @param border border
         */

         public void setBorder(Border border) {
        }

        /**
         * Paints the button.
         *
         * @param g Graphics object
         */

        public void paint( Graphics g ) {

            int[] x = new int[3];
            int[] y = new int[3];
            // The triangle never exceeds the divider's thickness: a 4-pixel divider gives s = 4,
            // while a 10-pixel divider keeps s = 6.
            int s = splitPane != null ? Math.min( getDividerSize(), size ) : size;


            if (splitPane != null) {
                g.setColor(MistyLookAndFeel.getFocusColor());
                // With s = 6 this gives points (0,0), (3,6), (6,0), a triangle pointing down; the
                // IZQ case mirrors it upward, and the horizontal cases point right and left.
                if ((orientation == JSplitPane.VERTICAL_SPLIT) & (direction == DER)) {
                    x[0] = 0;
                    x[1] = s / 2;
                    x[2] = s;
                    y[0] = 0;
                    y[1] = s;
                    y[2] = 0;
                } else if ((orientation == JSplitPane.VERTICAL_SPLIT) & (direction == IZQ)) {
                    x[0] = 0;
                    x[1] = s / 2;
                    x[2] = s;
                    y[0] = s;
                    y[1] = 0;
                    y[2] = s;
                } else if ((orientation == JSplitPane.HORIZONTAL_SPLIT) & (direction == DER)) {
                    x[0] = 0;
                    x[1] = 0;
                    x[2] = s;
                    y[0] = 0;
                    y[1] = s;
                    y[2] = s / 2;
                } else if ((orientation == JSplitPane.HORIZONTAL_SPLIT) & (direction == IZQ)) {
                    x[0] = 0;
                    x[1] = s;
                    x[2] = s;
                    y[0] = s / 2;
                    y[1] = 0;
                    y[2] = s;
                }
                // The fill comes first so that the darker outline drawn next stays visible on its
                // edges.
                g.fillPolygon(x, y, 3);
                g.setColor(MistyLookAndFeel.getFocusColor().darker());
                g.drawPolygon(x, y, 3);
            }

        }

        /**
        * @return false;
        */

        public boolean isFocusable() {
           // Returning false keeps the button out of keyboard focus traversal, matching the
           // constructor's request-focus setting.
           return false;
        }

    }

}
