package nl.oblano.atm.material;

/**
 * Enum for the destination of material files.
 */
public enum MaterialDestination {

    /**
     * Move to inbox folder.
     */
    MOVE_TO_INBOX,
    /**
     * Move to unused folder.
     */
    MOVE_TO_UNUSED,
    /**
     * Leave the files.
     */
    LEAVE;

}
