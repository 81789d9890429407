package nl.oblano.atm.filter;

/**
 * This class maps the first letter of a name to the plain letter under which the name is filed:
 * the index page of the web site, the source folder and the portrait folder.
 */
public final class LetterNames {

    private static final String[] groupAAccents = new String[]{"À", "Á", "Â", "Ã", "Ä", "Å", "Æ"};
    private static final String[] groupEAccents = new String[]{"È", "É", "Ê", "Ë"};
    private static final String[] groupIAccents = new String[]{"Ì", "Í", "Î", "Ï"};
    private static final String[] groupOAccents = new String[]{"Ò", "Ó", "Ô", "Õ", "Ö", "Ø"};
    private static final String[] groupUAccents = new String[]{"Ù", "Ú", "Û", "Ü"};
    private static final String[] cedilla = new String[]{"Ç"};

    private LetterNames() {
    }

    /**
     * Returns the index key of an upper-case initial, or an empty string when the character has no
     * letter of its own (then the character itself is the key).
     */
    public static String getInitial(final char letter) {
        return toBaseLetter(letter);
    }

    /**
     * Returns the letter of the source folder of a name starting with the given character.
     */
    public static String getLetterFolder(final char letter) {
        return toBaseLetter(letter);
    }

    /**
     * Returns the letter of the portrait folder of a surname starting with the given upper-case
     * character.
     */
    public static String getName(final char letter) {
        return toBaseLetter(letter);
    }

    /**
     * Only upper-case letters are mapped: 'É' gives "E", 'Æ' gives "A", 'Ç' gives "C", while
     * lower-case letters and all other characters give an empty string.
     */
    private static String toBaseLetter(final char letter) {
        if (letter >= 'A' && letter <= 'Z') {
            return "" + letter;
        }
        final String accent = "" + letter;
        for (final String testLetter : groupAAccents) {
            if (accent.equals(testLetter)) {
                return "A";
            }
        }
        for (final String testLetter : groupEAccents) {
            if (accent.equals(testLetter)) {
                return "E";
            }
        }
        for (final String testLetter : groupIAccents) {
            if (accent.equals(testLetter)) {
                return "I";
            }
        }
        for (final String testLetter : groupOAccents) {
            if (accent.equals(testLetter)) {
                return "O";
            }
        }
        for (final String testLetter : groupUAccents) {
            if (accent.equals(testLetter)) {
                return "U";
            }
        }
        for (final String testLetter : cedilla) {
            if (accent.equals(testLetter)) {
                return "C";
            }
        }
        return "";
    }

}
