package nl.oblano.application.table;

import java.awt.Color;

/**
 * Renderer of color values in tables.
 */
public class ColorCellRenderer extends LabelBase {

    /**
     * Constructor.
     */
    public ColorCellRenderer() {
        super();
    }

    @Override
    public void setValue(final Object value) {
        // The value must be a Color; it becomes the cell background.
        final Color color = (Color)value;
        setBackground(color);
    }

}
