package nl.oblano.atm.text;

import nl.oblano.messages.MessageKey;

/**
 * A message that is resolved from a text key at runtime.
 */
public final class ResourceMessage extends MessageKey {

    /**
     * Creates a resource message.
     *
     * @param key  text key
     * @param args message arguments
     */
    public ResourceMessage(final String key, final Object... args) {
        // Key and arguments are kept. The text is resolved only in toString.
        super(key, args);
    }

    /**
     * Returns a string representation of a message.
     *
     * @return the message
     */
    @Override
    public String toString() {
        // Resolved on every call, so the result follows the current ResourceTexts locale and
        // bundles.
        return ResourceTexts.format(getKey(), getArgs());
    }

}
