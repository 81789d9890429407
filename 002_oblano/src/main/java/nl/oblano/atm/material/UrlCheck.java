/*
 * Tests whether one web reference answers. The constructor turns the reference into a URL, and
 * checkConnection opens an HTTP connection with a timeout. The outcome is kept in the response
 * message, the last error and the reachable flag, which isReachable, isTimeout and describeError
 * read, so those methods reflect the latest check.
 */
package nl.oblano.atm.material;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import nl.oblano.io.UrlUtils;

public final class UrlCheck extends BaseTool {

    private final String reference;
    private URL url;
    private String responseMessage;
    private Exception error;
    private boolean reachable;

    public UrlCheck(final String reference) {
        this.reference = reference;
        // A reference that cannot be converted leaves url null and keeps the exception.
        // checkConnection then does nothing, and describeError reports the exception, e.g.
        // "Invalid URL" for a URISyntaxException or MalformedURLException.
        try {
            this.url = UrlUtils.toURL(reference);
        } catch (Exception e) {
            this.error = e;
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to create url from reference: " + reference, error);
            }
        }
    }

    public void checkConnection(final int timeout) {
        if (url == null) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Testing: " + reference);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.connect();
            responseMessage = conn.getResponseMessage();
            // Clearing the error drops a timeout from an earlier attempt, so isTimeout turns false
            // once a later attempt succeeds.
            error = null;
            reachable = true;
            if (logger.isDebugEnabled()) {
                logger.debug("Response text: " + responseMessage);
            }
        } catch (Exception e) {
            error = e;
            // Any failure other than a timeout counts as settled, so reachable becomes true for
            // it. Only a timeout leaves reachable false, which callers can use to try again.
            reachable = !(error instanceof SocketTimeoutException);
            if (logger.isDebugEnabled()) {
                logger.debug("Exception: " + e);
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean isTimeout() {
        return error instanceof SocketTimeoutException;
    }

    public String describeError() {
        // A server response message wins over any error. Otherwise known exceptions get short
        // texts and others their class name, with "?" when nothing was recorded.
        if (responseMessage != null) {
            return responseMessage;
        }
        if (isTimeout()) {
            return "Timeout";
        }
        if (error instanceof URISyntaxException || error instanceof MalformedURLException) {
            return "Invalid URL";
        }
        if (error instanceof UnknownHostException) {
            return "Unknown Host";
        }
        if (error instanceof FileNotFoundException) {
            return "Not Found";
        }
        if (error instanceof SSLHandshakeException) {
            return "SSL Handshake Problem";
        }
        if (error != null) {
            return error.getClass().getSimpleName();
        }
        return "?";
    }

    @Override
    public String toString() {
        return reference;
    }

}
