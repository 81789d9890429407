package nl.oblano.atm.data.general;

/**
 * This type defines kinds of date formats.
 */
public enum DateFormatKind {

  ISO,
  PROGRAM,
  REPORT

}
