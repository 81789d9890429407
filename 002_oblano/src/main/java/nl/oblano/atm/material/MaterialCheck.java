package nl.oblano.atm.material;

/**
 * Enum for checking people's materials.
 */
public enum MaterialCheck {

    /**
     * All material.
     */
    ALL_MATERIAL,
    /**
     * Portrait material.
     */
    PORTRAIT,
    /**
     * Materials for events.
     */
    EVENT_MATERIAL;

}
