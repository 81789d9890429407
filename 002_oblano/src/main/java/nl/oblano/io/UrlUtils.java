package nl.oblano.io;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.BitSet;
import java.util.List;

/**
 * Utility methods for working with URLs.
 */
@SuppressWarnings("unused")
public final class UrlUtils {

    private static final BitSet UNRESERVED_CHARS;
    /**
     * Upper-case hex digits, indexed by nibble value 0 to 15.
     */
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'};

    ///// Static initializer

    static {
        // Fill the unreserved character set
        UNRESERVED_CHARS = new BitSet(256);
        // Bits are indexed by character code; the set holds ASCII letters, digits and the
        // punctuation below, including '%'.
        for (int i = 'a'; i <= 'z'; ++i) {
            UNRESERVED_CHARS.set(i);
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            UNRESERVED_CHARS.set(i);
        }
        for (int i = '0'; i <= '9'; ++i) {
            UNRESERVED_CHARS.set(i);
        }
        UNRESERVED_CHARS.set('$');
        UNRESERVED_CHARS.set('-');
        UNRESERVED_CHARS.set('_');
        UNRESERVED_CHARS.set('.');
        UNRESERVED_CHARS.set('+');
        UNRESERVED_CHARS.set('!');
        UNRESERVED_CHARS.set('*');
        UNRESERVED_CHARS.set('\'');
        UNRESERVED_CHARS.set('(');
        UNRESERVED_CHARS.set(')');
        UNRESERVED_CHARS.set(',');
        UNRESERVED_CHARS.set('/');
        UNRESERVED_CHARS.set(':');
        UNRESERVED_CHARS.set('@');
        UNRESERVED_CHARS.set('&');
        UNRESERVED_CHARS.set('=');
        UNRESERVED_CHARS.set('#');
        UNRESERVED_CHARS.set('?');
        UNRESERVED_CHARS.set('%');
    }

    ///// Static methods

    /**
     * Transforms a string to a URL instance with spaces encoded as %20.
     *
     */
    public static URL toURL(final String url) throws URISyntaxException, MalformedURLException {
        // toURL throws IllegalArgumentException when the URI is not absolute.
        return toURI(url).toURL();
    }

    /**
     * Transforms a string to a URI instance with spaces encoded as %20.
     *
     */
    public static URI toURI(final String uriStr) throws URISyntaxException {
        // Only spaces are escaped; any other illegal character still makes the URI constructor
        // throw URISyntaxException.
        return new URI(encodeSpaces(uriStr));
    }

    /**
     * Replaces spaces by the escaped character %20.
     *
     */
    public static String encodeSpaces(final String text) {
        // "a b" becomes "a%20b"; an existing "%20" is left unchanged.
        return text.replace(" ", "%20");
    }

    /**
     * Replaces character %20 by spaces.
     *
     */
    public static String decodeSpaces(final String text) {
        // Only %20 is decoded; other escapes such as %23 stay as they are.
        return text.replace("%20", " ");
    }

    /**
     * Transforms the given URL to a File object.
     */
    public static File toFile(final URL url) {
        // For jar:file:/x/app.jar!/ the path is file:/x/app.jar!/, which the two strips below
        // reduce to /x/app.jar. A plain file URL path has no file: prefix.
        String urlPath = url.getPath();
        if (urlPath.startsWith("file:")) {
            urlPath = urlPath.substring("file:".length());
        }
        if (urlPath.endsWith("!/")) {
            urlPath = urlPath.substring(0, urlPath.length() - "!/".length());
        }
        return new File(decodeSpaces(urlPath));
    }

    /**
     * Returns the content of a URL as a string.
     *
     * @param url URL
     * @param charset Character set
     *
     * @return URL content
     *
     * @throws IOException  when reading from the url fails
     */
    public static String readUrlText(final URL url, final Charset charset)
            throws IOException {

        HttpURLConnection conn = null;
        try {
            // The cast fails with ClassCastException for URLs that are not HTTP or HTTPS.
            conn = (HttpURLConnection)url.openConnection();
            // 5 seconds to connect and 5 seconds per blocking read, not for the whole transfer.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // readText closes the response stream, and disconnect below then frees the connection.
            return FileUtils.readText(conn.getInputStream(), charset);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns the content of a URL as a list of lines.
     *
     * @param url URL
     * @param charset Character set
     *
     * @return URL content
     *
     * @throws IOException  when reading from the url fails
     */
    public static List<String> readUrlLines(final URL url, final Charset charset)
            throws IOException {

        // Integer.MAX_VALUE acts as no line limit.
        return readUrlLines(url, Integer.MAX_VALUE, charset);
    }

    /**
     * Returns the first lines of the content of a URL.
     *
     * @param url URL
     * @param numberOfLines     Number of lines to read
     * @param charset Character set
     *
     * @return URL content
     *
     * @throws IOException  when reading from the url fails
     */
    public static List<String> readUrlLines(final URL url, int numberOfLines, final Charset charset)
            throws IOException {

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // Reading stops after numberOfLines lines; the rest of the response is not read.
            return FileUtils.readFirstLines(conn.getInputStream(), numberOfLines, charset);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
