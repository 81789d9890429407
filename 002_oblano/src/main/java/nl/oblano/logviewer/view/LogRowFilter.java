/*
 * Row filter for the log table that looks up each row's `LogRecord` in the model and leaves the
 * decision to a replaceable `LogLevelFilter`.
 */
package nl.oblano.logviewer.view;

import javax.swing.RowFilter;

import nl.oblano.application.logging.LogRecord;

/**
 * This class represents a filter on table log records.
 */

public final class LogRowFilter extends RowFilter<LogTableModel, Integer> {

    /**
     * Starts with a filter accepting every level. Replacing it does not re-filter by itself, which
     * is why `LogTable.setLevelFilter` follows with `refreshData`.
     */
    private LogLevelFilter levelFilter;

    public LogRowFilter() {
        this.levelFilter = new LogLevelFilter();
    }

    public LogLevelFilter getLevelFilter() {
        return levelFilter;
    }

    public void setLevelFilter(final LogLevelFilter levelFilter) {
        this.levelFilter = levelFilter;
    }

    @Override
    public boolean include(final Entry<? extends LogTableModel, ? extends Integer> entry) {
        final LogTableModel model = entry.getModel();
        // The entry identifier is the model row index, not the view index, so it is passed
        // directly to the model.
        final LogRecord logRecord = model.getItemAt(entry.getIdentifier().intValue());
        return this.levelFilter.accepts(logRecord);
    }
}
