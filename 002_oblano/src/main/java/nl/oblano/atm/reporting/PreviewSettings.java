/*
 * Holds the editable variables of a theme as two ordered lists, colors and numbers, and finds any
 * of them by CSS name. Each variable either holds its own value or refers to another variable of
 * the same kind. When it refers to another, reading its value follows the reference.
 */
package nl.oblano.atm.reporting;

import java.awt.Color;
import java.util.List;

import nl.oblano.messages.Translatable;

/**
 * A PreviewSettings instance specifies the CSS variables for a theme.
 * This class is used for the preview settings of theme.
 */

public final class PreviewSettings {

    private final List<ColorVariable> colorVariables;
    private final List<FloatVariable> floatVariables;

    public PreviewSettings(final List<ColorVariable> colorVariables,
                           final List<FloatVariable> floatVariables) {
        this.colorVariables = colorVariables;
        this.floatVariables = floatVariables;
    }

    /**
     * Searches colors before numbers and returns the first variable with the given name, or null
     * when none matches.
     */
    public ThemeVariable findVariable(final String name) {
        for (ThemeVariable cv : colorVariables) {
            if (cv.getName().equals(name)) {
                return cv;
            }
        }
        for (ThemeVariable fv : floatVariables) {
            if (fv.getName().equals(name)) {
                return fv;
            }
        }
        return null;
    }

    public List<ColorVariable> getColorVariables() {
        return colorVariables;
    }

    public List<FloatVariable> getFloatVariables() {
        return floatVariables;
    }

    /**
     * Base of both kinds: name is the CSS custom property name, and value is the translatable
     * label that toString returns as text.
     */
    public static class ThemeVariable {

        private final String name;
        private final Translatable value;

        public ThemeVariable(final String name, final Translatable value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Translatable getLabel() {
            return value;
        }

        @Override
        public String toString() {
            return value.toString();
        }

    }

    /**
     * A color variable starts as white. A set reference takes precedence over the variable's own
     * color without erasing it, so clearing the reference brings that color back.
     */
    public static class ColorVariable extends ThemeVariable {

        private static final Color defaultColor = Color.white;
        private Color color = defaultColor;
        private ColorVariable reference;

        public ColorVariable(final String name, final Translatable value) {
            super(name, value);
        }

        public Color getColor() {
            if (reference != null) {
                return reference.getColor();
            } else {
                return color;
            }
        }

        /**
         * Null is replaced by white, so getColor on an unreferenced variable never returns null.
         */
        public void setColor(final Color color) {
            this.color = color;
            if (this.color == null) {
                this.color = defaultColor;
            }
        }

        public ColorVariable getReference() {
            return reference;
        }

        public void setReference(final ColorVariable colorVariable) {
            this.reference = colorVariable;
        }

    }

    /**
     * The numeric counterpart of ColorVariable, starting at 0.5, with the same reference rule in
     * getValue.
     */
    public static class FloatVariable extends ThemeVariable {

        private float value = 0.5f;
        private FloatVariable reference;

        public FloatVariable(final String name, final Translatable value) {
            super(name, value);
        }

        public float getValue() {
            if (reference != null) {
                return reference.getValue();
            } else {
                return value;
            }
        }

        public void setValue(final float value) {
            this.value = value;
        }

        public FloatVariable getReference() {
            return reference;
        }

        public void setReference(final FloatVariable colorVariable) {
            this.reference = colorVariable;
        }

    }

}
