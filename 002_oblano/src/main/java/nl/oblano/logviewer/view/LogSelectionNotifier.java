/*
 * Turns selection changes in the log table into `RecordSelectedEvent` posts from this event
 * source. Each event carries the table's selected record at the time of posting. Intermediate
 * events during an adjustment such as a drag are skipped, so only the final selection is posted.
 */
package nl.oblano.logviewer.view;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.oblano.event.EventSource;
import nl.oblano.logviewer.event.RecordSelectedEvent;

/**
 * This class notifies listeners of changes in the current log table selection.
 */

public final class LogSelectionNotifier extends EventSource {

    private final LogTable table;

    public LogSelectionNotifier(final LogTable table) {
        super();
        this.table = table;
        table.getSelectionModel().addListSelectionListener(new SelectionListener());
    }

    // Listener

    private class SelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(final ListSelectionEvent event) {
            // Skipping adjusting events avoids posting, and rebuilding listeners' views, for every
            // intermediate row during a drag.
            if(event.getValueIsAdjusting()) {
                return;
            }
            // The record posted is whatever `getSelectedItem` returns once the selection has
            // settled.
            post(new RecordSelectedEvent(LogSelectionNotifier.this, LogSelectionNotifier.this.table.getSelectedItem()));
        }
    }

}
