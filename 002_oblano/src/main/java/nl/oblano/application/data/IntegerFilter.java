package nl.oblano.application.data;

/**
 * This class represents an integer filter.
 * An integer filter can determine whether an integer matches a given filter.
 */
public final class IntegerFilter implements Filter<Integer> {

    /**
     * The filter value.
     */
    private final Integer value;


    /**
     * Constructs an integer filter instance.
     * @param value the value to filter
     */
    public IntegerFilter(final Integer value) {
        this.value = value;
    }


    /**
     * Returns whether the given value fulfills the criteria of this filter.
     * @param value the value in question
     * @return true if the value fulfills the criteria of this filter
     */
    public boolean matches(final Integer value) {
        // The filter value must not be null, or this throws NullPointerException. A null argument
        // never matches.
        return this.value.equals(value);
    }
}
