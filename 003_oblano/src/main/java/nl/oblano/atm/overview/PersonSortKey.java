package nl.oblano.atm.overview;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.text.EventTexts;

/**
 * A sort key that holds a reference to a person and sorts on the full name.
 */
public final class PersonSortKey implements Comparable, SortKey {

    private final Person person;

    /**
     * Constructs a PersonSortKey object.
     * @param person    the person
     */
    public PersonSortKey(final Person person) {
        this.person = person;
    }

    public int compareName(final PersonSortKey personSortKey) {
        return EventTexts.DEFAULT_FORMATTER.compare(
                this.person.getName().getFullName(), personSortKey.person.getName().getFullName());
    }

    @Override
    public String toString() {
        return person.getName().getFullName();
    }

    @Override
    public int compareTo(final Object o) {
        // Only another PersonSortKey can be compared; any other key throws ClassCastException.
        // Order follows the full names as compared by the shared formatter, the same text toString
        // shows.
        return compareName((PersonSortKey)o);
    }

}
