package nl.oblano.atm.io.gedcom;

/**
 * This enumeration contains the possibilities to export portrait information to GEDCOM.
 */
public enum PortraitMaterialFormat {

    /**
     * Relative paths to portrait material.
     */
    RELATIVE,

    /**
     * Absolute paths to portrait material.
     */
    ABSOLUTE

}
