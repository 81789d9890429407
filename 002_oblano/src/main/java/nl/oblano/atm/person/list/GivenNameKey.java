/*
 * Sort key for a person's forenames. Comparison runs through the shared AccentCollator instance,
 * and toString gives the text that is displayed.
 */
package nl.oblano.atm.person.list;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.AccentCollator;

/**
 * This class defines a GivenName sort class.
 */
public final class GivenNameKey implements Comparable, PersonSortKey {

    private final Person person;


    public GivenNameKey(final Person person) {
        this.person = person;
    }

    public int compareByGivenName(final GivenNameKey other) {
        // Reads the forenames from both persons at compare time, so a renamed person is reordered
        // without rebuilding the key.
        return AccentCollator.getInstance().compare(person.getName().getForenames(), other.person.getName().getForenames());
    }

    @Override
    public String toString() {
        return person.getName().getForenames();
    }

    @Override
    public int compareTo(final Object o) {
        // A non-GivenNameKey argument causes a ClassCastException.
        return compareByGivenName((GivenNameKey)o);
    }

}
