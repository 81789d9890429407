/*
 * Empty marker interface: implementing it adds no methods, only a type tag.
 */
package nl.oblano.application.data;

public interface SortedByText {
}
