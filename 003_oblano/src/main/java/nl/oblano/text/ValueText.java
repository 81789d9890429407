package nl.oblano.text;

import nl.oblano.util.Equality;

/**
 * Represents a value which is displayed using its string representation.
 */
public class ValueText<T> implements TextItem {

    private final T value;

    /**
     * Creates an instance of this class.
     * @param value the value to show.
     */
    public ValueText(final T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Only the wrapped value decides equality.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof ValueText) {

            // Values must be equal
            if (!Equality.areEqual(value, ((ValueText)obj).value)) {
                return false;
            }

            return true;

        } else {

            return false;

        }

    }

    /**
     * Returns the string value of the encapsulated value.
     */
    @Override
    public String toString() {
        // Shown verbatim with no translation. A null value makes this throw NullPointerException.
        return value.toString();
    }

}
