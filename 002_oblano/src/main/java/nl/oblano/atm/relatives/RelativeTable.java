package nl.oblano.atm.relatives;

import javax.swing.ListSelectionModel;

import nl.oblano.application.table.DataTable;

/**
 * This class defines a table for relatives.
 */
public final class RelativeTable extends DataTable<RelativeData> {

    /**
     * Creates a new relative table.
     */
    public RelativeTable() {
        super(new RelativeTableModel());
        // There is no header, and only one row can be selected at a time.
        setTableHeader(null);
        setShowGrid(false);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
