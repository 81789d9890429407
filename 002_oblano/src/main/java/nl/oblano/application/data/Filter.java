package nl.oblano.application.data;

/**
 * This interface defines filters.
 * @param <T> the data type the filters deals with
 */
public interface Filter<T> {
}
