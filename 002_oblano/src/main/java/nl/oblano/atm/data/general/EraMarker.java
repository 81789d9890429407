package nl.oblano.atm.data.general;

/**
 * This enumeration contains the labels that mark a date before Christ.
 */
public enum EraMarker {

    /**
     * Label used in the program and in reports.
     */
    STANDARD("BC"),

    /**
     * Label of GEDCOM 5.5 and 5.5.1.
     */
    GEDCOM_5("B.C."),

    /**
     * Label of GEDCOM 7.0.
     */
    GEDCOM_7("BCE");

    private final String label;

    EraMarker(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
