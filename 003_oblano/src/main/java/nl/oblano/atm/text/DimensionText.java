/*
 * Renders a java.awt Dimension as its width and height joined by " x ", so 800 by 600 becomes "800
 * x 600".
 */
package nl.oblano.atm.text;

import java.awt.Dimension;

import nl.oblano.text.TextItem;

public final class DimensionText implements TextItem {

    private final Dimension size;


    public DimensionText(final Dimension size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return size.width + " x " + size.height;
    }
}
