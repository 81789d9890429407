package nl.oblano.atm.relatives;

import nl.oblano.application.table.ListTableModel;

/**
 * This class defines the table model for the relatives panel.
 */
public final class RelativeTableModel extends ListTableModel<RelativeData> {

    @Override
    public int getColumnCount() {
        // The model exposes one column holding the label object, regardless of the RelativeColumn
        // definitions.
        return 1;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return getItemAt(rowIndex).getLabel();
    }

}
