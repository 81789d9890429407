/*
 * Table model whose columns are the given column definitions, holding TimelineRow items.
 */
package nl.oblano.atm.ui.age.column;

import java.util.List;

import nl.oblano.application.table.ColumnTableModel;

/**
 * Table model for the timeline.
 */
public final class TimelineModel extends ColumnTableModel<TimelineRow> {

    public TimelineModel(final List<TimelineColumn> columns) {
        super(columns);
    }

}
