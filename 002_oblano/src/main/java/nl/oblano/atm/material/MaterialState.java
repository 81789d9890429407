package nl.oblano.atm.material;

/**
 * Enum for checking people's materials.
 */
public enum MaterialState {

    /**
     * The materials are normal.
     */
    NORMAL,
    /**
     * The material or folder is missing.
     */
    MISSING,
    /**
     * The file names contain case mismatches.
     */
    FILE_CASE_MISMATCH,
    /**
     * The folder names contain case mismatches.
     */
    FOLDER_CASE_MISMATCH,
    /**
     * Different case differences were found (file and folder).
     */
    PATH_CASE_MISMATCH;

    /**
     * Returns whether the materials contain case mismatches or not.
     *
     * @return true if the materials have incorrect cases, false otherwise
     */
    public boolean isCaseMismatch() {
        // All three case-mismatch states count. NORMAL and MISSING do not.
        return this == FILE_CASE_MISMATCH || this == FOLDER_CASE_MISMATCH
               || this == PATH_CASE_MISMATCH;
    }

}
