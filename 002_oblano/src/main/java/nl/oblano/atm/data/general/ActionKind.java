package nl.oblano.atm.data.general;

/**
 * This type defines the directions in which a fact can be moved in the list of facts.
 */
public enum ActionKind {

  UP,
  DOWN

}
