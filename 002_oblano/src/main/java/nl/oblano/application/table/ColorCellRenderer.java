/*
 * Renders a Color cell as a plain colour swatch by setting the cell's background; no text is set.
 */
package nl.oblano.application.table;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of color values in tables.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer {

    /**
     * Constructor.
     */
    public ColorCellRenderer() {
        super();
    }

    @Override
    public void setValue(final Object value) {
        // The value must be a Color or null; a null value passes null to setBackground.
        final Color color = (Color)value;
        setBackground(color);
    }

}
