/*
 * Adapts a PersonFilter to Swing's RowFilter: each model row is turned into its PersonRow and the
 * filter decides whether it is shown.
 */
package nl.oblano.atm.person.list;

import javax.swing.RowFilter;

public final class PersonRowFilter extends RowFilter<PersonTableModel, Integer> {

   private PersonFilter personFilter;

   // Default constructor
   public PersonRowFilter() {
      // Starts as an empty PersonFilter, which accepts every non-null row; setPersonFilter
      // replaces it.
      personFilter = new PersonFilter();
   }

   public PersonFilter getPersonFilter() {
      return personFilter;
   }

   public void setPersonFilter(final PersonFilter filter) {
      personFilter = filter;
   }

   // Overridden methods

   @Override
   public boolean include(final Entry<? extends PersonTableModel, ? extends Integer> entry) {
      final PersonTableModel model = entry.getModel();
      // The identifier is the model index, so the row is read from the model, not the view.
      final PersonRow row = model.getItemAt(entry.getIdentifier());
      return personFilter.accepts(row);
   }

}
