package nl.oblano.application.data;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class represents a text filter.
 * A text filter can determine whether a text matches a given filter.
 */
public class TextFilter implements Filter<String> {

    /**
     * The filter text.
     */
    private final String text;

    /**
     * The filter type.
     */
    private final Type type;

    /**
     * Flag indicating whether case sensitivity is used.
     */
    private final boolean caseSensitive;

    /**
     * The regex pattern if regex is used.
     */
    private Pattern pattern;

    /**
     * Constructs a text filter instance.
     * @param text the text
     * @param type the filter type
     * @param caseSensitive true if a case sensitive filter is required
     * @throws PatternSyntaxException if invalid filter
     */
    public TextFilter(final String text, final Type type, final boolean caseSensitive) throws PatternSyntaxException {
        this.text = text;
        this.type = type;
        this.caseSensitive = caseSensitive;

        // toRegex returns null only for LITERAL, so pattern stays null for that type, and matches
        // must answer literal filters without touching it.
        String regexText = toRegex(text, type);

        if (regexText != null) {
            if (caseSensitive) {
                // MULTILINE lets the ^ and $ added for FULL_WILDCARD_MATCH match at each line
                // boundary, so a full match succeeds when any single line of a multi-line text
                // matches.
                pattern = Pattern.compile(regexText, Pattern.MULTILINE);
            } else {
                pattern = Pattern.compile(regexText, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            }
        }
    }

    /**
     * Returns the filter type.
     * @return the filter type
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the filter text.
     * @return the filter text
     */
    public String getText() {
        return text;
    }

    /**
     * Returns whether a case sensitive filter is in place.
     * @return true if a case sensitive filter is in place
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Returns whether the given text fulfills the criteria of this filter.
     * @param text the text in question
     * @return true if the text fulfills the criteria of this filter
     */
    public boolean matches(final String text) {
        if (text == null) {
            return false;
        }

        if (type.equals(Type.LITERAL)) {
            if (caseSensitive) {
                return text.contains(this.text);
            }
            // Case-insensitive literal matching lowercases both sides with the default locale
            // rather than using a pattern.
            return text.toLowerCase().contains(this.text.toLowerCase());
        }

        // find() accepts a match anywhere in the text; anchoring comes only from the ^ and $ added
        // for FULL_WILDCARD_MATCH.
        return pattern.matcher(text).find();
    }

    /**
     * Converts a literal text to a regex string.
     * @param text the literal text
     * @param type the filter type
     * @return the regex pattern if appropriate
     */
    private static String toRegex(final String text, final Type type) {

        if (type == Type.LITERAL) {
            return null;
        }

        // Each input char adds at most two chars ('*' becomes ".*"), so twice the length is
        // enough.
        StringBuilder sb = new StringBuilder(2 * text.length());

        // Only '*' and '?' are translated. Every other char is copied and keeps its regex meaning,
        // which is how the constructor can throw PatternSyntaxException. Example: "a*b?" becomes
        // "a.*b.".
        for (char c: text.toCharArray()) {
            switch (c) {
                case '*' -> sb.append(".*");
                case '?' -> sb.append('.');
                default -> sb.append(c);
            }
        }

        // Example: FULL_WILDCARD_MATCH turns "a*b?" into "^a.*b.$".
        if (type == Type.FULL_WILDCARD_MATCH) {
            return "^" + sb.toString() + "$";
        } else {
            return sb.toString();
        }
    }


    // INNER CLASSES ***************************************************************************************************

    /**
     * This enum provides the possible types of text filters.
     */
    public enum Type {
        LITERAL,
        PARTIAL_WILDCARD_MATCH,
        FULL_WILDCARD_MATCH
    }

}
