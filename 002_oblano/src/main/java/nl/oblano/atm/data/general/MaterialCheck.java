package nl.oblano.atm.data.general;

/**
 * Types of source materials.
 */

public enum MaterialCheck {

    /**
     * Three kinds of material checks; no default is defined here.
     */
    ALL_MATERIAL,
    PORTRAIT,
    EVENT_MATERIAL

}
