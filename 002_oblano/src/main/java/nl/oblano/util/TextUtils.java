package nl.oblano.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains a number of static methods for handling Strings.
 */

public final class TextUtils {


    /**
     * Returns the lines of a string.
     *
     * @param text The text to split.
     * @return The lines of text.
     */

    public static List<String> splitLines(final String text) {

        // Null, empty or whitespace-only text gives an empty immutable list, so "  " yields no
        // lines rather than one blank line.
        if (text == null || text.trim().isEmpty()) {
            return Collections.emptyList();
        } else {
            // Accepts both CRLF and LF endings. String.split drops trailing empty strings, so
            // "a\r\nb\n\n" gives ["a", "b"]. The returned list has a fixed size.
            return Arrays.asList(text.split("\\r?\\n"));
        }

    }


    /**
     * Matches a string to a glob pattern.
     *
     * @param pattern The glob pattern.
     * @param text    The string to be matched.
     * @return True if the pattern matches the string.
     */

    public static boolean matchesGlob(final String pattern, final String text) {

        return matchesGlob(pattern, text, true);

    }


    /**
     * Matches a string to a glob pattern.
     *
     * @param pattern  The glob pattern.
     * @param text     The string to be matched.
     * @param matchCase Tells whether the matching is case sensitive.
     * @return True if the pattern matches the string.
     */

    public static boolean matchesGlob(final String pattern, final String text, final boolean matchCase) {

        final Matcher matcher;

        if (matchCase) {
            // matches() must cover the whole text, so "*.txt" matches "a.txt" but not "a.txt.bak".
            // The pattern is compiled anew on every call.
            matcher = Pattern.compile(globToRegex(pattern.toCharArray())).matcher(text);
        } else {
            matcher = Pattern.compile(globToRegex(pattern.toCharArray()), Pattern.CASE_INSENSITIVE).matcher(text);
        }

        return matcher.matches();

    }


    /**
     * Returns substrings derived by breaking the given string
     * into individual fields separated by white space characters
     * (space, tab, newline, carriage return and form feed).
     * <p>
     * The elements returned by the method are separated by nonempty
     * substrings of <code>text</code> that make up the "white space"
     * characters.The "white space" characters which separate elements
     * are discarded.
     *
     * @param text  The string to scan.
     * @param limit The maximum number of elements in the result array.
     * @return An array of the field values as Strings.
     */

    public static String[] splitWhitespace(final String text, final int limit) {

        // Runs of white space collapse into one separator because splitAnyLimit skips consecutive
        // delimiters.
        return splitAnyLimit(text, " " + "\t" + "\n" + "\r" + "\n" + "\f", limit);

    }


    /**
     * Returns substrings derived by breaking the given string into individual fields
     * where any of the characters in the delimiter string acts as the next delimiter.
     *
     * @param text       The string to scan.
     * @param delimiters The characters to use as delimiters.
     * @param limit      The maximum number of elements in the result array.
     * @return An array of the field values as Strings.
     */

    public static String[] splitAnyLimit(final String text, final String delimiters, final int limit) {

        // A leading delimiter yields an empty first field. Inner runs of delimiters and trailing
        // delimiters yield none. For example, ",a,,b," with "," gives ["", "a", "b"]. Empty text
        // or a limit below 1 gives an empty array.
        final List<String> tokens = new ArrayList<>();
        int start = 0;
        int end = 0;

        // start is -1 once only delimiters remain, which ends the loop before substring could be
        // called with -1.
        loop:
        while (tokens.size() < limit && end != -1 && start != -1) {
            // With one slot left, the rest of the text is taken unsplit: "a b  c" with limit 2
            // gives ["a", "b  c"].
            if (tokens.size() == limit - 1) {
                // The last entry
                tokens.add(text.substring(start));
                break loop;
            } else {
                // Get the position of the next delimiter
                end = indexOfAnyChar(text, delimiters, start);
                if (end != -1) {
                    // Delimiter found
                    tokens.add(text.substring(start, end));
                    // Skip any delimiters
                    start = skipChars(text, delimiters, end + 1);
                } else {
                    // No delimiter found, this is the last string
                    // Make sure we do not have an additional empty field
                    if (start < text.length()) {
                        // end stays -1 here, so the loop stops after this field.
                        tokens.add(text.substring(start));
                    }
                }
            }
        }

        return tokens.toArray(new String[0]);

    }


