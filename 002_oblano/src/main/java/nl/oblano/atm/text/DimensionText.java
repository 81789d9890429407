package nl.oblano.atm.text;

import java.awt.Dimension;

import nl.oblano.messages.Translatable;

/**
 * Formats a dimension as text.
 */
public final class DimensionText implements Translatable {

    /**
     * Shown as raw numbers with no resource lookup.
     */
    private final Dimension size;

    /**
     * Creates a dimension text.
     *
     * @param size the dimension to format
     */
    public DimensionText(final Dimension size) {
        this.size = size;
    }

    /**
     * Returns a string representation of the size.
     *
     * @return the size
     */
    @Override
    public String toString() {
        // For example, a width of 800 and a height of 600 give "800 x 600".
        return size.width + " x " + size.height;
    }

}
