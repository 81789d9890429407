package nl.oblano.atm.data.general;

/**
 * This enumeration type describes logical sizes regardless of a particular width or height.
 */
public enum Size {

  LARGE,
  SMALL

}
