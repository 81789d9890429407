/*
 * Converts between color strings and java.awt.Color values: parseColor accepts color names, hex or
 * decimal codes and rgb()/rgba() notation, and toHexString writes a color back as an upper-case
 * six-digit hex code. Both are static and share one map that starts with the named web colors and
 * also works as a cache, since every string parseColor resolves is stored under its lower-cased,
 * trimmed form and later calls with the same text return the stored Color without parsing. The map
 * is a ConcurrentHashMap, so several threads may read and add entries at once.
 */
package nl.oblano.application.ui;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.oblano.util.TextUtils;

/**
 * Class with methods for color conversions.
 *
 */
public final class ColorUtils {

    // ------------------------------------------------------------------------
    // private constants
    // ------------------------------------------------------------------------

    private static final Map<String, Color> NAMED_COLORS = new ConcurrentHashMap<>();

    static {

        // A
        NAMED_COLORS.put("aliceblue", new Color(240, 248, 255));
        // Keys must be lower case with no surrounding spaces, because parseColor lower-cases and
        // trims its input before the lookup; a key holding upper case letters would never be
        // found.
        NAMED_COLORS.put("antiquewhite", new Color(250, 235, 215));
        // aqua and cyan hold the same value (0,255,255); fuchsia and magenta are likewise one
        // color, and every gray name has a grey twin with equal values.
        NAMED_COLORS.put("aqua", new Color(0, 255, 255));
        NAMED_COLORS.put("aquamarine", new Color(127, 255, 212));
        NAMED_COLORS.put("azure", new Color(240, 255, 255));

        // B
        NAMED_COLORS.put("beige", new Color(245, 245, 220));
        NAMED_COLORS.put("bisque", new Color(255, 228, 196));
        NAMED_COLORS.put("black", new Color(0, 0, 0));
        NAMED_COLORS.put("blanchedalmond", new Color(255, 235, 205));
        NAMED_COLORS.put("blue", new Color(0, 0, 255));
        NAMED_COLORS.put("blueviolet", new Color(138, 43, 226));
        NAMED_COLORS.put("brown", new Color(165, 42, 42));
        NAMED_COLORS.put("burlywood", new Color(222, 184, 135));

        // C
        NAMED_COLORS.put("cadetblue", new Color(95, 158, 160));
        NAMED_COLORS.put("chartreuse", new Color(127, 255, 0));
        NAMED_COLORS.put("chocolate", new Color(210, 105, 30));
        NAMED_COLORS.put("coral", new Color(255, 127, 80));
        NAMED_COLORS.put("cornflowerblue", new Color(100, 149, 237));
        NAMED_COLORS.put("cornsilk", new Color(255, 248, 220));
        NAMED_COLORS.put("crimson", new Color(220, 20, 60));
        NAMED_COLORS.put("cyan", new Color(0, 255, 255));

        // D
        NAMED_COLORS.put("darkblue", new Color(0, 0, 139));
        NAMED_COLORS.put("darkcyan", new Color(0, 139, 139));
        NAMED_COLORS.put("darkgoldenrod", new Color(184, 134, 11));
        // darkgray (169,169,169) is lighter than gray (128,128,128), as in the web color names, so
        // keep these values as they are when adding entries.
        NAMED_COLORS.put("darkgray", new Color(169, 169, 169));
        NAMED_COLORS.put("darkgreen", new Color(0, 100, 0));
        NAMED_COLORS.put("darkgrey", new Color(169, 169, 169));
        NAMED_COLORS.put("darkkhaki", new Color(189, 183, 107));
        NAMED_COLORS.put("darkmagenta", new Color(139, 0, 139));
        NAMED_COLORS.put("darkolivegreen", new Color(85, 107, 47));
        NAMED_COLORS.put("darkorange", new Color(255, 140, 0));
        NAMED_COLORS.put("darkorchid", new Color(153, 50, 204));
        NAMED_COLORS.put("darkred", new Color(139, 0, 0));
        NAMED_COLORS.put("darksalmon", new Color(233, 150, 122));
        NAMED_COLORS.put("darkseagreen", new Color(143, 188, 143));
        NAMED_COLORS.put("darkslateblue", new Color(72, 61, 139));
        NAMED_COLORS.put("darkslategray", new Color(47, 79, 79));
        NAMED_COLORS.put("darkslategrey", new Color(47, 79, 79));
        NAMED_COLORS.put("darkturquoise", new Color(0, 206, 209));
        NAMED_COLORS.put("darkviolet", new Color(148, 0, 211));
        NAMED_COLORS.put("deeppink", new Color(255, 20, 147));
        NAMED_COLORS.put("deepskyblue", new Color(0, 191, 255));
        NAMED_COLORS.put("dimgray", new Color(105, 105, 105));
        NAMED_COLORS.put("dimgrey", new Color(105, 105, 105));
        NAMED_COLORS.put("dodgerblue", new Color(30, 144, 255));

        // F
        NAMED_COLORS.put("firebrick", new Color(178, 34, 34));
        NAMED_COLORS.put("floralwhite", new Color(255, 250, 240));
        NAMED_COLORS.put("forestgreen", new Color(34, 139, 34));
        NAMED_COLORS.put("fuchsia", new Color(255, 0, 255));

        // G
        NAMED_COLORS.put("gainsboro", new Color(220, 220, 220));
        NAMED_COLORS.put("ghostwhite", new Color(248, 248, 255));
        NAMED_COLORS.put("gold", new Color(255, 215, 0));
        NAMED_COLORS.put("goldenrod", new Color(218, 165, 32));
        NAMED_COLORS.put("gray", new Color(128, 128, 128));
        NAMED_COLORS.put("grey", new Color(128, 128, 128));
        NAMED_COLORS.put("green", new Color(0, 128, 0));
        NAMED_COLORS.put("greenyellow", new Color(173, 255, 47));

        // H
        NAMED_COLORS.put("honeydew", new Color(240, 255, 240));
        NAMED_COLORS.put("hotpink", new Color(255, 105, 180));

        // I
        NAMED_COLORS.put("indianred", new Color(205, 92, 92));
        NAMED_COLORS.put("indigo", new Color(75, 0, 130));
        NAMED_COLORS.put("ivory", new Color(255, 255, 240));

        // K
        NAMED_COLORS.put("khaki", new Color(240, 230, 140));

        // L
        NAMED_COLORS.put("lavender", new Color(230, 230, 250));
        NAMED_COLORS.put("lavenderblush", new Color(255, 240, 245));
        NAMED_COLORS.put("lawngreen", new Color(124, 252, 0));
        NAMED_COLORS.put("lemonchiffon", new Color(255, 250, 205));
        NAMED_COLORS.put("lightblack", new Color(187, 187, 187));
        NAMED_COLORS.put("lightblue", new Color(173, 216, 230));
        NAMED_COLORS.put("lightcoral", new Color(240, 128, 128));
        NAMED_COLORS.put("lightcyan", new Color(224, 255, 255));
        NAMED_COLORS.put("lightgoldenrodyellow", new Color(250, 250, 210));
        NAMED_COLORS.put("lightgray", new Color(211, 211, 211));
        NAMED_COLORS.put("lightgreen", new Color(144, 238, 144));
        NAMED_COLORS.put("lightgrey", new Color(211, 211, 211));
        NAMED_COLORS.put("lightpink", new Color(255, 182, 193));
        NAMED_COLORS.put("lightsalmon", new Color(255, 160, 122));
        NAMED_COLORS.put("lightseagreen", new Color(32, 178, 170));
        NAMED_COLORS.put("lightskyblue", new Color(135, 206, 250));
        NAMED_COLORS.put("lightslategray", new Color(119, 136, 153));
        NAMED_COLORS.put("lightslategrey", new Color(119, 136, 153));
        NAMED_COLORS.put("lightsteelblue", new Color(176, 196, 222));
        NAMED_COLORS.put("lightyellow", new Color(255, 255, 224));
        // lime is full green (0,255,0), while green is only (0,128,0).
        NAMED_COLORS.put("lime", new Color(0, 255, 0));
        NAMED_COLORS.put("limegreen", new Color(50, 205, 50));
        NAMED_COLORS.put("linen", new Color(250, 240, 230));

        // M
        NAMED_COLORS.put("magenta", new Color(255, 0, 255));
        NAMED_COLORS.put("maroon", new Color(128, 0, 0));
        NAMED_COLORS.put("mediumaquamarine", new Color(102, 205, 170));
        NAMED_COLORS.put("mediumblue", new Color(0, 0, 205));
        NAMED_COLORS.put("mediumorchid", new Color(186, 85, 211));
        NAMED_COLORS.put("mediumpurple", new Color(147, 112, 219));
        NAMED_COLORS.put("mediumseagreen", new Color(60, 179, 113));
        NAMED_COLORS.put("mediumslateblue", new Color(123, 104, 238));
        NAMED_COLORS.put("mediumspringgreen", new Color(0, 250, 154));
        NAMED_COLORS.put("mediumturquoise", new Color(72, 209, 204));
        NAMED_COLORS.put("mediumvioletred", new Color(199, 21, 133));
        NAMED_COLORS.put("midnightblue", new Color(25, 25, 112));
        NAMED_COLORS.put("mintcream", new Color(245, 255, 250));
        NAMED_COLORS.put("mistyrose", new Color(255, 228, 225));
        NAMED_COLORS.put("moccasin", new Color(255, 228, 181));

        // N
        NAMED_COLORS.put("navajowhite", new Color(255, 222, 173));
        NAMED_COLORS.put("navy", new Color(0, 0, 128));

        // O
        NAMED_COLORS.put("oldlace", new Color(253, 245, 230));
        NAMED_COLORS.put("olive", new Color(128, 128, 0));
        NAMED_COLORS.put("olivedrab", new Color(107, 142, 35));
        NAMED_COLORS.put("orange", new Color(255, 165, 0));
        NAMED_COLORS.put("orangered", new Color(255, 69, 0));
        NAMED_COLORS.put("orchid", new Color(218, 112, 214));

        // P
        NAMED_COLORS.put("palegoldenrod", new Color(238, 232, 170));
        NAMED_COLORS.put("palegreen", new Color(152, 251, 152));
        NAMED_COLORS.put("paleturquoise", new Color(175, 238, 238));
        NAMED_COLORS.put("palevioletred", new Color(219, 112, 147));
        NAMED_COLORS.put("papayawhip", new Color(255, 239, 213));
        NAMED_COLORS.put("peachpuff", new Color(255, 218, 185));
        NAMED_COLORS.put("peru", new Color(205, 133, 63));
        NAMED_COLORS.put("pink", new Color(255, 192, 203));
        NAMED_COLORS.put("plum", new Color(221, 160, 221));
        NAMED_COLORS.put("powderblue", new Color(176, 224, 230));
        NAMED_COLORS.put("purple", new Color(128, 0, 128));

        // R
        NAMED_COLORS.put("red", new Color(255, 0, 0));
        NAMED_COLORS.put("rosybrown", new Color(188, 143, 143));
        NAMED_COLORS.put("royalblue", new Color(65, 105, 225));

        // S
        NAMED_COLORS.put("saddlebrown", new Color(139, 69, 19));
        NAMED_COLORS.put("salmon", new Color(250, 128, 114));
        NAMED_COLORS.put("sandybrown", new Color(244, 164, 96));
        NAMED_COLORS.put("seagreen", new Color(46, 139, 87));
        NAMED_COLORS.put("seashell", new Color(255, 245, 238));
        NAMED_COLORS.put("sienna", new Color(160, 82, 45));
        NAMED_COLORS.put("silver", new Color(192, 192, 192));
        NAMED_COLORS.put("skyblue", new Color(135, 206, 235));
        NAMED_COLORS.put("slateblue", new Color(106, 90, 205));
        NAMED_COLORS.put("slategray", new Color(112, 128, 144));
        NAMED_COLORS.put("slategrey", new Color(112, 128, 144));
        NAMED_COLORS.put("snow", new Color(255, 250, 250));
        NAMED_COLORS.put("springgreen", new Color(0, 255, 127));
        NAMED_COLORS.put("steelblue", new Color(70, 130, 180));

        // T
        NAMED_COLORS.put("tan", new Color(210, 180, 140));
        NAMED_COLORS.put("teal", new Color(0, 128, 128));
        NAMED_COLORS.put("thistle", new Color(216, 191, 216));
        NAMED_COLORS.put("tomato", new Color(255, 99, 71));
        NAMED_COLORS.put("turquoise", new Color(64, 224, 208));

        // V
        NAMED_COLORS.put("violet", new Color(238, 130, 238));

        // W
        NAMED_COLORS.put("wheat", new Color(245, 222, 179));
        NAMED_COLORS.put("white", new Color(255, 255, 255));
        NAMED_COLORS.put("whitesmoke", new Color(245, 245, 245));

        // Y
        NAMED_COLORS.put("yellow", new Color(255, 255, 0));
        NAMED_COLORS.put("yellowgreen", new Color(154, 205, 50));

    }

