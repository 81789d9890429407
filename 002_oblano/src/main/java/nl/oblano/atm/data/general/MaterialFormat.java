/*
 * Ways a source material path is written, either relative or absolute.
 */
package nl.oblano.atm.data.general;

/**
 * Formats for source material paths.
 */

public enum MaterialFormat {

    RELATIVE_COMPONENTS,
    RELATIVE_SCAN_PAGE,
    ABSOLUTE_COMPONENTS,
    ABSOLUTE_SCAN_PAGE;

    /**
     * True only for the two ABSOLUTE constants.
     */
    public boolean isAbsolute() {
        return this == ABSOLUTE_COMPONENTS || this == ABSOLUTE_SCAN_PAGE;
    }

}
