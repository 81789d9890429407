/*
 * Row sorter for the log table that installs a `LogRowFilter` when constructed and returns it with
 * its concrete type.
 */
package nl.oblano.logviewer.view;

import javax.swing.RowFilter;

import nl.oblano.application.table.RecordRowSorter;

/**
 * This class represents the row sorter for the log table.
 */

public final class LogRowSorter extends RecordRowSorter<LogTableModel> {

    public LogRowSorter(final LogTableModel tableModel) {
        super(tableModel, 3);
        // The cast in `getFilter` relies on a `LogRowFilter` being the installed filter.
        setRowFilter(new LogRowFilter());
    }

    public LogRowFilter getFilter() {
        return (LogRowFilter)super.getRowFilter();
    }

    @Override
    public RowFilter getRowFilter() {
        // Routes the standard getter through `getFilter`, so both return the same filter.
        return getFilter();
    }

}
