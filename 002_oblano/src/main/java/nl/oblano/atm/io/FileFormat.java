/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package nl.oblano.atm.io;

public class FileFormat {
}
