package nl.oblano.atm.data.genealogy;

/**
 * This enumeration type defines the categories for notes.
 */
public enum NoteCategory {

  PERSON,

  BIRTH,
  DEATH,

  INTERNAL,

  RELATIONSHIP;

}
