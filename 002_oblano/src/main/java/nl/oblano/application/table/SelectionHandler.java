package nl.oblano.application.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection listener of a DataTable: once a selection change is finished, the table is painted
 * again, so rows that changed outside the reported range also show their new state.
 */
class SelectionHandler<T> implements ListSelectionListener {

    private final DataTable<T> table;

    SelectionHandler(final DataTable<T> table) {
        this.table = table;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if(!e.getValueIsAdjusting()) {
            table.repaint();
        }
    }

}
