/*
 * Row sorter for the overview table model that installs an ItemRowFilter at construction and
 * returns that same filter, typed, from both getFilter and getRowFilter.
 */
package nl.oblano.atm.overview;

import javax.swing.RowFilter;

import nl.oblano.application.table.ItemRowSorter;

public final class OverviewRowSorter  extends ItemRowSorter<OverviewTableModel> {

    public OverviewRowSorter(final OverviewTableModel model) {
        super(model, 3);
        setRowFilter(new ItemRowFilter());
    }

    public ItemRowFilter getFilter() {
        return (ItemRowFilter)super.getRowFilter();
    }

    @Override
    public RowFilter getRowFilter() {
        return getFilter();
    }

}
