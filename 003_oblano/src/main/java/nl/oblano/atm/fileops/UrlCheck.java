/*
 * Parses a URL string on demand, probes it with an HTTP HEAD request and turns the outcome into a
 * short status text. getUrl caches the parsed URL. testConnection stores either the server's
 * response message or the exception it caught. isConclusive, isTimeout and getStatus only read
 * those two fields, so a timed-out check can be repeated by calling testConnection again on the
 * same instance.
 */
package nl.oblano.atm.fileops;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UrlCheck {

    private static final Logger logger = LoggerFactory.getLogger(UrlCheck.class);
    private final String url;
    private URL parsedUrl;
    private String responseMessage;
    private Exception error;

    public UrlCheck(final String url) {
        this.url = url;
    }

    public URL getUrl() {
        // A parse is attempted only while nothing is cached and the last failure was not a
        // MalformedURLException. Any other exception from the parse is stored, and the next call
        // tries again.
        if (parsedUrl == null && !(error instanceof MalformedURLException)) {
            try {
                parsedUrl = nl.oblano.zip.Uris.toUrl(url);
            } catch (Exception e) {
                error = e;
            }
        }
        return parsedUrl;
    }

    public void testConnection() {
        if (logger.isDebugEnabled()) {
            logger.debug("Testing connection of: " + url);
        }
        HttpURLConnection connection = null;
        try {
            // WebPageReport calls this only after getUrl returned a URL. With no URL, the
            // dereference throws, and the catch below stores that exception as the error.
            connection = (HttpURLConnection)getUrl().openConnection();
            // Short limits of 1000 ms to connect and 500 ms to read. Exceeding either throws
            // SocketTimeoutException, which isTimeout and isConclusive look for.
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(500);
            connection.setRequestMethod("HEAD");
            connection.connect();
            responseMessage = connection.getResponseMessage();
            // Clears a timeout left by an earlier attempt, so a later success is not still
            // reported as a timeout.
            error = null;
            if (logger.isDebugEnabled()) {
                logger.debug("Response text: " + responseMessage);
            }
        } catch (final Exception e) {
            error = e;
        }
        // This sits after the catch, so the connection is released whether the request succeeded
        // or failed.
        if (connection != null) {
            connection.disconnect();
        }
    }

    // A timeout is not conclusive, the check may succeed when tried again.
    public boolean isConclusive() {
        // Before any test both fields are null, so a fresh check is not conclusive and will be
        // tested.
        return responseMessage != null || (error != null && !(error instanceof SocketTimeoutException));
    }

    public boolean isTimeout() {
        return error instanceof SocketTimeoutException;
    }

    /**
     * A response message always wins. After it come the known exception types, then the
     * exception's simple class name. "?" remains only when nothing was tested and nothing failed.
     */
    public String getStatus() {
        if (responseMessage != null) {
            return responseMessage;
        }
        if (isTimeout()) {
            return "Timeout";
        }
        if (error instanceof UnknownHostException) {
            return "Unknown Host";
        }
        if (error instanceof FileNotFoundException) {
            return "Not Found";
        }
        if (error != null) {
            return error.getClass().getSimpleName();
        }
        return "?";
    }

    @Override
    public String toString() {
        return url;
    }

}
