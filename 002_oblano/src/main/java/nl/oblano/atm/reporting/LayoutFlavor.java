/*
 * Three layout choices, each pairing an indicator string with the stylesheet file that belongs to
 * it; getDefault returns TITLE_BACKGROUND.
 */
package nl.oblano.atm.reporting;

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

    public String getFileName() {
        return fileName;
    }

    public static LayoutFlavor getDefault() {
        return TITLE_BACKGROUND;
    }

}
