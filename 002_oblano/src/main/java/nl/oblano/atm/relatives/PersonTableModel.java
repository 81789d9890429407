package nl.oblano.atm.relatives;

import java.util.List;

import nl.oblano.application.table.ColumnTableModel;

/**
 * This class provides a table model for persons.
 */
public final class PersonTableModel extends ColumnTableModel<RelativeData> {

    /**
     * The same column list also drives PersonTable's renderer choice.
     */
    public PersonTableModel(final List<RelativeColumn> columns) {
        super(columns);
    }

}
