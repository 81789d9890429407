/*
 * Sorts persons and associations in place with four shared, stateless comparators. Name sorting
 * falls back on start dates, and start-date sorting falls back on person IDs. Persons with equal
 * names and dates therefore still get a fixed order. Association-by-person sorting reuses the
 * start-date comparator on each association's witness. Undated persons and associations sort
 * before dated ones.
 */
package nl.oblano.atm.filter;

import java.util.Comparator;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;

/**
 * This class offers static methods to sort persons.
 */
public final class PersonComparators {

    /**
     * Stateless, so one instance of each comparator serves every call.
     */
    private final static NameComparator NAME_COMPARATOR = new NameComparator();
    private final static StartDateComparator START_DATE_COMPARATOR = new StartDateComparator();
    private final static AssociationPersonComparator ASSOCIATION_PERSON_COMPARATOR =
            new AssociationPersonComparator();
    private final static AssociationDateComparator ASSOCIATION_DATE_COMPARATOR =
            new AssociationDateComparator();

    public static void sortByName(final List<Person> persons) {
        persons.sort(NAME_COMPARATOR);
    }

    public static void sortByStartDate(List<Person> persons) {
        persons.sort(START_DATE_COMPARATOR);
    }

    public static void sortAssociationsByPerson(final List<Association> associations) {
        associations.sort(ASSOCIATION_PERSON_COMPARATOR);
    }

    public static void sortAssociationsByDate(final List<Association> associations) {
        associations.sort(ASSOCIATION_DATE_COMPARATOR);
    }


    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    ////////////////////////// Private inpure classes ////////////////////////
    //////////////////////////////////////////////////////////////////////////

    private static class NameComparator implements Comparator<Person>{

        @Override
        public int compare(final Person p1, final Person p2) {
            // Persons with equal names are ordered by start date, and then by ID.
            final int k = p1.getName().compareNames(p2.getName());
            if(k != 0) {
                return k;
            }
            else {
                return START_DATE_COMPARATOR.compare(p1, p2);
            }
        }
    }

    private static class StartDateComparator implements Comparator<Person>{

        @Override
        public int compare(final Person p1, final Person p2) {
            // Either person may have no start date.
            final QualifiedDate qd1 = p1.getStartDateInfo();
            final QualifiedDate qd2 = p2.getStartDateInfo();
            if(qd1 != null && qd2 != null) {
                final int k = qd1.compareQualified(qd2);
                if(k != 0) {
                    return k;
                }
                else {
                    // Equal dates fall back on ID order. Example: IDs 3 and 7 give -4, so the
                    // person with ID 3 comes first.
                    return p1.getId() - p2.getId();
                }
            }
            else if(qd1 == null && qd2 == null) {
                /* Compare IDs */
                return p1.getId() - p2.getId();
            }
            else {
                // Undated persons go first: a null first date with a present second date gives -1.
                if(qd1 == null) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
        }
    }

    private static class AssociationDateComparator implements Comparator<Association> {

        @Override
        public int compare(final Association a1, final Association a2) {

            // An association without an event, or whose event has no date, counts as undated.
            QualifiedDate d1 = null;
            if(a1.getEvent() != null) {
                d1 = a1.getEvent().getDate();
            }

            QualifiedDate d2 = null;
            if(a2.getEvent() != null) {
                d2 = a2.getEvent().getDate();
            }

            if(d1 != null && d2 != null) {
                return d1.compareQualified(d2);
            }
            else if(d1 == null && d2 == null) {
                // Two undated associations compare equal; List.sort is stable, so they keep their
                // existing order.
                return 0;
            }
            else if(d1 == null) {
                return -1;
            }
            else {
                return 1;
            }
        }
    }

    private static class AssociationPersonComparator implements Comparator<Association> {

        @Override
        public int compare(final Association a1, final Association a2) {
            // Orders associations by their witnesses' start dates, with the same ID tie-break and
            // undated-first rule.
            return START_DATE_COMPARATOR.compare(a1.getWitness(), a2.getWitness());
        }
    }

}
