/*
 * Wraps a Person as a table row whose value list always holds the person's id at index 0 and the
 * person itself at index 1, followed by the caller's values. Equality adds the person to the
 * ordinary row comparison.
 */
package nl.oblano.atm.facts.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.age.PersonData;

/**
 * Row with values for a displayable person record.
 */
public final class PersonRow extends TableRow implements PersonData {


    private final Person person;
    private LinkData linkData;


    public PersonRow(final Person person, final Object... values) {
        super(buildValues(person, values));
        this.person = person;
    }

    @Override
    public Person getPerson() {
        return person;
    }

    public LinkData getLinkData() {
        return linkData;
    }

    public void setLinkData(final LinkData linkData) {
        this.linkData = linkData;
    }

    @Override
    public boolean equals(final Object object) {

        if (object == this) {
            return true;
        }

        if (object instanceof PersonRow) {
            final PersonRow r = (PersonRow)object;
            // Rows for different persons are never equal, even with the same values. linkData
            // takes no part in the comparison.
            if (!person.equals(r.person)) {
                return false;
            }
            return super.equals(object);
        }

        return false;

    }

    /**
     * Builds a fresh, growable ArrayList, so setValue works on every index. For example, new
     * PersonRow(p, "a") yields [p.getId(), p, "a"].
     */
    private static List<Object> buildValues(final Person person, final Object... values) {
        final List<Object> list = new ArrayList<>();
        list.add(person.getId());
        list.add(person);
        list.addAll(Arrays.asList(values));
        return list;
    }

}
