/*
 * Orders table cell values for sorting. Nulls come first; enums that implement SortedByText
 * compare by their translated text, strings by the AccentCollator, values of the same class by
 * their own compareTo, and all other pairs by the collator on their toString.
 */
package nl.oblano.application.table;

import java.util.Comparator;

import nl.oblano.application.data.SortedByText;
import nl.oblano.messages.AccentCollator;
import nl.oblano.messages.Messages;

/**
 * Table value comparator.
 */
public class ValueComparator implements Comparator<Object> {

    // Private static fields
    private static final AccentCollator collator = AccentCollator.getInstance();

    /**
     * Constructor.
     */
    public ValueComparator() {
        // Do nothing
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(final Object value1, final Object value2) {

        // Two nulls are equal; a null sorts before any non-null value.
        if(value1 == null || value2 == null) {
            if(value1 == null && value2 == null) {
                return 0;
            } else if(value1 == null) {
                return -1;
            } else {
                return 1;
            }
        }

        int result;
        // Enums that implement SortedByText sort by their translated text, not by declaration order.
        if(value1 instanceof Enum<?> && value2 instanceof Enum<?> && value1 instanceof SortedByText &&
                value2 instanceof SortedByText) {
            // The translated texts are compared with String.compareTo, which orders by character
            // code and so is case-sensitive, not with the collator.
            result = Messages.getText((Enum<?>)value1).compareTo(Messages.getText((Enum<?>)value2));
        } else if(value1 instanceof String && value2 instanceof String) {
            // Strings go through the shared AccentCollator.
            result = collator.compare((String)value1, (String)value2);
        } else if((value1 instanceof Comparable) && (value2 instanceof Comparable) && value1.getClass() == value2.getClass()) {
            // Only reached when both values have exactly the same class, so an Integer and a Long
            // fall through to text comparison.
            result = ((Comparable<Object>)value1).compareTo(value2);
        } else {
            // Example: Integer 10 against Long 9 compares "10" with "9", which places 10 first.
            result = collator.compare(value1.toString(), value2.toString());
        }

        return result;

    }

}
