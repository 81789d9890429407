package nl.oblano.atm.data.general;

/**
 * Enumeration for defining the possible directions of arranging objects being TO_FRONT, FORWARD, BACKWARD and TO_BACK.
 */
public enum ArrangeDirection {
    /**
     * The order runs from the largest move forward to the largest move backward.
     */
    TO_FRONT, FORWARD, BACKWARD, TO_BACK
}
