package nl.oblano.atm.filter;

import nl.oblano.atm.helpers.AccentFolder;

/**
 * This class maps the first letter of a name to the plain letter under which the name is filed:
 * the index page of the web site, the source folder and the portrait folder.
 */
public final class LetterNames {

    private LetterNames() {
    }

    /**
     * Returns the index key of an upper-case initial, or an empty string when the character has no
     * letter of its own (then the character itself is the key).
     */
    public static String getInitial(final char letter) {
        return AccentFolder.foldAccent(letter);
    }

    /**
     * Returns the letter of the source folder of a name starting with the given character.
     */
    public static String getLetterFolder(final char letter) {
        return AccentFolder.foldAccent(letter);
    }

    /**
     * Returns the letter of the portrait folder of a surname starting with the given upper-case
     * character.
     */
    public static String getName(final char letter) {
        return AccentFolder.foldAccent(letter);
    }

}
