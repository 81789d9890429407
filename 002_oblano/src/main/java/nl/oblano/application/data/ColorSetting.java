package nl.oblano.application.data;

import java.awt.Color;

import nl.oblano.messages.Translatable;

/**
 * This class represents a color setting.
 */
public class ColorSetting {

    /**
     * A description of the color usage.
     */
    private final Translatable description;

    /**
     * The key that is used to indicate the color.
     */
    private final String key;

    /**
     * The default color.
     */
    private final Color defaultColor;

    /**
     * The current (user defined) color.
     */
    private Color color;


    /**
     * Constructs a new ColorSetting.
     * @param description a description of the color usage
     * @param key the key that is used to store the color
     * @param defaultColor the default color
     * @param color the current (user defined) color
     */
    public ColorSetting(final Translatable description, final String key, final Color defaultColor, final Color color) {
        // No argument is checked. color is the value applyColors stores under key, and
        // defaultColor is kept separately; setColor never changes it.
        this.description = description;
        this.key = key;
        this.defaultColor = defaultColor;
        this.color = color;
    }


    /**
     * Returns a description of the color usage.
     * @return a description of the color usage
     */
    public Translatable getDescription() {
        return description;
    }

    /**
     * Returns the key that is used to indicate the color.
     * @return the key that is used to indicate the color
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the default color.
     * @return the default color
     */
    public Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * Returns the current (user defined) color.
     * @return the current (user defined) color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets a new color.
     * @param color the new color
     */
    public void setColor(final Color color) {
        // This only updates this object; nothing reaches the settings store until
        // ApplicationSettings.applyColors runs.
        this.color = color;
    }
}
