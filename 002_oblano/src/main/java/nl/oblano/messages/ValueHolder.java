/*
 * Wraps an arbitrary value and displays it through String.valueOf, so a null value shows as
 * "null". Equality and the hash depend on the value alone.
 */
package nl.oblano.messages;

import nl.oblano.util.Equality;

/**
 * This class is used as a container for untranslatable objects that are displayed
 * by their own toString().
 */

public class ValueHolder<T> implements Translatable {

    private final T value;

    public ValueHolder(final T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        // The type parameter is erased at runtime, so holders declared with different types are
        // compared by their values alone.
        if(obj instanceof ValueHolder) {
            final ValueHolder other = (ValueHolder) obj;
            if(!Equality.equal(value, other.value)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
