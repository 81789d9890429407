package nl.oblano.atm.text;

import nl.oblano.text.KeyedMessage;

public final class ResourceMessage extends KeyedMessage {

    public ResourceMessage(final String key, final Object... args) {
        super(key, args);
    }

    @Override
    public String toString() {
        // The text is resolved on every call, so it follows the current locale and bundles.
        return ResourceManager.format(getKey(), getArgs());
    }
}
