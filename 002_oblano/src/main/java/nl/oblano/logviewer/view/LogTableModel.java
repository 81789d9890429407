package nl.oblano.logviewer.view;

import java.util.List;

import nl.oblano.application.logging.LogRecord;
import nl.oblano.application.table.ColumnTableModel;

/**
 * This class represents the log table model.
 */

public final class LogTableModel extends ColumnTableModel<LogRecord> {

    public LogTableModel(final List<LogField> columns) {
        // The order of the column list sets the order of the model columns.
        super(columns);
    }
}
