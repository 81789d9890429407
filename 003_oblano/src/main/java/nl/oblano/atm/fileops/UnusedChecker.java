package nl.oblano.atm.fileops;

/**
 * This interface checks if a file name is used in the genealogical data.
 */
public interface UnusedChecker {

    /**
     * Tests if the file name (prefix + trailer + suffix) is not used in the genealogical data.
     *
     * @return true if the file name is unused
     */
    boolean isUnused(String trailer);

}
