package nl.oblano.fth.data;

/**
 * Enumeration of the file locations.
 */
public enum FileLocation {

    /**
     * Tells whether a file is on the local machine or the remote server.
     */
    LOCAL,
    REMOTE

}
