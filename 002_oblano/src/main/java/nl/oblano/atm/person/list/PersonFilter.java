/*
 * Holds optional criteria and tests a table row or a person against all of them: a name text
 * filter, plus place filters and year ranges for the start and end of a life. A null criterion is
 * skipped, and a set criterion rejects a candidate whose value is missing. accepts reads the row's
 * birth and death columns. acceptsPerson reads the person's start and end events and uses shared
 * default Birth and Death events when one is absent.
 */
package nl.oblano.atm.person.list;

import nl.oblano.application.data.TextFilter;
import nl.oblano.atm.data.general.YearRange;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;

public class PersonFilter {

   /**
    * Shared and never changed here; acceptsPerson uses them when a person has no start or end
    * event.
    */
   private static final LifeEvent defaultStartEvent = new Birth();
   private static final LifeEvent defaultEndEvent = new Death();

   private TextFilter nameFilter;
   private TextFilter startPlaceFilter;
   private TextFilter endPlaceFilter;
   private YearRange startYearFilter;
   private YearRange endYearFilter;

   // Default constructor
   public PersonFilter() {
   }

   public TextFilter getNameFilter() {
      return nameFilter;
   }

   public void setNameFilter(final TextFilter filter) {
      nameFilter = filter;
   }

   public TextFilter getStartPlaceFilter() {
      return startPlaceFilter;
   }

   public void setStartPlaceFilter(final TextFilter filter) {
      startPlaceFilter = filter;
   }

   public TextFilter getEndPlaceFilter() {
      return endPlaceFilter;
   }

   public void setEndPlaceFilter(final TextFilter filter) {
      endPlaceFilter = filter;
   }

   public YearRange getStartYearFilter() {
      return startYearFilter;
   }

   public void setStartYearFilter(final YearRange filter) {
      startYearFilter = filter;
   }

   public YearRange getEndYearFilter() {
      return endYearFilter;
   }

   public void setEndYearFilter(final YearRange filter) {
      endYearFilter = filter;
   }

   /**
    * A null row is rejected. The checks run in the order name, birth place, death place, birth
    * year, death year, and the first one that fails returns false. For example, with only
    * startYearFilter set, a row with a null birth date is rejected, and a row with a birth date
    * passes only if the range matches that date.
    */
   public boolean accepts(final PersonRow row) {
      if (row == null) {
         return false;
      } else {
         if (nameFilter != null && !nameFilter.matches(row.getPerson().getName().getFullName())) {
            return false;
         }
         if (startPlaceFilter != null &&
             (row.getBirthPlace() == null || !startPlaceFilter.matches(row.getBirthPlace().getValue()))) {
            return false;
         }
         if (endPlaceFilter != null &&
             (row.getDeathPlace() == null || !endPlaceFilter.matches(row.getDeathPlace().getValue()))) {
            return false;
         }
         if (startYearFilter != null &&
             (row.getBirthDate() == null || !startYearFilter.matches(row.getBirthDate().getDate()))) {
            return false;
         }
         if (endYearFilter != null &&
             (row.getDeathDate() == null || !endYearFilter.matches(row.getDeathDate().getDate()))) {
            return false;
         }
         return true;
      }
   }

   public boolean acceptsPerson(final Person person) {
      if (person == null) {
         return false;
      } else {
         // Unlike accepts, the name is matched through the full name's toString.
         if (nameFilter != null && !nameFilter.matches(person.getName().getFullName().toString())) {
            return false;
         }
         // A person without a start event is checked against the shared default event, so the
         // place and date criteria still run instead of meeting a null event.
         LifeEvent startEvent = person.getStartEvent();
         if (startEvent == null) {
            startEvent = defaultStartEvent;
         }
         if (startPlaceFilter != null &&
             (startEvent.getPlace() == null || !startPlaceFilter.matches(startEvent.getPlace()))) {
            return false;
         }
         if (startYearFilter != null &&
             (startEvent.getDate() == null || !startYearFilter.matches(startEvent.getDate()))) {
            return false;
         }
         // End criteria are checked the same way, with the default Death event used when the
         // person has no end event.
         LifeEvent endEvent = person.getEndEvent();
         if (endEvent == null) {
            endEvent = defaultEndEvent;
         }
         if (endEvent != null) {
            if (endPlaceFilter != null &&
                (endEvent.getPlace() == null || !endPlaceFilter.matches(endEvent.getPlace()))) {
               return false;
            }
            if (endYearFilter != null &&
                (endEvent.getDate() == null || !endYearFilter.matches(endEvent.getDate()))) {
               return false;
            }
         }
         return true;
      }
   }

}
