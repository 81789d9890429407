/*
 * Combo or list renderer that passes each value through a converter before the standard rendering,
 * and always paints its text in black.
 */
package nl.oblano.application.swing.components;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Renderer using a converter.
 *
 * @param <T> object type
 */
public class ConverterRenderer<T> extends BasicComboBoxRenderer {

    private final Converter<T> converter;

    public ConverterRenderer( final Converter<T> converter ) {
        this.converter = converter;
    }

    @SuppressWarnings( "unchecked" )
    @Override

    public Component getListCellRendererComponent(
        final JList<?> list,
        final Object value,
        final int index,
        final boolean isSelected,
        final boolean cellHasFocus) {
        // Only this super call can set the colour, because the overridden setForeground below
        // ignores the colours the superclass applies for selected and unselected rows.
        super.setForeground( Color.BLACK );
        // A null value, as for an empty selection, is passed to the converter unchanged.
        return super.getListCellRendererComponent(
            list, converter.convert( (T)value), index, isSelected, cellHasFocus);
    }

    @Override
    public void setForeground( final Color fg ) {
        // do nothing
    }

}
