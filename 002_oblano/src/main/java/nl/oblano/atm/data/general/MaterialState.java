package nl.oblano.atm.data.general;

/**
 * States of source material regarding case mismatches.
 * <ul>
 *     <li><b>NORMAL</b>: no mismatch.</li>
 *     <li><b>FILE_CASE_MISMATCH</b>: mismatch in case of the file.</li>
 *     <li><b>FOLDER_CASE_MISMATCH</b>: mismatch in case of the folder.</li>
 *     <li><b>PATH_CASE_MISMATCH</b>: mismatch in case of the file and the folder.</li>
 * </ul>
 */

public enum MaterialState {

    NORMAL,
    /**
     * MISSING is neither NORMAL nor a case mismatch, so isCaseMismatch returns false for it.
     */
    MISSING,
    FILE_CASE_MISMATCH,
    FOLDER_CASE_MISMATCH,
    PATH_CASE_MISMATCH;

    /**
     * PATH_CASE_MISMATCH counts as well, alongside the file-only and folder-only mismatches.
     */
    public boolean isCaseMismatch() {
        return this == FILE_CASE_MISMATCH
               || this == FOLDER_CASE_MISMATCH
               || this == PATH_CASE_MISMATCH;
    }

}
