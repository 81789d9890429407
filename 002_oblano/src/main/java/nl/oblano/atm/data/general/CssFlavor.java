package nl.oblano.atm.data.general;

/**
 * Enum for the available CSS flavors.
 */

public enum CssFlavor {


    GREY_WHITE("Grey-White"),
    BLUE_WHITE("Blue-White"),
    GREEN_YELLOW("Green-Yellow");


    private final String indicator;


    CssFlavor(String indicator) {
        this.indicator = indicator;
    }

    /**
     * Returns the indicator of this CSS flavor.
     *
     * @return the indicator of this CSS flavor
     */

    public String getIndicator() {
        return indicator;
    }

    /**
     * Returns the directory name of this CSS flavor.
     *
     * @return the directory name of this CSS flavor
     */

    public String getDirectoryName() {
        // The name is built from the indicator, so BLUE_WHITE gives "Css-Blue-White" and renaming
        // an indicator also changes its directory name.
        return "Css-" + indicator;
    }

    /**
     * Returns the default CSS flavor.
     *
     * @return the default CSS flavor
     */

    public static CssFlavor getDefault() {
        return GREY_WHITE;
    }


}
