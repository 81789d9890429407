/*
 * Lists the selectable color schemes, each carrying its indicator and the CSS theme file name
 * derived from it, with GREY_WHITE as the default.
 */
package nl.oblano.atm.reporting;

/**
 * Describes the color scheme.
 */
public enum ColorFlavor {

    GREY_WHITE("Grey-White"),

    BLUE_WHITE("Blue-White"),

    GREEN_YELLOW("Green-Yellow");

    /**
     * Initializes the value.
     * @param indicator   the indicator
     */
    ColorFlavor(final String indicator) {
        this.indicator = indicator;
        // For example, BLUE_WHITE gives Theme-Blue-White.css.
        this.fileName = "Theme-" + indicator + ".css";
    }

    public String getIndicator() {
        return indicator;
    }

    public String getFileName() {
        return fileName;
    }

    public static ColorFlavor getDefault() {
        return GREY_WHITE;
    }

    private final String indicator;
    private final String fileName;
}
