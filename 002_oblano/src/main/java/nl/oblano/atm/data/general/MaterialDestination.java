package nl.oblano.atm.data.general;

/**
 * Destinations for source material.
 */

public enum MaterialDestination {

    /**
     * LEAVE is the only destination that does not move material.
     */
    MOVE_TO_INBOX,
    MOVE_TO_UNUSED,
    LEAVE

}
