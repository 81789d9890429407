/*
 * Row sorter for the person model that installs a PersonRowFilter when built, so the table can
 * reach its PersonFilter through the sorter.
 */
package nl.oblano.atm.person.list;

import javax.swing.RowFilter;

import nl.oblano.application.table.RecordRowSorter;

public final class PersonRowSorter extends RecordRowSorter<PersonTableModel> {

   public PersonRowSorter(final PersonTableModel model) {
      super(model, 3);
      setRowFilter(new PersonRowFilter());
   }

   public PersonRowFilter getPersonRowFilter() {
      // The cast expects the row filter to still be the PersonRowFilter set in the constructor.
      return (PersonRowFilter)super.getRowFilter();
   }

   // Overridden methods

   @Override
   public RowFilter getRowFilter() {
      return getPersonRowFilter();
   }

}
