package nl.oblano.atm.data.general;

/**
 * This type defines how the qualifier of a date (about, before, after) is shown.
 */
public enum DateSigns {

  /**
   * Plain signs: "± ", "&lt; " and "&gt; ".
   */
  PLAIN_SIGN,

  /**
   * The same signs as HTML entities.
   */
  HTML_SIGN,

  /**
   * Words in the language of the report.
   */
  REPORT_TEXT

}
