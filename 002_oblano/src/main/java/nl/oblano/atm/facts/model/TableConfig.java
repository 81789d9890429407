/*
 * Collects everything a RecordTable needs before it is built: a titled list of columns, the rows,
 * and the selection, sort, grouping and fixed-column settings. Columns are added in order, and
 * each new one reads the row value at the next free index, so the order of addColumn calls must
 * match the order of values in each row. The column and row lists are returned directly by the
 * getters, so changes made through them show up in the config. Subclasses supply only the mouse
 * listener.
 */
package nl.oblano.atm.facts.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.messages.Translatable;

/**
 * The configuration of a 'record table'.
 */
public abstract class TableConfig<T extends TableRow> {
 
    
    private final String title;
    /**
     * Each column's index equals the number of distinct columns added before it.
     */
    private final List<ValueColumn<T>> columns = new ArrayList<>();
    private final List<T> rows = new ArrayList<>();
    private Translatable dialogTitle;
    private ActionType helpTopic;
    /**
     * Never filled in this class; getColumnIndex answers -1 for any key a caller has not put into
     * the returned map.
     */
    private Map<ColumnKey, Integer> columnIndexes = new HashMap<>();
    private Refreshable refresher;
    private boolean checkable;
    private int nextColumnIndex;
    private boolean enabled;
    private boolean rowSelectionAllowed;
    private boolean columnSelectionAllowed;
    private int selectionMode;
    private boolean multiSort;
    private int sortColumn;
    private boolean grouped;
    private int fixedColumnCount;
    
    
    /**
     * Defaults are enabled, single row selection, no column selection and sorting on column 1. A
     * new config is therefore sortable until setSortColumn gets 0 or less.
     */
    public TableConfig(final String title) {
        this.title = title;
        this.enabled = true;
        this.rowSelectionAllowed = true;
        this.columnSelectionAllowed = false;
        this.selectionMode = ListSelectionModel.SINGLE_SELECTION;
        this.multiSort = false;
        this.sortColumn = 1;
    }

    
    public String getTitle() {
        return title;
    }

    public Translatable getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(final Translatable dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public ActionType getHelpTopic() {
        return helpTopic;
    }

    public void setHelpTopic(final ActionType helpTopic) {
        this.helpTopic = helpTopic;
    }

    public Map<ColumnKey, Integer> getColumnIndexes() {
        return columnIndexes;
    }
    
    public int getColumnIndex(final ColumnKey columnKey) {
        if (columnIndexes.containsKey(columnKey)) {
            return columnIndexes.get(columnKey);
        }
        return -1;
    }

    public Refreshable getRefresher() {
        return refresher;
    }

    public void setRefresher(final Refreshable refresher) {
        this.refresher = refresher;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(final boolean checkable) {
        this.checkable = checkable;
    }

    public void addColumn(final String resource) {
        addColumn(resource, Object.class);
    }
    
    /**
     * Duplicates are found by the key without its prefix. Adding "Header|Fact" and then
     * "Field|Fact" leaves one column, and the second call does not use up an index. A List-valued
     * column switches multi-sort on, and nothing here switches it off again.
     */
    public void addColumn(final String resource, final Class<?> columnClass) {
        String titleKey = stripPrefix(resource);
        for (final ValueColumn<T> column: columns) {
            if (column.getKey().equals(titleKey)) {
                return;
            }
        }
        // The stripped text becomes the column key, and the full resource becomes its title key.
        columns.add(new ValueColumn<>(stripPrefix(resource), resource, columnClass, nextColumnIndex++));
        if (columnClass == List.class) {
            setMultiSort(true);
        }
    }

    public void setColumnVisible(final String resource, final boolean visible) {
        String titleKey = stripPrefix(resource);
        for (final ValueColumn<T> column: columns) {
            if (column.getKey().equals(titleKey)) {
                column.setVisible(visible);
                break;
            }
        }
    }
    
    public List<ValueColumn<T>> getColumns() {
        return columns;
    }
    
    /**
     * Duplicate detection uses the rows' equals, so two rows with the same values and error flag
     * count as one, and the first one added stays.
     */
    public void addRow(final T row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }
    
    /**
     * Each element goes through addRow, so the duplicate check also applies within the given list.
     */
    public void addRows(final List<T> rows) {
        for (final TableRow row: rows) {
            addRow((T)row);
        }
    }
    
    /**
     * removeAll also uses equals, so any row equal to one in the list is dropped, not only the
     * same instance.
     */
    public void removeRows(final List<T> rows) {
        this.rows.removeAll(rows);
    }
    
    public List<T> getRows() {
        return rows;
    }
    
    public void clearRows() {
        rows.clear();
    }
 
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }
 
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRowSelectionAllowed() {
        return rowSelectionAllowed;
    }
    
    public boolean isColumnSelectionAllowed() {
        return columnSelectionAllowed;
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

    public int getSortColumn() {
        return sortColumn;
    }
    
    public void setSortColumn(final int sortColumn) {
        this.sortColumn = sortColumn;
    }
    
    public boolean isSortable() {
        return sortColumn > 0;
    }
    
    public boolean isGrouped() {
        return grouped;
    }
    
    public void setGrouped(final boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Returns the number of leading columns that stay in place when the table scrolls sideways.
     */
    public int getFixedColumnCount() {
        return fixedColumnCount;
    }

    public void setFixedColumnCount(final int fixedColumnCount) {
        this.fixedColumnCount = fixedColumnCount;
    }
    
    public abstract ActionMouseListener createMouseListener(
            final MainWindow mainWindow, final RecordTable<T> table);
    
    
    /**
     * Strips at most one leading "Header|" or "Field|"; any other text is returned unchanged.
     */
    private static String stripPrefix(final String text) {
        String titleKey = text;
        if (titleKey.startsWith("Header|")) {
            titleKey = titleKey.substring("Header|".length());
        } else if (titleKey.startsWith("Field|")) {
            titleKey = titleKey.substring("Field|".length());
        }
        return titleKey;
    }
    
}
