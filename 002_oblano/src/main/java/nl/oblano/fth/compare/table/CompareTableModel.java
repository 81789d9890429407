package nl.oblano.fth.compare.table;

import java.util.List;

import nl.oblano.application.table.ColumnTableModel;
import nl.oblano.fth.data.CompareData;

/**
 * Table model for CompareData rows, with CompareColumn definitions as its columns.
 */
public final class CompareTableModel extends ColumnTableModel<CompareData> {

    /**
     * Creates a new compare table model that shows the given columns.
     *
     * @param columns the columns to show
     */
    public CompareTableModel(final List<CompareColumn> columns) {
        super(columns);
    }

}
