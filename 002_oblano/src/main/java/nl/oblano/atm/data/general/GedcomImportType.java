package nl.oblano.atm.data.general;

/**
 * Types for importing a GEDCOM file.
 */

public enum GedcomImportType {

    /**
     * The only two import modes; no default is defined here.
     */
    CLOSE,
    MERGE

}
