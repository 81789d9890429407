package nl.oblano.atm.text;

import nl.oblano.messages.MessageKey;

/**
 * A message that is resolved from a text key at runtime.
 */
public final class TextMessage extends MessageKey {

    /**
     * Creates a text message.
     *
     * @param key  text key
     * @param args message arguments
     */
    public TextMessage(final String key, final Object... args) {
        super(key, args);
    }

    /**
     * Returns a string representation of a message.
     *
     * @return the message
     */
    @Override
    public String toString() {
        // Resolved on every call, so the result follows the current Texts locale and bundles.
        return Texts.format(getKey(), getArgs());
    }

}
