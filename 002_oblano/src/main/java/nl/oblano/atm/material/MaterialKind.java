package nl.oblano.atm.material;

/**
 * This enumeration holds kinds of material locations.
 */
public enum MaterialKind {

  /** Folder. */
  FOLDER,
  /** File. */
  FILE,
  /** Path. */
  PATH

}
