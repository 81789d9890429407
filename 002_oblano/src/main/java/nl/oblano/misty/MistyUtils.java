package nl.oblano.misty;

import java.awt.Color;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Colors shared by the Misty UI delegates.
 */
public final class MistyUtils {

    private MistyUtils() {
    }

    /**
     * Returns the color used for outlines and shades.
     *
     * @return the shade color
     */
    public static Color getShadeColor() {
        return MetalLookAndFeel.getControlShadow();
    }

    /**
     * Returns the light background color of tool buttons.
     *
     * @return the light color
     */
    public static Color getLightColor() {
        return MetalLookAndFeel.getControlHighlight();
    }

}
