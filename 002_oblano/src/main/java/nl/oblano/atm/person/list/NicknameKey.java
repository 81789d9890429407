/*
 * Sort key for a person's call name. It compares with the shared AccentCollator instance and shows
 * the call name through toString.
 */
package nl.oblano.atm.person.list;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.AccentCollator;

/**
 * This class defines a Nickname sort class.
 */
public final class NicknameKey implements Comparable, PersonSortKey {

    private final Person person;


    public NicknameKey(final Person person) {
        this.person = person;
    }

    public int compareByNickname(final NicknameKey other) {
        // The names are fetched on every comparison rather than stored, so the key always reflects
        // the person's current name.
        return AccentCollator.getInstance().compare(person.getName().getCallName(), other.person.getName().getCallName());
    }

    @Override
    public String toString() {
        return person.getName().getCallName();
    }

    @Override
    public int compareTo(final Object o) {
        // The cast limits comparisons to other NicknameKey values.
        return compareByNickname((NicknameKey)o);
    }

}
