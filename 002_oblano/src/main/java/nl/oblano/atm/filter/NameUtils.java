package nl.oblano.atm.filter;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.general.SplitName;

/**
 * Utilities for analyzing and manipulating names.
 */

public final class NameUtils {

    /**
     * Entries are lowercase and matched against a lowercased name; the first entry followed by a
     * space wins, so list order decides between overlapping prefixes.
     */
    private static final List<String> SURNAME_PREFIXES = new ArrayList<>();
    private static final List<String> APOSTROPHE_PREFIXES = new ArrayList<>();

    static {
        SURNAME_PREFIXES.add("a");
        SURNAME_PREFIXES.add("aan");
        SURNAME_PREFIXES.add("af");
        SURNAME_PREFIXES.add("al");
        SURNAME_PREFIXES.add("am");
        SURNAME_PREFIXES.add("auf");
        SURNAME_PREFIXES.add("aus");
        SURNAME_PREFIXES.add("ben");
        SURNAME_PREFIXES.add("bij");
        SURNAME_PREFIXES.add("bin");
        SURNAME_PREFIXES.add("da");
        SURNAME_PREFIXES.add("dalla");
        SURNAME_PREFIXES.add("das");
        SURNAME_PREFIXES.add("deca");
        SURNAME_PREFIXES.add("degli");
        SURNAME_PREFIXES.add("dei");
        SURNAME_PREFIXES.add("di");
        SURNAME_PREFIXES.add("die");
        SURNAME_PREFIXES.add("de");
        SURNAME_PREFIXES.add("del");
        SURNAME_PREFIXES.add("della");
        SURNAME_PREFIXES.add("den");
        SURNAME_PREFIXES.add("der");
        SURNAME_PREFIXES.add("des");
        SURNAME_PREFIXES.add("do");
        SURNAME_PREFIXES.add("don");
        SURNAME_PREFIXES.add("dos");
        SURNAME_PREFIXES.add("du");
        SURNAME_PREFIXES.add("d'");
        SURNAME_PREFIXES.add("el");
        SURNAME_PREFIXES.add("het");
        SURNAME_PREFIXES.add("i");
        SURNAME_PREFIXES.add("im");
        SURNAME_PREFIXES.add("in");
        SURNAME_PREFIXES.add("l'");
        SURNAME_PREFIXES.add("la");
        SURNAME_PREFIXES.add("las");
        SURNAME_PREFIXES.add("le");
        SURNAME_PREFIXES.add("les");
        SURNAME_PREFIXES.add("lo");
        SURNAME_PREFIXES.add("los");
        SURNAME_PREFIXES.add("onder");
        SURNAME_PREFIXES.add("op");
        SURNAME_PREFIXES.add("over");
        SURNAME_PREFIXES.add("te");
        SURNAME_PREFIXES.add("ten");
        SURNAME_PREFIXES.add("ter");
        SURNAME_PREFIXES.add("tho");
        SURNAME_PREFIXES.add("thoe");
        SURNAME_PREFIXES.add("thor");
        SURNAME_PREFIXES.add("to");
        SURNAME_PREFIXES.add("toe");
        SURNAME_PREFIXES.add("tot");
        SURNAME_PREFIXES.add("uit");
        SURNAME_PREFIXES.add("uijt");
        SURNAME_PREFIXES.add("unter");
        SURNAME_PREFIXES.add("van");
        SURNAME_PREFIXES.add("vande");
        SURNAME_PREFIXES.add("vander");
        SURNAME_PREFIXES.add("vanden");
        SURNAME_PREFIXES.add("vom");
        SURNAME_PREFIXES.add("von");
        SURNAME_PREFIXES.add("voor");
        SURNAME_PREFIXES.add("vor");
        SURNAME_PREFIXES.add("zu");
        SURNAME_PREFIXES.add("zum");
        SURNAME_PREFIXES.add("zur");
        SURNAME_PREFIXES.add("'s");
        SURNAME_PREFIXES.add("'t");
        SURNAME_PREFIXES.add("v.d.");
        SURNAME_PREFIXES.add("v. d.");
        // "v." comes after "v. d." so that the longer prefix is matched first
        SURNAME_PREFIXES.add("v.");

        // These prefixes attach to the next word without a space, e.g. "d'artagnan", so they are
        // only checked at the start of the remaining surname.
        APOSTROPHE_PREFIXES.add("d'");
        APOSTROPHE_PREFIXES.add("l'");
    }

