package nl.oblano.messages;

/**
 * Enum values implementing this interface are displayed by their own toString()
 * instead of a text looked up in the resource bundles.
 */

public interface LiteralKey {
}
