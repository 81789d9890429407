package nl.oblano.atm.data.general;

/**
 * This type defines the folders of the family tree into which dropped portrait files are put.
 */
public enum PortraitFolder {

  INBOX,
  MISCELLANEOUS

}