    /**
     * Finds the surname prefix in the given name, either at the start of the surname or at the end of the given
     * name. If no prefix is found, null is returned.
     *
     * @param name The name to split.
     * @return The split name with the found prefix, or null if no prefix is found.
     */
    public static SplitName splitName(final PersonName name) {
        // An empty surname gives null, even when the given name ends with a prefix.
        if (name.getSurname().isEmpty()) {
            return null;
        }
        // Normalize the name: replace quotes by apostrophes and make case insensitive
        String surname = GenealogyUtil.normalizeQuotes(name.getSurname().toLowerCase());
        String surnamePrefix = null;
        // FIRST STEP: Check for prefix matches in surname
        while (surname.contains(" ")) {
            // Keep on searching for prefixes as long as we are successful
            boolean found = false;
            // The outer loop repeats so stacked prefixes are collected in order: "van der berg"
            // gives "van", then "der", so the prefix is "van der" and the surname "berg". The loop
            // stops once no space is left, so the last word is never taken as a prefix.
            for (String prefix : SURNAME_PREFIXES) {
                if (surname.startsWith(prefix + " ")) {
                    // Add the prefix to the surname prefix
                    if (surnamePrefix == null) {
                        surnamePrefix = prefix;
                    } else {
                        surnamePrefix += " " + prefix;
                    }
                    // Remove the prefix from the surname
                    surname = surname.substring(prefix.length() + 1);
                    found = true;
                    break;
                }
            }
            if (!found) {
                break;
            }
        }
        // Check for prefixes with apostrophes
        for (String prefix : APOSTROPHE_PREFIXES) {
            // The apostrophe prefix is added but not removed from the surname. For example, "de
            // d'artagnan" gives the prefix "de d'".
            if (surname.startsWith(prefix)) {
                if (surnamePrefix == null) {
                    surnamePrefix = prefix;
                } else {
                    surnamePrefix += " " + prefix;
                }
            }
        }
        if (surnamePrefix != null) {
            // The prefix was found in the surname
            return new SplitName(new PersonName(name), SplitName.NamePart.SURNAME, surnamePrefix);
        } else {
            // SECOND STEP: Check for prefix matches in given name
            String firstName = GenealogyUtil.normalizeQuotes(name.getForenames().toLowerCase());
            // Keep on searching parts for surname links until firstName has only one part
            while (firstName.contains(" ")) {
                // Keep on searching for prefixes as long as we are successful
                boolean found = false;
                for (String prefix : SURNAME_PREFIXES) {
                    // Prefixes are stripped from the end and prepended, which keeps their word
                    // order: "jan van der" gives "der", then "van der", leaving "jan".
                    if (firstName.endsWith(" " + prefix)) {
                        // Add the prefix to the surname prefix
                        if (surnamePrefix == null) {
                            surnamePrefix = prefix;
                        } else {
                            surnamePrefix = prefix + " " + surnamePrefix;
                        }
                        // Remove the prefix from the given name
                        firstName = firstName.substring(0, firstName.length() - prefix.length() - 1);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    break;
                }
            }
            // Check for prefixes with apostrophes
            for (String prefix : APOSTROPHE_PREFIXES) {
                if (firstName.endsWith(" " + prefix)) {
                    if (surnamePrefix == null) {
                        surnamePrefix = prefix;
                    } else {
                        surnamePrefix = prefix + " " + surnamePrefix;
                    }
                }
            }
            if (surnamePrefix != null) {
                // The prefix was found at the end of the given name
                return new SplitName(new PersonName(name), SplitName.NamePart.GIVEN_NAME, surnamePrefix);
            } else {
                return null;
            }
        }
    }

    /**
     * Tries to figure out if this is a name that can be split into a given name and a surname.
     *
     * @param person The person to check
     * @return True if the name contains only name characters. False if the name is unknown or contains other
     * characters.
     */
    public static boolean hasSplittableName(final Person person) {
        // Unknown names are never splittable, whatever their text.
        if (person.getName().isEmpty()) {
            return false;
        } else {
            return isNameText(person.getName().getFullName());
        }
    }

    /**
     * Checks if the given text contains only name characters.
     *
     * @param text Text string to test
     * @return True if this is the case, false otherwise
     */
    public static boolean isNameText(final String text) {
        // Letters of any script count, plus space, dot, hyphen and apostrophe. An empty string
        // gives true.
        for (char c : text.toCharArray()) {
            if (!Character.isAlphabetic(c)) {
                if (" .-'".indexOf(c) == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Normalize the name text to trace the main name element of the given name. Therefore some editing is done for
     * commas, double spaces, starting points and minus signs.
     *
     * @param nameText The string representation of the name element to normalize
     * @return The normalized text of the given name element or <code>null</code> if the name text  is <code>null</code>
     */
    public static String normalizeName(final String nameText) {
        // One pass can expose new leading or trailing junk, so passes repeat until nothing
        // changes. For example, "-.Jan," becomes ".Jan", then "Jan". A null input skips the loop
        // and returns null.
        String name = nameText;
        while (name != null) {
            String oldName = name;
            name = name.replace(" ,", ",").replace(",,", ",").replace("  ", " ");
            if (name.startsWith(".") || name.startsWith(",") || name.startsWith("-") || name.startsWith(")")) {
                name = name.substring(1);
            }
            if (name.endsWith(",") || name.endsWith("-") || name.endsWith("'") || name.endsWith("(")) {
                name = name.substring(0, name.length() - 1);
            }
            name = name.trim();
            // Every edit in a pass only shortens the text, so an unchanged length means the text
            // is stable.
            if (name.length() == oldName.length()) {
                break;
            }
        }

        // Each comma ends up followed by exactly one space: "Jan,Piet" and "Jan, Piet" both become
        // "Jan, Piet".
        if (name != null && name.contains(",")) {
            name = name.replace(",", ", ").replace("  ", " ");
        }

        return name;
    }

    /**
     * Checks if the given text contains only name characters.
     *
     * @param text Text string to test
     * @return True if this is the case, false otherwise
     */
    public static boolean isSimpleNameText(final String text) {
        // This is the same check as isNameText, but it also allows comma, parentheses and slash.
        for (char c : text.toCharArray()) {
            if (!Character.isAlphabetic(c)) {
                if (" .-',()/".indexOf(c) == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks if the given text ends with a separation character.
     *
     * @param text Text string to test
     * @return True if this is the case, false otherwise
     */
    public static boolean endsWithSeparator(final String text) {
        // An empty text has no last character, so it is never treated as ending with a separator.
        if (text.isEmpty()) {
            return false;
        } else {
            // The separators are dot, hyphen, apostrophe, comma, opening parenthesis and slash.
            return ".-',(/".indexOf(text.charAt(text.length() - 1)) != -1;
        }
    }

}
