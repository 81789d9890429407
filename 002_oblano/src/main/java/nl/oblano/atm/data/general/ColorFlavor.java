/*
 * Colour schemes, each with an indicator name that also forms a directory name.
 */
package nl.oblano.atm.data.general;

/**
 * Color schemes.
 */

public enum ColorFlavor {

    GREY_WHITE("Grey-White"),
    BLUE_WHITE("Blue-White"),
    GREEN_YELLOW("Green-Yellow");

    private final String indicator;


    ColorFlavor(final String indicator) {
        this.indicator = indicator;
    }


    public String getIndicator() {
        return indicator;
    }

    /**
     * For example, BLUE_WHITE gives "Css-Blue-White".
     */
    public String getDirectoryName() {
        return "Css-" + indicator;
    }

    public static ColorFlavor getDefault() {
        return GREY_WHITE;
    }

}
