/*
 * Shared formats: a second-precision date-time pattern, UTF-8 as the default charset, and UTF-8,
 * ISO-8859-1 and US-ASCII as the offered charsets.
 */
package nl.oblano.fth;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class Formats {

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final Charset[] CHARSETS = {StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1, StandardCharsets.US_ASCII};

}
