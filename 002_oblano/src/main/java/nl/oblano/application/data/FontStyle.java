package nl.oblano.application.data;

import java.awt.Font;

/**
 * The styles of a font.
 */
public enum FontStyle {

    PLAIN(Font.PLAIN),
    BOLD(Font.BOLD),
    ITALIC(Font.ITALIC),
    BOLD_ITALIC(Font.BOLD | Font.ITALIC);

    /**
     * The style value of java.awt.Font.
     */
    private final int value;

    FontStyle(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the style for the given java.awt.Font style value.
     *
     * @param value a style value of java.awt.Font
     * @return the font style; PLAIN for an unknown value
     */
    public static FontStyle getFontStyle(final int value) {
        for (final FontStyle style: values()) {
            if (style.value == value) {
                return style;
            }
        }
        return PLAIN;
    }

}
