package nl.oblano.atm.data.general;

import java.util.List;

/**
 * The boxes and links of a tree diagram, laid out on rows and columns.
 */
public final class TreeData {

  /**
   * The layouts of a diagram: a route between persons, or an ancestor tree growing downwards
   * (vertical) or to the right (horizontal).
   */
  public enum Orientation {
    PATH,
    VERTICAL_TREE,
    HORIZONTAL_TREE
  }

  private final Orientation orientation;
  private final List<TreeBox> boxes;
  private final List<TreeLink> links;

  public TreeData(final Orientation orientation, final List<TreeBox> boxes, final List<TreeLink> links) {
    this.orientation = orientation;
    this.boxes = boxes;
    this.links = links;
  }

  public Orientation getOrientation() {
    return orientation;
  }

  public List<TreeBox> getBoxes() {
    return boxes;
  }

  public List<TreeLink> getLinks() {
    return links;
  }

  /**
   * Returns the number of columns, counted from column 0.
   *
   * @return the number of columns
   */
  public int getColumns() {
    int columns = 0;
    for (final TreeBox box : boxes) {
      columns = Math.max(columns, box.getColumn() + 1);
    }
    return columns;
  }

  /**
   * Returns the number of rows, counted from row 0.
   *
   * @return the number of rows
   */
  public int getRows() {
    int rows = 0;
    for (final TreeBox box : boxes) {
      rows = Math.max(rows, box.getRow() + 1);
    }
    return rows;
  }

}
