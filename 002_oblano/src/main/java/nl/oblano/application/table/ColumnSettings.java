package nl.oblano.application.table;

import javax.swing.SortOrder;

/**
 * Collects the columns settings after sorting and reordering in a table.
 * These values are later used to restore the layout of the table
 * after a selection of a new record list.
 */
@SuppressWarnings({"ClassWithoutToString", "ComparableImplementedButEqualsNotOverridden"})
public class ColumnSettings implements Comparable {

    // Private fields
    private final String id;
    private int columnIndex;
    private int width;
    private SortOrder sortOrder;
    private int sortIndex;

    /**
     * Constructor.
     *
     * @param id the column id
     */
    public ColumnSettings(final String id) {
        this.id = id;
        // 999 sorts columns without a saved position after the others. A sortIndex of -1 means the
        // column takes no part in sorting.
        columnIndex = 999;
        // Default width in pixels, also kept by reset().
        width = 150;
        sortOrder = SortOrder.UNSORTED;
        sortIndex = -1;
    }

    /**
     * Returns the column id.
     *
     * @return the column id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the column index.
     *
     * @return the column index
     */
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Sets the column index.
     *
     * @param columnIndex the column index
     */
    public void setColumnIndex(final int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * Returns the width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the width.
     *
     * @param width the width
     */
    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * Returns the sort order.
     *
     * @return the sort order
     */
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets the sort order.
     *
     * @param sortOrder the sort order
     */
    public void setSortOrder(final SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the sort index.
     *
     * @return the sort index
     */
    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Sets the sort index.
     *
     * @param sortIndex the sort index
     */
    public void setSortIndex(final int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Resets the column.
     */
    public void reset() {
        // Width is kept, so a column shown again keeps its last width.
        setColumnIndex(999);
        setSortOrder(SortOrder.UNSORTED);
        setSortIndex(-1);
    }

    /**
     * Compares this column with another column on their index.
     *
     * @param cs the column settings to which to compare this one
     *
     * @return a negative, 0 or a positive number
     */
    public int compareByColumnIndex(final ColumnSettings cs) {
        // Negative when this column comes first, e.g. 2 - 5 = -3.
        return columnIndex - cs.columnIndex;
    }

    @Override
    public String toString() {
        return "ColumnSettings " + "{" +
                "id=" + id +
                ", columnIndex=" + columnIndex +
                ", width=" + width +
                ", sortOrder=" + sortOrder +
                ", sortIndex=" + sortIndex +
                "}";
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException for anything that is not a ColumnSettings.
        return compareByColumnIndex((ColumnSettings)o);
    }

}
