package nl.oblano.atm.facts.model;

import nl.oblano.application.table.ColumnTableModel;

/**
 * Data model for a table with records.
 */
public final class RecordTableModel<T extends TableRow> extends ColumnTableModel<T> {


    /**
     * The rows held by the config are loaded once, at construction.
     */
    public RecordTableModel(final TableConfig<T> config) {
        super(config.getColumns());
        setItems(config.getRows());
    }

}
