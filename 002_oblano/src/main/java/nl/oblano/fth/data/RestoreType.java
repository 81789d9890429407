package nl.oblano.fth.data;

/**
 * Restore type.
 */
public enum RestoreType {
    ADD, REPLACE
}
