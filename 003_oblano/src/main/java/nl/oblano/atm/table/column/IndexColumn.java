/*
 * Column that reads its cell value from a fixed position in a CheckMessage's value list;
 * TableDefinition hands out these positions from 0 upward as columns are added.
 */
package nl.oblano.atm.table.column;

import nl.oblano.application.swing.table.ItemColumn;

public final class IndexColumn<T extends CheckMessage> extends ItemColumn<T> {

    private final int index;

    public IndexColumn(final String columnName, final String displayName, final Class<?> columnClass, final int index) {
        super(columnName, displayName, columnClass);
        this.index = index;
    }

    @Override
    public Object getValue(final CheckMessage row) {
        return row.getValue(index);
    }

}
