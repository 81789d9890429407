package nl.oblano.text;

/**
 * An interface for a program text item that can be shown in a window or in a table and gives a string
 * representation for display.
 */
public interface TextItem {
}
