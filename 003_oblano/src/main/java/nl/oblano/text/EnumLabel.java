package nl.oblano.text;

import nl.oblano.util.Equality;

/**
 * Represents a label of an enumeration value for displaying purposes. The value of the enumeration type
 * can be obtained and the labels can be sorted by their text.
 */
public class EnumLabel<T extends Enum<?>> implements Comparable, TextItem {

    private final T value;

    /**
     * Creates an instance of this class.
     * @param value the enumeration value
     */
    public EnumLabel(final T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Labels are ordered by translated text, not by ordinal, so the sort order can change with the
     * locale.
     */
    public int compareLabel(final EnumLabel other) {
        return toString().compareTo(other.toString());
    }

    /**
     * Only the enum value decides equality, not the label text.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof EnumLabel) {

            // Values must be equal
            if (!Equality.areEqual(value, ((EnumLabel)obj).value)) {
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
        return Messages.translateEnum(value);
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException when o is not an EnumLabel.
        return compareLabel((EnumLabel)o);
    }

}