    /**
     * Returns substrings derived by breaking the given string into individual fields
     * separated by a single delimiter character.
     *
     * @param text      The string to scan.
     * @param delimiter The delimiter character.
     * @return An array of the field values as Strings.
     */

    public static String[] split(final String text, final char delimiter) {

        // Integer.MAX_VALUE acts as "no limit", because the list cannot reach that size first.
        return split(text, delimiter, Integer.MAX_VALUE);

    }


    /**
     * Returns substrings derived by breaking the given string into individual fields
     * where any of the characters in the delimiter string acts as the as a delimiter.
     *
     * @param text        The string to scan.
     * @param delimiters  The characters to use as delimiters.
     * @return An array of the field values as Strings.
     */

    public static String[] splitAny(final String text, final String delimiters) {

        // Integer.MAX_VALUE acts as "no limit".
        return splitAnyLimit(text, delimiters, Integer.MAX_VALUE);

    }


    /**
     * Returns substrings derived by breaking the given string into individual fields
     * using a single character as delimiter.
     *
     * @param text      The string to scan.
     * @param delimiter The delimiter character.
     * @param limit     The maximum number of elements in the result array.
     * @return An array of the field values as Strings.
     */

    public static String[] split(final String text, final char delimiter, final int limit) {

        // Each delimiter separates, so consecutive and leading delimiters produce empty fields,
        // but a trailing delimiter does not. For example, "a,,b," gives ["a", "", "b"], and
        // "a,b,c" with limit 2 gives ["a", "b,c"].
        final List<String> tokens = new ArrayList<>();
        int start = 0;
        int end = 0;

        loop:
        while (tokens.size() < limit && end != -1) {
            if (tokens.size() == limit - 1) {
                tokens.add(text.substring(start));
                break loop;
            } else {
                end = text.indexOf(delimiter, start);
                if (end != -1) {
                    tokens.add(text.substring(start, end));
                    start = end + 1;
                } else {
                    if (start < text.length()) {
                        tokens.add(text.substring(start));
                    }
                }
            }
        }

        return tokens.toArray(new String[0]);

    }


    /**
     * Returns true if {@code ch1} and {@code ch2} are equal. If
     * {@code caseSensitive} is false then the upper case and the lower case
     * forms of the characters are compared.
     */

    private static boolean charsEqual(final char ch1, final char ch2, final boolean caseSensitive) {

        if (caseSensitive) {
            return ch1 == ch2;
        } else {
            // Both the upper and the lower case forms are compared because some characters map to
            // the same form in only one direction.
            return Character.toUpperCase(ch1) == Character.toUpperCase(ch2)
                || Character.toLowerCase(ch1) == Character.toLowerCase(ch2);
        }

    }


    /**
     * Returns the count of occurences of a sequence of characters in a string.
     */

    public static int countOccurrences(final String str,
                                       final String sub,
                                       final boolean caseSensitive) {
        int count = 0;
        final int subCount = sub.length();

        if (subCount > 0) {
            int from = 0;
            int pos;

            // Advancing past the whole match keeps counts non-overlapping: "aaaa" contains "aa"
            // twice, not three times. An empty sub always counts 0.
            while ((pos = indexOf(str, sub, from, caseSensitive)) >= 0) {
                count++;
                from = pos + subCount;
            }

        }
        return count;
    }


    /**
     * Returns the index of the first occurence of a sequence of characters
     * in a string, starting a search at a certain offset.
     */

    private static int indexOf(final String str,
                                final String sub,
                                final int startIndex,
                                final boolean caseSensitive) {

        if (!caseSensitive) {

            int max = str.length();
            int subCount = sub.length();
            int subCount1 = subCount - 1;
            char char1;
            // value is the last start position where sub still fits. For str of length 5 and sub
            // of length 2, that position is 3.
            int value = max - subCount;

            if (subCount == 0 || startIndex > value) {
                return -1;
            }

            char1 = sub.charAt(0);

            startIndex:
            for (int pos = startIndex < 0 ? 0 : startIndex; pos < value + 1; pos++) {
                if (!charsEqual(str.charAt(pos), char1, caseSensitive)
                        || !str.regionMatches(!caseSensitive,
                        pos + 1,
                        sub,
                        1,
                        subCount1)) {
                    continue startIndex;
                } else {
                    return pos;
                }
            }

            return -1;

        } else {

            return str.indexOf(sub, startIndex);

        }

    }


