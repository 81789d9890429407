package nl.oblano.util;

/**
 * This class contains a number of static methods for handling version string.
 *
 * In a version string, the different parts of a version number are separated by dot characters.
 * The version number consists of two to six non-negative numeric parts. Missing trailing parts
 * are treated as zero.
 */

public final class VersionUtils {


    /**
     * Checks whether the specified text is a valid version string.
     *
     * @param version The version string.
     * @return True if the version string is valid.
     */

    public static boolean isValidVersion(final String version) {

        // A trailing dot must be rejected here, because splitAny drops trailing delimiters and
        // "1.2." would otherwise pass. A null version throws NullPointerException.
        if (version.startsWith(".") || version.endsWith(".")) return false;

        final String[] tokens = TextUtils.splitAny(version, ".");
        if (tokens.length < 2 || tokens.length > 6) {
            return false;
        } else {
            for (final String token : tokens) {
                try {
                    // parseInt accepts a sign, so negatives are rejected explicitly. Values above
                    // Integer.MAX_VALUE, blanks and empty parts throw and count as invalid.
                    if (Integer.parseInt(token) < 0) {
                        return false;
                    }
                } catch (final NumberFormatException e) {
                    return false;
                }
            }
            return true;
        }

    }


    /**
     * Compares two version strings.
     *
     * @param v1 The first version string.
     * @param v2 The second version string.
     * @return A negative integer, zero, or a positive integer if v1 is less than,
     * equal to, or greater than v2.
     */

    public static int compareVersions(final String v1, final String v2) {

        // Both strings are validated, so invalid input throws IllegalArgumentException and the
        // parsing below cannot fail.
        final String[] t1 = splitVersion(v1);
        final String[] t2 = splitVersion(v2);

        for (int i = 0; i < 6; i++) {
            final String s1 = t1[i];
            final String s2 = t2[i];
            final int n1 = Integer.parseInt(s1);
            final int n2 = Integer.parseInt(s2);
            // Parts compare numerically, not as text: "1.10" is greater than "1.9", and "1.2"
            // equals "1.2.0".
            if (n1 > n2) return 1;
            if (n1 < n2) return -1;
        }

        return 0;

    }


    /**
     * Formats a version string, so it contains a given number of elements.
     * Trailing elements will be zero.
     *
     * @param version The version string.
     * @param count The number of elements in the returned string.
     * @return The formatted version string.
     */

    public static String formatVersion(final String version, final int count) {

        final int[] n = parseVersion(version);

        String result = "";
        for (int i = 0; i < count; i++) {
            // n always holds six values, so positions beyond six are written as "0".
            if (i < n.length) {
                result += Integer.toString(n[i]);
            } else {
                result += "0";
            }
            if (i < count - 1) {
                result += ".";
            }
        }
        return result;

    }


    /**
     * Parses a string and produces an array containing the six version elements.
     * Non-existing elements are given the value zero.
     *
     * @param version The version string.
     * @return An array with six version values.
     */

    private static int[] parseVersion(final String version) {

        if (!isValidVersion(version)) {
            throw new IllegalArgumentException("Invalid version format " + version);
        }

        final String[] tokens = TextUtils.splitAny(version, ".");
        final int[] n = new int[6];
        for (int i = 0; i < 6; i++) {
            if (i < tokens.length) {
                n[i] = Integer.parseInt(tokens[i]);
            } else {
                n[i] = 0;
            }
        }

        return n;

    }


    /**
     * Parses a version string and produces an array containing the six version elements.
     * Non-existing elements will have the value zero.
     *
     * @param text The text to parse.
     * @return The array with six version elements.
     */

    private static String[] splitVersion(final String text) {

        if (!isValidVersion(text)) {
            throw new IllegalArgumentException("Invalid version format " + text);
        }

        final String[] tokens = TextUtils.splitAny(text, ".");
        final String[] t = new String[6];

        for (int i = 0; i < 6; i++) {
            if (i < tokens.length) {
                t[i] = tokens[i];
            } else {
                t[i] = "0";
            }
        }

        return t;

    }

}
