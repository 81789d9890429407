package nl.oblano.atm.data.general;

/**
 * This type defines the direction in which an ancestor tree is drawn.
 */
public enum OrientationType {

  VERTICAL,
  HORIZONTAL

}
