package nl.oblano.atm.data.general;

/**
 * This enumeration type describes the kinds of output.
 */
public enum OutputKind {

  PROGRAM,
  REPORT

}
