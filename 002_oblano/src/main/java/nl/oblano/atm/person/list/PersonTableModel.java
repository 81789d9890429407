/*
 * Column-based table model whose items are PersonRow objects laid out by the given person columns.
 */
package nl.oblano.atm.person.list;

import java.util.List;

import nl.oblano.application.table.ColumnTableModel;

public final class PersonTableModel extends ColumnTableModel<PersonRow> {

   public PersonTableModel(final List<PersonColumn> columns) {
      super(columns);
   }

}
