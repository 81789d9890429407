package nl.oblano.atm.html;

import java.util.Collection;

import nl.oblano.atm.FileTypes;
import nl.oblano.atm.format.RepublicanYearFormat;
import nl.oblano.common.AppException;

/**
 * Helpers for page names made of a leading run of upper-case letters followed by a suffix encoded
 * with the FileTypes.LETTERS alphabet.
 */
public final class PageNames {

    private static final String[] alphabet = FileTypes.LETTERS;

    /*
     * Returns the letter prefix that follows the letter prefix of the specified page name.
     */
    public static String nextPageName(final String pageName) throws AppException {
        final String letterPrefix = getLetterPrefix(pageName);
        final int pageNumber = RepublicanYearFormat.parse(letterPrefix) + 1;
        return RepublicanYearFormat.format(pageNumber);
    }

    /*
     * Returns the highest number suffix for the specified letter prefix.
     * Returns 0 when no page names matching the prefix are found in the
     * specified list of page names.
     */
    public static int maxNumberSuffix(
            final String letterPrefix, final Collection<String> pageNames) {
        int maxNr = 0;
        for (final String pageName : pageNames) {
            // The match is on the whole upper-case run, so a longer prefix that starts with
            // letterPrefix does not count.
            if (getLetterPrefix(pageName).equals(letterPrefix)) {
                final String numberSuffix = pageName.substring(letterPrefix.length());
                // The -1 returned for unknown letters never exceeds the starting 0, so such names
                // are ignored.
                final int numberSuffixValue = decodeSuffix(numberSuffix);
                if (maxNr < numberSuffixValue) {
                    maxNr = numberSuffixValue;
                }
            }
        }
        return maxNr;
    }

    /*
     * Decodes a specified number suffix and returns its value, or -1 when it
     * contains an unknown letter.
     */
    public static int decodeSuffix(final String numberSuffix) {
        // This is bijective base-n with n letters, where the first letter is 1 and the last is n.
        // For example, with n = 26 a suffix made of the 2nd then the 3rd letter is 2 * 26 + 3 =
        // 55. An empty suffix gives 0.
        int numberSuffixValue = 0;
        for (int i = 0; i < numberSuffix.length(); i++) {
            final String letter = String.valueOf(numberSuffix.charAt(numberSuffix.length() - 1 - i));
            int letterValue = -1;
            for (int j = 0; j < alphabet.length; j++) {
                if (letter.equals(alphabet[j])) {
                    letterValue = j + 1;
                    break;
                }
            }
            if (letterValue == -1) {
                return letterValue;
            } else {
                numberSuffixValue += (int) Math.pow(alphabet.length, i) * letterValue;
            }
        }
        return numberSuffixValue;
    }

    /*
     * Encodes a number suffix in a letter-based format.
     */
    public static String encodeSuffix(final int numberSuffixValue) {
        // Inverse of decodeSuffix. Zero or negative input gives an empty string.
        String letters = "";
        int i = numberSuffixValue;
        while (i > 0) {
            int lastLetterValue = i % alphabet.length;
            // A remainder of 0 stands for the last letter, since there is no zero digit. For
            // example, with n = 26, 52 encodes as the first letter followed by the last, because
            // (52 - 26) / 26 = 1.
            if (lastLetterValue == 0) {
                lastLetterValue = alphabet.length;
            }
            i = (i - lastLetterValue) / alphabet.length;
            if (lastLetterValue > alphabet.length) {
                lastLetterValue /= alphabet.length;
            }
            final String letter = alphabet[lastLetterValue - 1];
            letters = letter + letters;
        }
        return letters;
    }

    /**
     * Stops at the first character that is not upper case, so a name that starts with one gives an
     * empty prefix.
     */
    private static String getLetterPrefix(final String pageName) {
        String letterPrefix = "";
        for (int i = 0; i < pageName.length(); i++) {
            final char c = pageName.charAt(i);
            if (Character.isUpperCase(c)) {
                letterPrefix += c;
            } else {
                break;
            }
        }
        return letterPrefix;
    }

}
