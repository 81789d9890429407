package nl.oblano.atm.data.genealogy;

/**
 * Contains the name and the version (detail) of a program.
 */
public final class ProgramInfo {

  /**
   * Fixed fallback for getName, overridden while name is non-null.
   */
  private final String baseName;

  private String name;
  private String detail;

  /**
   * Constructs a program info object. {@link #getName()} will return this name as long as no other name is set.
   *
   * @param baseName a default name
   */
  public ProgramInfo(final String baseName) {
    this.baseName = baseName;
  }

  /**
   * Returns the name of the program. If no name is set, it will return the base name.
   *
   * @return the name of the program
   */
  public String getName() {
    if (name != null) {
      return name;
    }
    else {
      return baseName;
    }
  }

  /**
   * Sets the name of the program. To remove, set to null.
   *
   * @param name the name of the program
   */
  public void setName(final String name) {
    this.name = name;
  }

  /**
   * Returns the detail of the program. If no detail is set, it will return a question mark.
   *
   * @return the detail of the program
   */
  public String getDetail() {
    if (detail != null) {
      return detail;
    }
    else {
      // "?" stands in for a missing detail, so toString gives e.g. "Name ?".
      return "?";
    }
  }

  /**
   * Sets the detail of the program. To remove, set to null.
   *
   * @param detail the detail of the program
   */
  public void setDetail(final String detail) {
    this.detail = detail;
  }

  @Override
  public String toString() {
    return getName() + " " + getDetail();
  }
}
