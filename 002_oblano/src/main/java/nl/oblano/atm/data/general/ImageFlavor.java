/*
 * Image pairs for the left and right sides. Each flavour gives two file names, and NONE, the
 * default, uses Dummy.png on both sides.
 */
package nl.oblano.atm.data.general;

/**
 * Image flavors.
 */

public enum ImageFlavor {

    CRADLE_CROSS("Cradle.png", "Cross.png"),
    RING_FONT("Ring.png", "Font.png"),
    /**
     * Both image names are null, so callers of getImageLeft() and getImageRight() must handle null
     * for this flavour.
     */
    USER_SPECIFIC(null, null),
    NONE("Dummy.png", "Dummy.png");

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