    /**
     * Returns the index within this string of the first occurrence of
     * any specified character(s), starting the search at the specified index.
     */

    private static int indexOfAnyChar(final String str, final String chars, final int fromIndex) {
        // str.length() serves as the "not found" marker. There is one scan of str per delimiter
        // character.
        int smallestIndex = str.length();
        for (int i = 0; i < chars.length(); i++) {
            final int index = str.indexOf(chars.charAt(i), fromIndex);
            if (index >= 0 && index < smallestIndex) {
                smallestIndex = index;
            }
        }
        if (smallestIndex < str.length()) {
            return smallestIndex;
        }
        return -1;
    }


    /**
     * Returns the position of the first character distant from a specific
     * offset that is not one of a set of characters.
     */

    private static int skipChars(final String str, final String chars, final int fromIndex) {
        for (int i = fromIndex; i < str.length(); i++) {
            if (chars.indexOf(str.charAt(i)) < 0) {
                return i;
            }
        }
        // -1 means the rest of str, possibly nothing, consists only of skipped characters.
        return -1;
    }


    /**
     * Converts a glob pattern to a regular expression.
     *
     * @param glob The glob pattern.
     * @return The regular expression.
     */

    public static String globToRegex(final char[] glob) {

        // Most glob characters become at most two regex characters. The builder grows if more are
        // needed.
        final StringBuilder result = new StringBuilder(2 * glob.length);   // Initial size
        boolean inCharSet = false;  // in a character set?

        for (int i = 0; i < glob.length; i++) {
            switch (glob[i]) {
                case '*':                      // * if not in CharSet
                    if (!inCharSet) {
                        // Outside a set, * matches any run and ? matches one character. Inside a
                        // set, both are literal.
                        result.append(".*");
                    } else {
                        result.append('*');
                    }
                    break;
                case '?':                      // ? if not in CharSet
                    if (!inCharSet) {
                        result.append('.');
                    } else {
                        result.append('?');
                    }
                    break;
                case '[':                      // [ always
                    inCharSet = true;
                    result.append(glob[i]);
                    if (i + 1 < glob.length) {
                        // "[!" and "[^" both become a negated regex set, e.g. "[!ab]" becomes
                        // "[^ab]". A ']' directly after '[' is copied as a member and leaves the
                        // set open.
                        switch (glob[i + 1]) {
                            case ']':
                                result.append(']');
                                i++;
                                break;
                            case '!':
                            case '^':
                                result.append('^');
                                i++;
                                break;
                        }
                    }
                    break;
                case ']':                      // ] always
                    inCharSet = false;
                    result.append(glob[i]);
                    break;
                case '\\':                     // \ always
                    result.append('\\');
                    if (i == glob.length - 1) {
                        // A trailing glob backslash becomes an escaped backslash, because a regex
                        // ending in a lone backslash fails to compile.
                        result.append('\\');   // \\ cannot end the glob
                    } else if (isGlobMeta(glob[i + 1])) {
                        i++;
                        result.append(glob[i]);
                    } else {
                        result.append('\\');
                    }
                    break;
                default:
                    // Regex metacharacters outside a set are escaped, so "a.b" becomes "a\.b".
                    // Inside a set they are copied as they are.
                    if (!inCharSet && isRegexMetaChar(glob[i])) {
                        result.append('\\');
                    }
                    result.append(glob[i]);
                    break;
            }
        }

        return result.toString();

    }


    /**
     * Returns true if {@code c} is a meta character.
     */

    private static boolean isRegexMetaChar(final char c) {
        return "'*?+[]()|^$.{}\\".indexOf(c) >= 0;
    }


    /**
     * Returns true if {@code c} is a glob meta character.
     */

    private static boolean isGlobMeta(final char c) {
        // These are the only characters a glob backslash can escape.
        return "*?[]".indexOf(c) >= 0;
    }

}
