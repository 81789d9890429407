/*
 * Keeps a scroll bar pinned to its end: when the maximum changes, it jumps to the new maximum only
 * if the view was at or near the old end.
 */
package nl.oblano.application.swing.components;

import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Listener for auto scrolling to the end.
 */
public class AutoScrollListener implements AdjustmentListener {

    private int maximumSeen = -1;

    @Override
    public void adjustmentValueChanged( final AdjustmentEvent e ) {
        final Adjustable scrollBar = e.getAdjustable();
        int m = scrollBar.getMaximum();
        if( m == maximumSeen ) {
            return;
        }
        // Example: the old maximum is 100, the visible amount 20 and the unit 1. A value of 80
        // gives 101, so the bar jumps. A value of 50 gives 71, so it stays. The first event always
        // jumps, because the old maximum starts at -1.
        if( scrollBar.getValue() + scrollBar.getVisibleAmount() + scrollBar.getUnitIncrement() >= maximumSeen ) {
            scrollBar.setValue( m );
        }
        maximumSeen = m;
    }

}
