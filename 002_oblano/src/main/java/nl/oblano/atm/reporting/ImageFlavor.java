/*
 * Pairs each image style for report pages with a left and a right image file name. USER_SPECIFIC
 * carries no file names (both null). NONE uses the same placeholder image on both sides and is the
 * default.
 */
package nl.oblano.atm.reporting;

/**
 * Class that defines the images used in the report pages.
 */

public enum ImageFlavor {

    CRADLE_CROSS(
            "Cradle.png",
            "Cross.png"
    ),
    RING_FONT(
            "Ring.png",
            "Font.png"
    ),
    /**
     * Both names are null, so callers must supply the images themselves.
     */
    USER_SPECIFIC(
            null,
            null
    ),
    NONE(
            "Dummy.png",
            "Dummy.png"
    );

    private final String imageLeft;
    private final String imageRight;

    ImageFlavor(final String imageLeft, final String imageRight) {
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
    }

    public String getImageLeft() {
        return imageLeft;
    }

    public String getImageRight() {
        return imageRight;
    }

    public static ImageFlavor getDefault() {
        return NONE;
    }

}
