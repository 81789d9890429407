/*
 * Page layout flavours. Each pairs a display indicator with a stylesheet, and the default is
 * TITLE_BACKGROUND.
 */
package nl.oblano.atm.data.general;

/**
 * Layout flavor.
 */

public enum LayoutFlavor {

    TITLE_BACKGROUND("Title-Background", "Atm-1.css"),
    TITLE_SEPARATOR("Title-Separator", "Atm-2.css"),
    TITLE_TOP("Title-Top", "Atm-3.css");

    private final String indicator;
    private final String fileName;


    LayoutFlavor(final String indicator, final String fileName) {
        this.indicator = indicator;
        this.fileName = fileName;
    }


    public String getIndicator() {
        return indicator;
    }

    /**
     * The stored name gets the folder prefix, so TITLE_TOP gives "Css/Atm-3.css", while
     * getIndicator() returns the bare indicator.
     */
    public String getFileName() {
        return "Css/" + fileName;
    }

    public static LayoutFlavor getDefault() {
        return TITLE_BACKGROUND;
    }

}
