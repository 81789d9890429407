package nl.oblano.application.swing.components;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Split pane dividing its space between two components at a given ratio.
 */
public class SplitPane extends JSplitPane {

    /**
     * Set until the first layout of the shown pane has placed the divider at the ratio.
     */
    private boolean initialLayout = true;

    /**
     * Creates a split pane. The ratio is the share of the first component, both for the initial
     * divider location and when the pane is resized.
     */
    public SplitPane(
        final Orientation orientation,
        final JComponent firstComponent,
        final JComponent secondComponent,
        final double ratio ) {
        super( orientation.getSplitOrientation(), true, firstComponent, secondComponent );
        setResizeWeight( ratio );
        setBorder( null );
    }

    @Override
    public void doLayout() {
        final int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
        if( initialLayout && size > 0 && isShowing() ) {
            initialLayout = false;
            // Queued, so the divider is placed after the pane has been laid out at its real size.
            SwingUtilities.invokeLater( this::reset );
        }
        super.doLayout();
    }

    /**
     * Places the divider at the ratio again.
     */
    public void reset() {
        setDividerLocation( getResizeWeight() );
    }

    // Inner classes

    /**
     * Direction in which the two components are placed: HORIZONTAL puts them side by side,
     * VERTICAL one above the other.
     */
    public enum Orientation {

        HORIZONTAL( JSplitPane.HORIZONTAL_SPLIT ),
        VERTICAL( JSplitPane.VERTICAL_SPLIT );

        private final int splitOrientation;

        Orientation( final int splitOrientation ) {
            this.splitOrientation = splitOrientation;
        }

        int getSplitOrientation() {
            return splitOrientation;
        }

    }

}
