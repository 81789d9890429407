package nl.oblano.text;

/**
 * Marker interface for enum classes which do not need to be translated because they only need their verbatim
 * enum name for display purposes.
 */
public interface VerbatimEnum {
}
