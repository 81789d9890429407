package nl.oblano.atm.io.gedcom;

/**
 * This enumeration contains the possibilities to export links to source material to GEDCOM.
 */
public enum SourceMaterialFormat {

    /**
     * Relative paths to source material.
     */
    RELATIVE,

    /**
     * Absolute paths to source material.
     */
    ABSOLUTE,

    /**
     * Hyperlinks to the original documents.
     */
    HYPERLINK

}
