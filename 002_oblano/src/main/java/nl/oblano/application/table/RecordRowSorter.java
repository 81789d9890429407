package nl.oblano.application.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Row sorter for the table models of this package.
 */
public class RecordRowSorter<M extends TableModel> extends TableRowSorter<M> {

    /**
     * Constructor.
     *
     * @param model the table model
     */
    public RecordRowSorter(final M model) {
        super(model);
    }

    /**
     * Constructor; the rows are first sorted ascending on the given column.
     *
     * @param model      the table model
     * @param sortColumn the model index of the initial sort column
     */
    public RecordRowSorter(final M model, final int sortColumn) {
        super(model);
        final List<SortKey> sortKeys = new ArrayList<>();
        sortKeys.add(new SortKey(sortColumn, SortOrder.ASCENDING));
        applySortKeys(sortKeys);
    }

    /**
     * Sets the sort keys. Keys for columns the model does not have, such as the keys of a
     * column that has been hidden since they were saved, are left out.
     *
     * @param sortKeys the sort keys, primary key first
     */
    public void applySortKeys(final List<SortKey> sortKeys) {
        final List<SortKey> validKeys = new ArrayList<>();
        for(final SortKey key: sortKeys) {
            if(key.getColumn() >= 0 && key.getColumn() < getModel().getColumnCount()) {
                validKeys.add(key);
            }
        }
        setSortKeys(validKeys);
    }

}
