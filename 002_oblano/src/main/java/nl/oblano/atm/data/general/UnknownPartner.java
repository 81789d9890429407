package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;

/**
 * Placeholder for the missing partner of a person in a partner family that has no other partner.
 */
public final class UnknownPartner extends Person {

  private final Person person;
  private final Family family;

  public UnknownPartner(final Person person, final Family family) {
    this.person = person;
    this.family = family;
  }

  public Person getPerson() {
    return person;
  }

  public Family getFamily() {
    return family;
  }

}
