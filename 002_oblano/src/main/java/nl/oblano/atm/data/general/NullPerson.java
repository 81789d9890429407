package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.Person;

/**
 * A placeholder person that belongs to no family tree. The main window never shows it.
 */
public final class NullPerson extends Person {

}
