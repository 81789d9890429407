package nl.oblano.atm.data.general;

/**
 * This enumeration type describes the kinds of subject.
 */
public enum SubjectKind {

  PERSON,
  FAMILY,
  MISCELLANEOUS

}
