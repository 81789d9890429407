/*
 * Holds an enum value whose display text is its translation from Messages, so labels print and
 * sort in the current language. Equality and hashing stay tied to the enum value itself.
 */
package nl.oblano.messages;

import nl.oblano.util.Equality;

/**
 * This class is used as a wrapper that displays a translated enum value.
 * @param <T> enum type
 */

public class EnumLabel<T extends Enum<?>> implements Comparable, Translatable {
    
    private final T value;
    
    public EnumLabel(final T value) {
        this.value = value;
    }
    
    public T getValue() {
        return this.value;
    }
    
    /**
     * Orders by translated text with String.compareTo, which is case-sensitive and ignores locale,
     * so "b" sorts after "Z".
     */
    public int compareLabels(final EnumLabel<T> obj) {
        return this.toString().compareTo(obj.toString());
    }
    
    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof EnumLabel) {
            final EnumLabel other = (EnumLabel) obj;
            if(!Equality.equal(this.value, other.value)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return this.value == null ? 0 : this.value.hashCode();
    }
    
    @Override
    public String toString() {
        return Messages.getText(this.value);
    }
    
    /**
     * Throws ClassCastException when obj is not an EnumLabel.
     */
    @Override
    public int compareTo(final Object obj) {
        return this.compareLabels((EnumLabel<T>) obj);
    }
    
}
