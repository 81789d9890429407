package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;

/**
 * A placeholder person that belongs to no family tree. The main window never shows it.
 */
public final class NullPerson extends Person {

    /**
     * Creates the placeholder with an empty name, as the tables that show it expect.
     */
    public NullPerson() {
        setName(new PersonName());
    }

}
