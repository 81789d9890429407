/*
 * A keyed message whose text is looked up and formatted through TextManager each time toString is
 * called.
 */
package nl.oblano.atm.text;

import nl.oblano.text.KeyedMessage;

public final class ManagedMessage extends KeyedMessage {

    public ManagedMessage(final String key, final Object... args) {
        super(key, args);
    }

    @Override
    public String toString() {
        return TextManager.format(getKey(), getArgs());
    }
}
