/*
 * Split pane with the first component on top and the second below. Without a ratio argument, 0.5
 * is passed to the superclass.
 */
package nl.oblano.application.swing.components;

import javax.swing.JComponent;

/**
 * Vertical split pane.
 */
public class VerticalSplitPane extends SplitPane {

    public VerticalSplitPane( final JComponent topComponent, final JComponent bottomComponent ) {
        super( SplitPane.Orientation.VERTICAL, topComponent, bottomComponent, 0.5 );
    }

    public VerticalSplitPane(
        final JComponent topComponent, final JComponent bottomComponent, final double ratio ) {
        super( SplitPane.Orientation.VERTICAL, topComponent, bottomComponent, ratio );
    }

}
