package nl.oblano.application.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Header mouse listener of a sorted table: a double click on the header removes the sorting,
 * so the rows are shown in model order again. A single click is left to the table header, which
 * toggles the sort order of the column.
 */
class SortHeaderListener extends MouseAdapter {

    private final RecordRowSorter<?> sorter;

    SortHeaderListener(final RecordRowSorter<?> sorter) {
        this.sorter = sorter;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        if(e.getClickCount() == 2) {
            sorter.setSortKeys(null);
        }
    }

}
