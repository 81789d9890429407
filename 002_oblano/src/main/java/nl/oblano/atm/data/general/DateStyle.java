package nl.oblano.atm.data.general;

/**
 * This class describes the styles in which dates can be presented.
 */
public enum DateStyle {

  /**
   * The Java format uses pattern letters where MM is the month. The script format is lowercase
   * with no separators.
   */
  DAY_MONTH_YEAR("dd-MM-yyyy", "ddmmyyyy"),
  MONTH_DAY_YEAR("MM-dd-yyyy", "mmddyyyy"),
  YEAR_MONTH_DAY("yyyy-MM-dd", "yyyymmdd");

  /**
   * Null until setActiveStyle is called; reading it earlier returns null.
   */
  private static DateStyle activeStyle;

  /**
   * Returns the active date style.
   *
   * @return the active date style
   */
  public static DateStyle getActiveStyle() {
    return activeStyle;
  }

  /**
   * Sets the active date style.
   *
   * @param style the date style to set
   */
  public static void setActiveStyle(final DateStyle style) {
    activeStyle = style;
  }

  private final String javaFormat;
  private final String scriptFormat;

  DateStyle(final String javaFormat, final String scriptFormat) {
    this.javaFormat = javaFormat;
    this.scriptFormat = scriptFormat;
  }

  /**
   * Returns the Java date format of this style.
   *
   * @return the Java date format of this style
   */
  public String getJavaFormat() {
    return javaFormat;
  }

  /**
   * Returns the script date format of this style.
   *
   * @return the script date format of this style
   */
  public String getScriptFormat() {
    return scriptFormat;
  }
}
