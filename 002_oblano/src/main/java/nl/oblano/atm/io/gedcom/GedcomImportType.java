package nl.oblano.atm.io.gedcom;

/**
 * This enumeration contains the types of import that are possible for a genealogy database
 * that is opened in the application.
 */
public enum GedcomImportType {

    /**
     * The data is imported in a new database.
     */
    CLOSE,

    /**
     * If possible, entities are merged.
     */
    MERGE

}
