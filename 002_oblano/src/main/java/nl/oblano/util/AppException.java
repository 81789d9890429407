package nl.oblano.util;

import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

/**
 * An exception that carries a translatable message for the user.
 *
 */
public class AppException extends Exception {
    
    /**
     * Named like Throwable's cause but separate from it: this holds the user message, while a
     * wrapped Throwable goes to super.
     */
    private Translatable cause;
    
    /**
     * Creates a new instance of <CODE>AppException</CODE> with the given cause as message.
     * @param cause The cause
     */
    public AppException(final Translatable cause) {
        // cause must not be null, since toString is called on it.
        super(cause.toString());
        this.cause = cause;
    }
    
    /**
     * Creates a new instance of <CODE>AppException</CODE> with the given cause as message.
     * @param cause The cause
     * @param t A different exception
     */
    public AppException(final Translatable cause, final Throwable t ) {
        super(cause.toString(), t);
        this.cause = cause;
    }

    /**
     * Returns the cause of the exception, or the message as plain text when there is none.
     * @return The cause of the exception
     */
    public Translatable getError() {
        if (cause != null) {
            return cause;
        } else {
            return new PlainText(getMessage());
        }
    }
    
}
