/*
 * Table model that takes its column count, names, classes and cell values from a list of
 * ColumnDefinitions. Only definitions visible at construction or at the last setColumns are kept,
 * so later visibility changes only take effect after setColumns is called again. A column index
 * refers to this filtered list.
 */
package nl.oblano.application.table;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.messages.Messages;

/**
 * Table model using a defined set of column definitions.
 */
public abstract class ColumnTableModel<T> extends ListTableModel<T> {

    // Private fields
    private List<? extends ColumnDefinition<T>> columns;

    /**
     * Constructor.
     *
     * @param columns the list of column definitions
     */
    public ColumnTableModel(final List<? extends ColumnDefinition<T>> columns) {
        // Stores a new filtered list, not the caller's list.
        this.columns = filterVisible(columns);
    }

    /**
     * Sets the column definitions.
     *
     * @param columns the list of column definitions
     */
    public void setColumns(final List<? extends ColumnDefinition<T>> columns) {
        this.columns = filterVisible(columns);
        // Signals that columns changed, so the JTable rebuilds its column model.
        fireTableStructureChanged();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(final int column) {
        // A definition without a title key gives a null column name instead of being looked up.
        if(columns.get(column).getTitleKey() == null) {
            return null;
        } else {
            return Messages.getText(columns.get(column).getTitleKey());
        }
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return columns.get(column).getColumnClass();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        final T object = getItemAt(row);
        // A row without an object gives null without asking the definition.
        if(object != null) {
            return columns.get(column).getValue(object);
        } else {
            return null;
        }
    }

    // -----------------------------------------------------------------
    //  Private methods
    // -----------------------------------------------------------------

    private List<ColumnDefinition<T>> filterVisible(final List<? extends ColumnDefinition<T>> columns) {
        final List<ColumnDefinition<T>> filteredColumns = new ArrayList<>();
        for(final ColumnDefinition<T> column: columns) {
            if(column.isVisible()) {
                filteredColumns.add(column);
            }
        }
        return filteredColumns;
    }

}
