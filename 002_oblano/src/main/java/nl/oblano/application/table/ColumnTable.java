/*
 * DataTable whose columns are described by the ColumnDefinition list of its ColumnTableModel.
 * setColumns swaps in new definitions, reapplies each visible column's identifier, resizability,
 * width limits and stored ColumnSettings, and then restores the earlier selection.
 */
package nl.oblano.application.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Table class using a defined set of column definitions.
 */
public class ColumnTable<T> extends DataTable<T> {

    // Private fields
    private final ColumnTableModel<T> model;

    /**
     * Constructor.
     *
     * @param model the column table model
     */
    public ColumnTable(final ColumnTableModel<T> model) {
        super(model);
        this.model = model;
    }

    /**
     * Sets the column definitions.
     *
     * @param definitions the list of column definitions
     */
    public void setColumns(final List<? extends ColumnDefinition<T>> definitions) {
        // The selection is saved first because the structure change fired by the model makes
        // JTable recreate its columns and clear the selection.
        final List<T> selectedIDs = getSelectedItems();
        model.setColumns(definitions);
        // Runs after the model change, so it configures the newly created columns.
        applyColumnSettings(definitions);
        model.fireTableDataChanged();
        selectItems(selectedIDs);
        refreshData();
    }

    /**
     * Applies the column settings to the table.
     */
    public void applyColumnSettings(final List<? extends ColumnDefinition<T>> columns) {
        // Filters the same way as the model does, so position i in this list matches column i of
        // the column model.
        final List<ColumnDefinition<T>> visibleColumns = getVisibleColumns(columns);
        configureColumns(visibleColumns);
    }

    // -------------------------------------------------------------
    //  Private methods
    // -------------------------------------------------------------

    private void configureColumns(final List<? extends ColumnDefinition<T>> columns) {

        // Updating column definitions
        for(int i = 0; i < columnModel.getColumnCount(); i++) {
            // Pairs each column-model column with the definition at the same index, so both must
            // hold the same number of visible columns; an index beyond the list throws.
            columnModel.getColumn(i).setIdentifier(columns.get(i).getKey());
            columnModel.getColumn(i).setResizable(columns.get(i).isResizable());
            // A minimum or maximum width of -1 means no limit was given, so the column keeps its
            // default.
            if(columns.get(i).getMinWidth() != -1) {
                columnModel.getColumn(i).setMinWidth(columns.get(i).getMinWidth());
            }
            if(columns.get(i).getMaxWidth() != -1) {
                columnModel.getColumn(i).setMaxWidth(columns.get(i).getMaxWidth());
            }
        }

        // Updating column settings
        final List<ColumnSettings> tableColumnSettings = new ArrayList<>();
        for(final ColumnDefinition<T> column: columns) {
            tableColumnSettings.add(column.getSettings());
        }
        // The settings are passed in visible column order.
        setColumnSettings(tableColumnSettings);

    }

    private List<ColumnDefinition<T>> getVisibleColumns(final List<? extends ColumnDefinition<T>> columns) {
        final List<ColumnDefinition<T>> visibleColumns = new ArrayList<>();
        for(final ColumnDefinition<T> column: columns) {
            if(column.isVisible()) {
                visibleColumns.add(column);
            }
        }
        return visibleColumns;
    }

}
