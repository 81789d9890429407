/*
 * Table row for one person. Its values always begin with the person's id at index 0 and the Person
 * at index 1, followed by whatever the caller passes. The row can also hold a material category
 * detail, which SelectPersonAction passes to the main window. Two rows are equal only when they
 * have equal persons and CheckMessage equality holds.
 */
package nl.oblano.atm.table.column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.gui.view.PersonProvider;

public final class PersonRow extends CheckMessage implements PersonProvider {

    private final Person person;
    /**
     * Null until setDetail is called.
     */
    private MaterialCategory detail;

    public PersonRow(final Person person, final Object... remainingRow) {
        super(buildValues(person, remainingRow));
        this.person = person;
    }

    @Override
    public Person getPerson() {
        return person;
    }

    public MaterialCategory getDetail() {
        return detail;
    }

    public void setDetail(final MaterialCategory detail) {
        this.detail = detail;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        else {
            // Rows for equal persons must also satisfy CheckMessage equality; any other type of
            // object is unequal.
            if (o instanceof PersonRow) {
                if (!this.person.equals(((PersonRow)o).person)) {
                    return false;
                }
                return super.equals(o);
            }
            else {
                return false;
            }
        }
    }

    /**
     * For example, new PersonRow(p, "x", 5) yields [p.getId(), p, "x", 5]; the column indexes of
     * the definition must account for these two leading values.
     */
    private static List<Object> buildValues(final Person person, final Object... remainingRow) {
        final List<Object> values = new ArrayList<>();
        // Index 0
        values.add(person.getId());
        // Index 1
        values.add(person);
        // Remaining fields.
        values.addAll(Arrays.asList(remainingRow));
        return values;
    }

}
