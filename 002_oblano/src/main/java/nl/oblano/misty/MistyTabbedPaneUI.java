package nl.oblano.misty;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabs are drawn as a polygon with a slanted trailing edge inclTab pixels wide; the separate
 * border paint is suppressed.
 */
public class MistyTabbedPaneUI extends BasicTabbedPaneUI {

    /**
     * Width of the slanted edge of a tab
     */

    private final int inclTab = 12;

    /**
     * Shape of a tab
     */

    private Polygon shape;

    /**
     * Returns a UI for a component.
     *
     * @param c component
     *
     * @return a UI for this component
     */

    public static ComponentUI createUI(JComponent c) {
        return new MistyTabbedPaneUI();
    }

    /**
     * Installs default properties.
     */

    protected void installDefaults(){
        super.installDefaults();
        // Leaves 18 pixels of free space to the right of the tab area.
        tabAreaInsets.right = 18;
    }

    /**
     * Forces the text not to exceed the width of the tab. Prevent burst
     * titles, resulting in an irregular depiction. In case a title doesn't
     * fit in a tab it will be truncated.
     *
     * @param tabPlacement Position of the tab NORTH, SOUTH, EAST, WEST
     * @param metrics Physical quantities of a font
     * @param tabIndex Index of a tab
     * @param title Title
     * @param icon Icon if any
     * @param tabRect Rectangle in which the tab itself fits
     * @param iconRect Rectangle in which an icon fits
     * @param textRect Rectangle in which the title fits
     */

    protected void layoutLabel(int tabPlacement, FontMetrics metrics, int tabIndex,
                           String title, Icon icon,
                           Rectangle tabRect, Rectangle iconRect,
                           Rectangle textRect, boolean isSelected ) {
        // Copied so the real tabRect is not shrunk. Text is laid out clear of the slant: a tab of
        // width 80 lays out its label in 68.
        Rectangle temp = new Rectangle( tabRect );
        temp.width -= inclTab;
        super.layoutLabel( tabPlacement, metrics, tabIndex, title,
                           icon, temp, iconRect, textRect, isSelected );
    }

    /**
     * Paints the background of a tab.
     *
     * @param g Graphics object
     * @param tabPlacement Position of the tab NORTH, SOUTH, EAST, WEST
     * @param tabIndex Index of a tab
     * @param x x position
     * @param y y position
     * @param w width
     * @param h height
     * @param isSelected If true the tab is selected
     */

    protected void paintTabBackground( Graphics g, int tabPlacement,
                                       int tabIndex,
                                       int x, int y, int w, int h,
                                       boolean isSelected ) {

        int[] xx;
        int[] yy;

        // TOP: 3-pixel cut top-left corner, flat top up to w - inclTab - 6, a short curve, then a
        // slant down to (x + w, y + h). BOTTOM mirrors it vertically. LEFT and RIGHT are plain
        // rectangles 3 pixels shorter than the tab; RIGHT is also 2 pixels narrower.
        switch( tabPlacement ) {
            case LEFT:
                xx = new int[] { x, x, x + w, x + w, x };
                yy = new int[] { y, y + h - 3, y + h - 3, y, y };
                break;
            case BOTTOM:
                xx = new int[] { x, x, x + 3, x + w - inclTab - 6, x + w - inclTab - 2, x + w - inclTab, x + w, x };
                yy = new int[] { y, y + h - 3, y + h, y + h, y + h - 1, y + h - 3, y, y };
                break;
            case RIGHT:
                xx = new int[] { x, x, x + w - 2, x + w - 2, x };
                yy = new int[] { y, y + h - 3, y + h - 3, y, y };
                break;
            case TOP:
            default:
                xx = new int[] { x, x, x + 3, x + w - inclTab - 6, x + w - inclTab - 2, x + w - inclTab, x + w, x };
                yy = new int[] { y + h, y + 3, y, y, y + 1, y + 3, y + h, y + h };
        }

        // Kept in a field because paintFocusIndicator outlines it. BasicTabbedPaneUI paints a
        // tab's background before its focus indicator, so it always holds the current tab's shape.
        shape = new Polygon( xx, yy, xx.length );

        final Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        if ( isSelected ) {
            g2.setColor( MistyLookAndFeel.getFocusColor() );
        } else {
            // Unselected tabs use their own per-tab background color.
            g2.setColor(tabPane.getBackgroundAt(tabIndex));
        }

        g2.fill( shape );
        g2.setColor( MistyUtils.getShadeColor() );
        g2.draw( shape );
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT );

    }

    /* Calculates the width of a tab.
     *
     * @param tabPlacement Position of the tab
     * @param tabIndex Index of a tab
     * @param metrics  Physical quantities of a font
     */

    protected int calculateTabWidth( int tabPlacement, int tabIndex, FontMetrics metrics ) {
        // Adds 20 pixels, more than the 12 that layoutLabel takes back for the slant.
        return 20 + super.calculateTabWidth( tabPlacement, tabIndex, metrics );
    }


    /**
     * Paints the border of a tab
     * Avoid painting
     */

    protected void paintTabBorder( Graphics g, int tabPlacement,
                                   int tabIndex, int x, int y, int w, int h,
                                   boolean isSelected ) {
    }

    /**
     * Draws the focus indicator.
     *
     * @param g             the graphics object used for painting
     * @param tabPlacement  the placement of the component's tabs
     * @param rects         rectangles for all the tabs
     * @param tabIndex      the tab index where the rectangle is to be drawn
     * @param iconRect      rectangle for the tab's icon
     * @param textRect      rectangle for the tab's text
     * @param isSelected    indicates whether or not this tab is selected
     */

    protected void paintFocusIndicator( Graphics g, int tabPlacement,
                                        Rectangle[] rects, int tabIndex,
                                        Rectangle iconRect,
                                        Rectangle textRect, boolean isSelected ) {
        // Only the selected tab of a focused pane gets the 2-pixel outline. The previous stroke is
        // restored afterwards.
        if ( tabPane.hasFocus() && isSelected ) {
            final Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            final Stroke oldStroke = g2.getStroke();
            g2.setStroke( new BasicStroke( 2.0f ) );
            g2.setColor( UIManager.getColor("ScrollBar.thumbShadow") );
            g2.drawPolygon( shape );
            g2.setStroke( oldStroke );
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT );
        }
    }

}
