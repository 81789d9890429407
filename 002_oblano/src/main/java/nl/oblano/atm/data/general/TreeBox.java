package nl.oblano.atm.data.general;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.genealogy.Person;

/**
 * A box of a tree diagram: a person placed on a row and a column.
 */
public final class TreeBox {

  private final Person person;
  private int row;
  private int column;
  private boolean mainPerson;

  public TreeBox(final Person person) {
    this.person = person;
  }

  public Person getPerson() {
    return person;
  }

  public int getRow() {
    return row;
  }

  public void setRow(final int row) {
    this.row = row;
  }

  public int getColumn() {
    return column;
  }

  public void setColumn(final int column) {
    this.column = column;
  }

  /**
   * Returns whether this box is one of the persons the diagram is about, shown highlighted.
   *
   * @return true for a main person
   */
  public boolean isMainPerson() {
    return mainPerson;
  }

  public void setMainPerson(final boolean mainPerson) {
    this.mainPerson = mainPerson;
  }

  /**
   * Returns the text lines of the box: the name of the person and, when known, the life span. A
   * person without a name has no lines.
   *
   * @return the text lines
   */
  public List<String> getLines() {
    final List<String> lines = new ArrayList<>();
    if (person.getName() != null) {
      lines.add(person.getName().getFullName());
      final PersonLifespan lifespan = PersonLifespan.fromPerson(person, DateFormatKind.PROGRAM);
      if (lifespan != null) {
        lines.add(lifespan.getPeriod());
      }
    }
    return lines;
  }

}
