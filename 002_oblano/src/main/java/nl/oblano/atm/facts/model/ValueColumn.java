package nl.oblano.atm.facts.model;

import nl.oblano.application.table.ColumnDefinition;

/**
 * Column that gets its value directly from the row using an index.
 */
public final class ValueColumn<T extends TableRow> extends ColumnDefinition<T> {


    private final int index;


    public ValueColumn(final String key, final String titleKey, final Class<?> columnClass, final int index) {
        super(key, titleKey, columnClass);
        this.index = index;
    }

    /**
     * Reads the row value at this column's index. A row with fewer values gives null, so the cell
     * stays empty.
     */
    @Override
    public Object getValue(final T row) {
        return row.getValue(index);
    }

}
