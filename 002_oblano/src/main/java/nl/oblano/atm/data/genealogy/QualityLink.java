package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represent a link between two persons.
 */
public final class QualityLink implements Serializable {

  private final Person first;
  private final Person second;

  /**
   * Constructs a link between two persons. The first person is the person with the lowest id.
   *
   * @param person1 the first person
   * @param person2 the second person
   */
  public QualityLink(final Person person1, final Person person2) {
    // The lower id goes first, so the same pair gives the same link in either argument order. With
    // equal ids, person2 comes first.
    if (person1.getId() < person2.getId()) {
      this.first = person1;
      this.second = person2;
    }
    else {
      this.first = person2;
      this.second = person1;
    }
  }

  /**
   * Returns the persons.
   *
   * @return the persons
   */
  public List<Person> getPersons() {
    // A fresh list on every call, with the lower-id person first.
    List<Person> persons = new ArrayList<>(2);
    persons.add(first);
    persons.add(second);
    return persons;
  }

  /**
   * Returns true if given persons match this link.
   *
   * @param person1 the first person to check
   * @param person2 the second person to check
   *
   * @return true if given persons match this link
   */
  public boolean matches(final Person person1, final Person person2) {
    // Uses identity, not equals, so a different Person object with the same data does not match.
    // Argument order does not matter.
    return this.first == person1 && this.second == person2 || this.first == person2 && this.second == person1;
  }

  /**
   * Returns true if the supplied person is part of this link.
   *
   * @param person a person
   *
   * @return true if the supplied person is part of this link
   */
  public boolean involves(final Person person) {
    return person == this.first || person == this.second;
  }

  /**
   * Returns the person other than the supplied person or null if the supplied person is not part of this link.
   *
   * @param person a person
   *
   * @return the person other than the supplied person or null
   */
  public Person getOther(final Person person) {
    if (person == this.first) {
      return this.second;
    }
    else if (person == this.second) {
      return this.first;
    }
    else {
      return null;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof QualityLink qualityLink) {
      // Two links are equal when they join the same two Person objects.
      return qualityLink.matches(this.first, this.second);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Order independent and identity based, consistent with equals.
    return System.identityHashCode(this.first) + System.identityHashCode(this.second);
  }

  @Override
  public String toString() {
    return first + " - " + second;
  }

}
