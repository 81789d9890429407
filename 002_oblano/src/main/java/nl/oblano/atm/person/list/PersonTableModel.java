package nl.oblano.atm.person.list;

import java.util.List;


/**
 * Row model of PersonRows, built on the given columns.
 */
public final class PersonTableModel extends ListTableModel<PersonRow> {

   public PersonTableModel(final List<PersonColumn> columns) {
      super(columns);
   }

}
