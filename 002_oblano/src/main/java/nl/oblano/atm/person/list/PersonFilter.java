package nl.oblano.atm.person.list;

import nl.oblano.application.data.TextFilter;
import nl.oblano.atm.data.general.YearRange;
import nl.oblano.atm.data.genealogy.Confirmation;
import nl.oblano.atm.data.genealogy.Description;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;

/**
 * Optional criteria for the person list. A criterion left null places no restriction, so a new
 * filter with nothing set accepts every non-null row or person.
 */
public class PersonFilter {

   private static final LifeEvent defaultStartEvent = new Confirmation();
   private static final LifeEvent defaultEndEvent = new Description();

   private TextFilter nameFilter;
   private TextFilter startEventFilter;
   private TextFilter endEventFilter;
   private YearRange startPlaceFilter;
   private YearRange endPlaceFilter;

   // Default constructor
   public PersonFilter() {
   }

   public TextFilter getNameFilter() {
      return nameFilter;
   }

   public void setNameFilter(final TextFilter filter) {
      nameFilter = filter;
   }

   public TextFilter getStartEventFilter() {
      return startEventFilter;
   }

   public void setStartEventFilter(final TextFilter filter) {
      startEventFilter = filter;
   }

   public TextFilter getEndEventFilter() {
      return endEventFilter;
   }

   public void setEndEventFilter(final TextFilter filter) {
      endEventFilter = filter;
   }

   public YearRange getStartPlaceFilter() {
      return startPlaceFilter;
   }

   public void setStartPlaceFilter(final YearRange filter) {
      startPlaceFilter = filter;
   }

   public YearRange getEndPlaceFilter() {
      return endPlaceFilter;
   }

   public void setEndPlaceFilter(final YearRange filter) {
      endPlaceFilter = filter;
   }

   /**
    * Matches a table row. A null row is always rejected. When a criterion is set but the row lacks
    * the value it checks, the row is rejected rather than passed. Each criterion is checked
    * against the row value named in its own condition below.
    */
   public boolean accepts(final PersonRow row) {
      if (row == null) {
         return false;
      } else {
         if (nameFilter != null && !nameFilter.matches(row.getPerson().getName().getFullName())) {
            return false;
         }
         if (startEventFilter != null &&
             (row.getBirthPlace() == null || !startEventFilter.matches(row.getBirthPlace().getValue()))) {
            return false;
         }
         if (endEventFilter != null &&
             (row.getDeathPlace() == null || !endEventFilter.matches(row.getDeathPlace().getValue()))) {
            return false;
         }
         if (startPlaceFilter != null &&
             (row.getBirthDate() == null || !startPlaceFilter.matches(row.getBirthDate().getDate()))) {
            return false;
         }
         if (endPlaceFilter != null &&
             (row.getDeathDate() == null || !endPlaceFilter.matches(row.getDeathDate().getDate()))) {
            return false;
         }
         return true;
      }
   }

   /**
    * Applies the same criteria to a Person's own start and end events instead of a row's cached
    * values.
    */
   public boolean acceptsPerson(final Person person) {
      if (person == null) {
         return false;
      } else {
         if (nameFilter != null && !nameFilter.matches(person.getName().getFullName().toString())) {
            return false;
         }
         // A person without a start event is checked against the shared default event, so the
         // description and date criteria still run instead of meeting a null event.
         LifeEvent startEvent = person.getStartEvent();
         if (startEvent == null) {
            startEvent = defaultStartEvent;
         }
         if (startEventFilter != null &&
             (startEvent.getDescription() == null || !startEventFilter.matches(startEvent.getDescription()))) {
            return false;
         }
         if (startPlaceFilter != null &&
             (startEvent.getDate() == null || !startPlaceFilter.matches(startEvent.getDate()))) {
            return false;
         }
         LifeEvent endEvent = person.getEndEvent();
         if (endEvent == null) {
            endEvent = defaultEndEvent;
         }
         if (endEvent != null) {
            if (endEventFilter != null &&
                (endEvent.getDescription() == null || !endEventFilter.matches(endEvent.getDescription()))) {
               return false;
            }
            if (endPlaceFilter != null &&
                (endEvent.getDate() == null || !endPlaceFilter.matches(endEvent.getDate()))) {
               return false;
            }
         }
         return true;
      }
   }

}
