package nl.oblano.application.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding its rows as a list of items, one item per row.
 * Subclasses define the columns.
 */
public abstract class ListTableModel<T> extends AbstractTableModel {

    // Private fields
    private List<T> items = new ArrayList<>();

    @Override
    public int getRowCount() {
        return items.size();
    }

    /**
     * Removes all items. The model starts a new empty list, so a list given to setItems is left
     * as it is.
     */
    public void clear() {
        items = new ArrayList<>();
        fireTableDataChanged();
    }

    /**
     * Returns the list of items that the model shows, in model order; callers may change it.
     *
     * @return the items
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Shows the given list of items; null gives an empty model. The list itself is kept, not a
     * copy, so rows its owner adds later appear with the next fireTableDataChanged. The add,
     * remove and replace methods change this list.
     *
     * @param items the new items
     */
    public void setItems(final List<T> items) {
        if(items != null) {
            this.items = items;
        }
        else {
            this.items = new ArrayList<>();
        }
        fireTableDataChanged();
    }

    /**
     * Adds an item as the last row.
     *
     * @param item the item to add
     */
    public void addItem(final T item) {
        items.add(item);
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    /**
     * Adds the items after the last row.
     *
     * @param items the items to add
     */
    public void addItems(final List<T> items) {
        if(items.isEmpty()) {
            return;
        }
        final int first = this.items.size();
        this.items.addAll(items);
        fireTableRowsInserted(first, this.items.size() - 1);
    }

    /**
     * Removes the row of the item, if present.
     *
     * @param item the item to remove
     */
    public void removeItem(final T item) {
        final int index = items.indexOf(item);
        if(index != -1) {
            items.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    /**
     * Removes the rows of the items that are present.
     *
     * @param items the items to remove
     */
    public void removeItems(final List<T> items) {
        if(this.items.removeAll(items)) {
            fireTableDataChanged();
        }
    }

    /**
     * Puts the new item in the row of the old one. Nothing happens when the old item is absent.
     *
     * @param oldItem the item to replace
     * @param newItem the item to put in its place
     */
    public void replaceItem(final T oldItem, final T newItem) {
        final int index = items.indexOf(oldItem);
        if(index != -1) {
            items.set(index, newItem);
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Returns the item of a model row.
     *
     * @param rowIndex the model row
     * @return the item
     */
    public T getItemAt(final int rowIndex) {
        return items.get(rowIndex);
    }

    /**
     * Returns the model row of the item, or -1 if it is absent. Items are compared with equals.
     *
     * @param item the item
     * @return the model row or -1
     */
    public int indexOf(final T item) {
        return items.indexOf(item);
    }

}
