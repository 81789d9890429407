package nl.oblano.application.data;

import nl.oblano.messages.Translatable;

/**
 * This class represents a keyed option.
 * A keyed option is identified by a String key.
 */
public class KeyedOption extends Option {

    /**
     * The key that is used to store the option values.
     */
    private final String key;


    /**
     * Constructs a new KeyedOption instance.
     * @param key the key that is used to store the option value
     * @param text the option text
     * @param value the option value
     */
    public KeyedOption(final String key, final Translatable text, final boolean value) {
        // Options made with this constructor start enabled.
        this(key, text, value, true);
    }

    /**
     * Constructs a new KeyedOption instance.
     * @param key the key that is used to store the option value
     * @param text the option text
     * @param value the option value
     * @param enabled initial enabled state
     */
    public KeyedOption(final String key, final Translatable text, final boolean value, final boolean enabled) {
        super(text, value);
        // Option's constructor always sets enabled to true; this call then applies the requested
        // state.
        setEnabled(enabled);
        this.key = key;
    }


    /**
     * Returns the key that is used to store the option value.
     * @return the key that is used to store the option value
     */
    public String getKey() {
        // ApplicationSettings reads and writes the option value under this key in its store.
        return key;
    }
}
