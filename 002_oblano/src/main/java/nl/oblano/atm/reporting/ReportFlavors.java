/*
 * Holds the mutable combination of color, layout and image flavors chosen for a report, together
 * with color and layout version strings. Neither constructor sets the two versions. They stay null
 * until their setters are called, and toString then prints them as "null".
 */
package nl.oblano.atm.reporting;

/**
 * Class that defines the different flavors that are used in a report.
 */

public final class ReportFlavors {

    private ColorChoice colorFlavor;
    private LayoutFlavor layoutFlavor;
    private ImageFlavor imageFlavor;
    /**
     * Only set through setColorVersion; null after construction.
     */
    private String colorVersion;
    /**
     * Only set through setLayoutVersion; null after construction.
     */
    private String layoutVersion;

    /**
     * Constructor.
     * <p>
     * Creates a new instance with default flavors.
     * </p>
     */
    public ReportFlavors() {
        // Takes the default of each flavor type.
        this(
                ColorChoice.getDefault(),
                LayoutFlavor.getDefault(),
                ImageFlavor.getDefault());
    }

    /**
     * Constructor.
     *
     * @param colorFlavor  the color flavor
     * @param layoutFlavor the layout flavor
     * @param imageFlavor  the image flavor
     */
    public ReportFlavors(
            final ColorChoice colorFlavor,
            final LayoutFlavor layoutFlavor,
            final ImageFlavor imageFlavor) {
        this.colorFlavor = colorFlavor;
        this.layoutFlavor = layoutFlavor;
        this.imageFlavor = imageFlavor;
    }

    public ColorChoice getColorFlavor() {
        return colorFlavor;
    }

    public void setColorFlavor(final ColorChoice colorFlavor) {
        this.colorFlavor = colorFlavor;
    }

    public LayoutFlavor getLayoutFlavor() {
        return layoutFlavor;
    }

    public void setLayoutFlavor(final LayoutFlavor layoutFlavor) {
        this.layoutFlavor = layoutFlavor;
    }

    public ImageFlavor getImageFlavor() {
        return imageFlavor;
    }

    public void setImageFlavor(final ImageFlavor imageFlavor) {
        this.imageFlavor = imageFlavor;
    }

    public String getColorVersion() {
        return colorVersion;
    }

    public void setColorVersion(final String colorVersion) {
        this.colorVersion = colorVersion;
    }

    public String getLayoutVersion() {
        return layoutVersion;
    }

    public void setLayoutVersion(final String layoutVersion) {
        this.layoutVersion = layoutVersion;
    }

    @Override
    public String toString() {
        // Builds a one-line summary. The image flavor has no version part.
        return "Color flavor: " + colorFlavor + " (version " + colorVersion + ")" +
                ", Layout flavor: " + layoutFlavor + " (version " + layoutVersion + ")" +
                ", Image flavor: " + imageFlavor;
    }

}
