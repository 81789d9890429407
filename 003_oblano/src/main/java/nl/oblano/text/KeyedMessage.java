package nl.oblano.text;

import nl.oblano.util.Equality;

/**
 * Represents a message which must be looked up in the text resources.
 */
public class KeyedMessage implements TextItem {

    private final String key;
    private final Object[] args;

    /**
     * Creates an instance of this class.
     * @param key the key to look up in the text resources
     * @param args the arguments of the message
     */
    public KeyedMessage(final String key, final Object... args) {
        this.key = key;
        // The argument array is kept as passed, so later changes to it show up in the message.
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * Equal when key and arguments match according to Equality.areEqual. The translated text is
     * not compared.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof KeyedMessage) {

            // Keys must be equal
            if (!Equality.areEqual(key, ((KeyedMessage)obj).key)) {
                return false;
            }

            // Arguments must be equal
            if (!Equality.areEqual(args, ((KeyedMessage)obj).args)) {
                return false;
            }

            return true;

        } else {

            return false;

        }

    }

    /**
     * Based on the key only, so it stays consistent with equals whatever Equality.areEqual
     * decides for the arguments.
     */
    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    /**
     * Returns the result of looking up the key in the text resources.
     */
    @Override
    public String toString() {
        // Translated on every call, so the text follows the current locale and the loaded bundles.
        return Messages.translate(key, args);
    }

}
