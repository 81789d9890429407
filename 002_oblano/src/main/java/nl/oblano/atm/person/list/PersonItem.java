package nl.oblano.atm.person.list;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.AccentCollator;

/**
 * This class wraps a person so it can be displayed and sorted by name.
 */
public final class PersonItem implements Comparable, PersonSortKey {

   private final Person person;

   /**
    * Constructs the person item.
    *
    * @param person     the person
    */
   public PersonItem(final Person person) {
      this.person = person;
   }

   /**
    * Accent-aware comparison of sort names. toString shows the same sort name, so the display
    * order follows the text shown.
    */
   public int comparePersons(final PersonItem other) {
      return AccentCollator.getInstance().compare(
         person.getName().getSortName(),
         other.person.getName().getSortName());
   }

   /**
    * Returns the name of the person.
    *
    * @return the string to display
    */
   @Override
   public String toString() {
      return person.getName().getSortName();
   }

   /**
    * Compares person items on the names of their persons.
    *
    * @param o person item to be compared with
    * @return a integer indicating the comparison between both
    *         person items
    */
   @Override
   public int compareTo(final Object o) {
      // Comparing with anything other than a PersonItem throws ClassCastException.
      return comparePersons((PersonItem)o);
   }

}
