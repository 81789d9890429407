/*
 * Sort key for a person's patronymic. It orders through the shared AccentCollator instance and
 * renders the patronymic as its text.
 */
package nl.oblano.atm.person.list;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.AccentCollator;

/**
 * This class defines a Patronymic sort class.
 */
public final class PatronymicKey implements Comparable, PersonSortKey {

    private final Person person;


    public PatronymicKey(final Person person) {
        this.person = person;
    }

    public int compareByPatronymic(final PatronymicKey other) {
        // Both patronymics are read live from the Person objects on each compare, so edits to a
        // name show up in the sort order.
        return AccentCollator.getInstance().compare(person.getName().getPatronymic(), other.person.getName().getPatronymic());
    }

    @Override
    public String toString() {
        return person.getName().getPatronymic();
    }

    @Override
    public int compareTo(final Object o) {
        // The cast makes comparing with any other key type fail with ClassCastException.
        return compareByPatronymic((PatronymicKey)o);
    }

}
