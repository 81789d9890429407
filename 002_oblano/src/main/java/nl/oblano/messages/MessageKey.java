/*
 * Holds a bundle key with its format arguments and resolves them through Messages.getText on every
 * toString call. The text therefore follows whatever locale and bundles are loaded at display
 * time. A key without a '|' is shown unchanged.
 */
package nl.oblano.messages;

import nl.oblano.util.Equality;

/**
 * This class is a container for a key and formatting arguments.
 */

public class MessageKey implements Translatable {

    private final String key;
    private final Object[] args;

    public MessageKey(final String key, final Object... args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Object[] getArgs() {
        return this.args;
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof MessageKey) {
            final MessageKey other = (MessageKey) obj;
            if(!Equality.equal(this.key, other.key)) {
                return false;
            }
            if(!Equality.equal(this.args, other.args)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the key alone, so equal keys with different arguments get the same hash.
     */
    @Override
    public int hashCode() {
        return this.key == null ? 0 : this.key.hashCode();
    }

    @Override
    public String toString() {
        return Messages.getText(key, args);
    }

}
