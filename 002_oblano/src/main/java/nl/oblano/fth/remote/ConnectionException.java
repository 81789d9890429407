package nl.oblano.fth.remote;

/**
 * Thrown when the server refuses the login, so the password can be asked again.
 */
public class ConnectionException extends Exception {

    public ConnectionException(final Exception cause) {
        super(cause.getMessage(), cause);
    }

}
