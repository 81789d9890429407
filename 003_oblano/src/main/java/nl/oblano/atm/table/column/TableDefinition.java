/*
 * Abstract description of a checking table, read by EntityTable and DefinitionTableModel when a
 * table is built. It holds the title, a list of IndexColumn objects, the row list, a map from
 * ColumnType to column index, and selection, sorting and printing flags. Columns get value indexes
 * 0, 1, 2 and so on in the order they are first added. addRow skips rows equal to one already
 * present, while appendRow does not check. Subclasses supply the popup listener for the table.
 */
package nl.oblano.atm.table.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.text.TextItem;

public abstract class TableDefinition<T extends CheckMessage> {

    private final String title;
    private final List<IndexColumn<T>> columns = new ArrayList<>();
    private final List<T> rows = new ArrayList<>();

    private TextItem dialogTitle;
    private CheckKind options;

    /**
     * getColumnIndex returns -1 for a type not in this map; getColumnIndexes returns this same
     * map.
     */
    private Map<ColumnType, Integer> columnIndexes = new HashMap<>();
    private Grouping grouping;
    private boolean editable;

    /**
     * Advanced only when a column is actually added, so a rejected duplicate does not use up an
     * index.
     */
    private int nextColumnIndex;

    /**
     * Defaults: row selection on, single selection and one sort key.
     */
    private boolean rowSelectionAllowed = true;
    private boolean columnSelectionAllowed;
    private boolean multiSort;
    private int selectionMode = ListSelectionModel.SINGLE_SELECTION;

    /**
     * 0 turns sorting off; more than 1 makes EntityTable show sort-order markers.
     */
    private int sortKeys = 1;

    private boolean printable;

    public TableDefinition(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public TextItem getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(final TextItem dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public CheckKind getOptions() {
        return options;
    }

    public void setOptions(final CheckKind options) {
        this.options = options;
    }

    public Map<ColumnType, Integer> getColumnIndexes() {
        return columnIndexes;
    }

    public int getColumnIndex(final ColumnType type) {
        if (columnIndexes.containsKey(type)) {
            return columnIndexes.get(type);
        }
        else {
            return -1;
        }
    }

    public Grouping getGrouping() {
        return grouping;
    }

    public void setGrouping(final Grouping grouping) {
        this.grouping = grouping;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    public void addColumn(final String columnName) {
        addTypedColumn(columnName, Object.class);
    }

    /**
     * Names are compared after prefix stripping, while the display name keeps the prefix. For
     * example, addColumn("Header|Name") creates column "Name" with index 0, and a later
     * addColumn("Field|Name") is ignored.
     */
    public void addTypedColumn(final String columnName, final Class<?> columnClass) {
        String propertyName = stripPrefix(columnName);
        // Do nothing if the name is already present.
        for (IndexColumn<T> column : columns) {
            if (column.getName().equals(propertyName)) {
                return;
            }
        }
        columns.add(new IndexColumn<>(stripPrefix(columnName), columnName, columnClass, nextColumnIndex++));
        // Note: we do not check whether titles are unique!
        // Force multi-sorting if the column contains a list.
        if (columnClass == List.class) {
            setMultiSort(true);
        }
    }

    /**
     * Accepts the name with or without a prefix and changes only the first column that matches.
     */
    public void setColumnVisible(final String propertyName, final boolean visible) {
        final String name = stripPrefix(propertyName);
        for (IndexColumn<T> column : columns) {
            if (column.getName().equals(name)) {
                column.setVisible(visible);
                break;
            }
        }
    }

    public List<IndexColumn<T>> getColumns() {
        return columns;
    }

    public void addRow(final T row) {
        // Duplicates are judged by equals, so for PersonRow this compares the person and the
        // CheckMessage values.
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public void addRows(final List<T> newRows) {
        for (CheckMessage row : newRows) {
            // Each row goes through addRow, so duplicates within newRows or against existing rows
            // are skipped.
            addRow((T)row);
        }
    }

    public void appendRow(final T row) {
        // Adds without the duplicate check.
        rows.add(row);
    }

    public List<T> getRows() {
        return rows;
    }

    public void clearRows() {
        rows.clear();
    }

    public boolean hasNoRows() {
        return rows.isEmpty();
    }

    public boolean isRowSelectionAllowed() {
        return rowSelectionAllowed;
    }

    public boolean isColumnSelectionAllowed() {
        return columnSelectionAllowed;
    }

    public void setColumnSelectionAllowed(final boolean columnSelectionAllowed) {
        this.columnSelectionAllowed = columnSelectionAllowed;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(final int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isMultiSort() {
        return multiSort;
    }

    public void setMultiSort(final boolean multiSort) {
        this.multiSort = multiSort;
    }

    public int getSortKeys() {
        return sortKeys;
    }

    public void setSortKeys(final int sortKeys) {
        this.sortKeys = sortKeys;
    }

    public boolean hasSorting() {
        return sortKeys > 0;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(final boolean printable) {
        this.printable = printable;
    }

    public abstract PopupListener createPopupListener(final MainWindow application, final EntityTable<T> table);

    /**
     * Removes at most one prefix, and "Header|" is tested first; "Field|Header|X" becomes
     * "Header|X".
     */
    private static String stripPrefix(final String propertyName) {
        String name = propertyName;
        if (name.startsWith("Header|")) {
            name = name.substring("Header|".length());
        }
        else if (name.startsWith("Field|")) {
            name = name.substring("Field|".length());
        }
        return name;
    }

}
