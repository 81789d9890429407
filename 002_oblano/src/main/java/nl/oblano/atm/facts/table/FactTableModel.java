package nl.oblano.atm.facts.table;

import java.util.List;

import nl.oblano.application.table.ColumnTableModel;

/**
 * Data model for a table with facts.
 */
public final class FactTableModel extends ColumnTableModel<FactRow> {


    /**
     * Holds the given columns; the rows are supplied later through the table.
     */
    public FactTableModel(final List<FactColumn> columns) {
        super(columns);
    }

}
