/*
 * An AppException subtype for file failures; its constructor passes the translatable message
 * straight to the superclass.
 */
package nl.oblano.io;

import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

/**
 * File exception.
 */
public class FileException extends AppException {

    public FileException(final Translatable message) {
        super(message);
    }

}
