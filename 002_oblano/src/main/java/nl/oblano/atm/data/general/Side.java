package nl.oblano.atm.data.general;

/**
 * This type defines the side of the family through which a relative is related.
 */
public enum Side {

  FATHER,
  MOTHER

}
