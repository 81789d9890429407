package nl.oblano.atm.data.general;

/**
 * Enum for the supported import types.
 */

public enum ImportType {


    /** Closes the current tree and creates a new one from the imported data. */
    CLOSE,
    /** Merges the imported data in the current tree. */
    MERGE


}
