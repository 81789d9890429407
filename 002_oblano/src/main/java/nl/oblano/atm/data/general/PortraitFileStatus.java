package nl.oblano.atm.data.general;

/**
 * Enumerator for defining the different correctness states of a file.
 */
public enum PortraitFileStatus {

    /**
     * The file is correct.
     */
    OK,

    /**
     * The file is invalid.
     */
    INVALID_FILE,

    /**
     * The file does not exists.
     */
    MISSING_FILE,

    /**
     * The file exists but the case of the file name does not match.
     */
    CASE_MISMATCH_FILE

}
