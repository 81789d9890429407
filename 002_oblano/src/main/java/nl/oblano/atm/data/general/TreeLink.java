package nl.oblano.atm.data.general;

/**
 * A line of a tree diagram between two boxes.
 */
public final class TreeLink {

  /**
   * The shapes of a link. A link between boxes on one row or one column is drawn straight,
   * whatever shape was asked; NONE joins a box to itself.
   */
  public enum Type {
    NONE,
    HORIZONTAL,
    VERTICAL,
    DIAGONAL,
    HORIZONTAL_VERTICAL_HORIZONTAL,
    VERTICAL_HORIZONTAL_VERTICAL
  }

  private final TreeBox from;
  private final TreeBox to;
  private final Type shape;

  /**
   * Constructs a link.
   *
   * @param from  the box the link starts at
   * @param to    the box the link ends at
   * @param shape the shape of the link when the boxes are on different rows and columns
   */
  public TreeLink(final TreeBox from, final TreeBox to, final Type shape) {
    this.from = from;
    this.to = to;
    this.shape = shape;
  }

  public TreeBox getFrom() {
    return from;
  }

  public TreeBox getTo() {
    return to;
  }

  /**
   * Returns the shape in which the link is drawn.
   *
   * @return the shape of the link
   */
  public Type getType() {
    final boolean sameRow = from.getRow() == to.getRow();
    final boolean sameColumn = from.getColumn() == to.getColumn();
    // On one row the asked shape is itself a straight line; HORIZONTAL is not derived, as the
    // tree dialog draws it as a partner cross and not as a line.
    if (sameRow && sameColumn) {
      return Type.NONE;
    } else if (sameColumn) {
      return Type.VERTICAL;
    } else {
      return shape;
    }
  }

}