    // ------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------

    /**
     * Returns a color, corresponding with a given string value.
     * The value can be a name like 'red', a hex string value like #FF0000,
     * or a rgb value like rgb(255,0,0).
     *
     * @param value The value to be parsed
     * @return The color, or null in case of an invalid or empty value
     */
    public static Color parseColor(final String value) {
        // A null value returns null at once and nothing is cached.
        if (value == null) {
            return null;
        }
        // Lower-casing and trimming make " Red " and "RED" hit the key "red"; the same form is
        // also the cache key used below.
        final String adjustedValue = value.toLowerCase().trim();
        // "none" is an explicit no-color value; it returns null and is never stored in the map.
        if (adjustedValue.equals("none")) {
            return null;
        }
        // Attempts run in a fixed order, named or cached color, system property, numeric code,
        // then rgb notation; the first one that yields a color ends the search, since each later
        // step checks for null.
        Color color = NAMED_COLORS.get(adjustedValue);
        if (color == null) {
            // Color.getColor reads a system property of this name and decodes its integer value,
            // so a JVM property can define a color; without such a property it returns null.
            color = Color.getColor(adjustedValue);
        }
        try {
            if (color == null) {
                // Color.decode goes through Integer.decode, so "#ff0000", "0xff0000" and decimal
                // "16711680" all give red; other text throws NumberFormatException, which is
                // ignored so the rgb branch can still try.
                color = Color.decode(adjustedValue);
            }
        } catch (final Exception ignored) {
        }
        try {
            // Also matches "rgba(...)", as that text starts with "rgb"; the text between the first
            // "(" and the first ")" is read.
            if (color == null && adjustedValue.startsWith("rgb")) {
                final int openIndex = adjustedValue.indexOf("(");
                final int closeIndex = adjustedValue.indexOf(")");
                if (openIndex != -1 && closeIndex > openIndex) {
                    // Example: "rgb(255, 0, 0)" gives the inner text "255, 0, 0", which without
                    // spaces is "255,0,0" and splits at the commas into three parts, giving red.
                    final String[] arr =
                            TextUtils.split(adjustedValue.substring(openIndex + 1, closeIndex).replace(" ", ""), ',');
                    if (arr.length == 3) {
                        final int red = Integer.parseInt(arr[0]);
                        final int green = Integer.parseInt(arr[1]);
                        final int blue = Integer.parseInt(arr[2]);
                        color = new Color(red, green, blue);
                    } else if (arr.length == 4) {
                        final int red = Integer.parseInt(arr[0]);
                        final int green = Integer.parseInt(arr[1]);
                        final int blue = Integer.parseInt(arr[2]);
                        final int alpha = Integer.parseInt(arr[3]);
                        // A component outside 0 to 255 makes the Color constructor throw
                        // IllegalArgumentException, and a non-integer such as "0.5" throws
                        // NumberFormatException; both are swallowed and the method returns null.
                        color = new Color(red, green, blue, alpha);
                    }
                }
            }
        } catch (final Exception ignored) {
        }
        // Every resolved input is cached, hex and rgb forms included, while a failing input is not
        // stored and is parsed again on each call; a named color is simply put again under its own
        // key.
        if (color != null) {
            NAMED_COLORS.put(adjustedValue, color);
        }
        return color;
    }

    /**
     * Returns the color's hex string value, for example #FF0000 for red.
     *
     * @param color The color
     * @return The string value
     */
    public static String toHexString(final Color color) {
        // getRGB packs alpha in the top byte; masking with 0xFFFFFF drops it and %06x pads with
        // zeros. Example: Color(0,0,255) gives 0xFF0000FF, masked 0x0000FF, formatted "#0000ff",
        // returned "#0000FF". Alpha is lost, so a parsed rgba color comes back opaque; a null
        // color throws NullPointerException.
        return String.format("#%06x", 0xFFFFFF & color.getRGB()).toUpperCase();
    }

}
