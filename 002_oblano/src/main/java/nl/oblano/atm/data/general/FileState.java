package nl.oblano.atm.data.general;

/**
 * Enum for possible file states.
 */

public enum FileState {


    /** File exists and has no case mismatch. */
    EXISTS,
    /** File exists but has a case mismatch. */
    CASE_MISMATCH,
    /** File does not exist. */
    MISSING,
    /** File exists but is no longer used. */
    UNUSED


}
