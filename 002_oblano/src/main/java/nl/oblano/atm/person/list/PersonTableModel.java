package nl.oblano.atm.person.list;

import java.util.List;

import nl.oblano.application.table.RowModel;

/**
 * Row model of PersonRows, built on the given columns.
 */
public final class PersonTableModel extends RowModel<PersonRow> {

   public PersonTableModel(final List<PersonColumn> columns) {
      super(columns);
   }

}
