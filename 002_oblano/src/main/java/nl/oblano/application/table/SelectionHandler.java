package nl.oblano.application.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection listener of a DataTable: once a selection change is finished, the table's
 * onSelectionChanged hook is called. Changes held back by the RowSelectionModel during a refresh
 * do not reach it.
 */
class SelectionHandler<T> implements ListSelectionListener {

    private final DataTable<T> table;

    SelectionHandler(final DataTable<T> table) {
        this.table = table;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if(!e.getValueIsAdjusting()) {
            table.onSelectionChanged();
        }
    }

}
