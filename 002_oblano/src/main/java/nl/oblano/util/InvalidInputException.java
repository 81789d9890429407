package nl.oblano.util;

import nl.oblano.messages.Translatable;

/**
 * Exception thrown when the input of a field or file is not valid. The error
 * describes what is wrong.
 */
public class InvalidInputException extends AppException {

    public InvalidInputException(final Translatable error) {
        super(error);
    }

    public InvalidInputException(final Translatable error, final Throwable cause) {
        super(error, cause);
    }

}
