package nl.oblano.messages;

/**
 * This interface indicates that an object can be translated just before
 * it is passed to the display level.
 */

public interface Translatable {
}
