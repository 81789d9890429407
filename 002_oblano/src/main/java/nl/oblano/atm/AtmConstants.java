package nl.oblano.atm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.util.Locales;

/**
 * Defines application specific constants.
 */
public final class AtmConstants {

    /**
     * List of locales that need to be supported by the program.
     */
    public static final Locale[] locales;

    /**
     * Classes of events that are fact.
     */
    public static final List<Class<? extends LifeEvent>> recordClasses;

    /**
     * Classes of events that are relationships.
     */
    public static final List<Class<? extends LifeEvent>> relationClasses;

    /**
     * Allowed prefixes for urls.
     */
    public static final String[] urlPrefixes;

    /**
     * All acceptable extensions for image files.
     */
    public static final String[] imageExtensions;

    /**
     * All acceptable extensions for image files, including jpeg and jp2.
     */
    public static final String[] imageExtensionsWithJp2;

    /**
     * All acceptable extensions for files that can be linked to a person in the family tree.
     */
    public static final String[] linkedFileExtensions;

    /**
     * All acceptable extensions for documents and images.
     */
    public static final String[] documentExtensions;

    /**
     * All acceptable extensions for documents, images and text documents.
     */
    public static final String[] allowedFileExtensions;

    /**
     * All acceptable extensions for text documents.
     */
    public static final String[] textDocumentExtensions;

    /**
     * Digits of the page name suffixes: the lower case letters a to z.
     */
    public static final String[] ALPHABET;

    /**
     * Suffixes of the index pages: one per initial A to Z, then Miscellaneous and "-".
     */
    public static final String[] INDEX_SUFFIXES;

    /**
     * Codes of the source folders "Sources-<code>": none, then the capitals A to Z.
     */
    public static final String[] sourceCodes;

    /**
     * Letters of the identifier trailers of file names: the capitals A to Z.
     */
    public static final String[] identifierLetters;

    static {

        // set supported locales
        final List<Locale> list = new ArrayList<>();
        list.add(Locales.DUTCH);
        list.add(Locales.US);
        list.add(Locales.FRENCH);
        list.add(Locales.GERMAN);
        list.add(Locales.ITALIAN);
        list.add(Locales.NORWEGIAN);
        list.add(Locales.PORTUGUESE);
        list.add(Locales.SPANISH);
        // The array follows the comparator's order, not the order the locales are added in.
        list.sort(new Locales.LocaleNameComparator());
        locales = list.toArray(new Locale[0]);

        // classify event types
        recordClasses = new ArrayList<>();
        relationClasses = new ArrayList<>();

        recordClasses.add(Birth.class);
        recordClasses.add(Baptism.class);
        recordClasses.add(Death.class);
        recordClasses.add(Burial.class);

        relationClasses.add(Relationship.class);
        relationClasses.add(MarriageBanns.class);
        relationClasses.add(Divorce.class);

        // Only http and https count as URL prefixes.
        urlPrefixes = new String[] {"http://", "https://"};

        // Extensions are lowercase and include the leading dot. ".jpeg" and ".jp2" appear only in
        // the lists that name them.
        imageExtensions = new String[] {
                ".jpg", ".png", ".gif", ".bmp"
        };

        imageExtensionsWithJp2 = new String[] {
                ".jpg", ".jpeg", ".jp2", ".png", ".gif", ".bmp"
        };

        linkedFileExtensions = new String[] {
                ".html", ".pdf", ".jpg", ".png", ".gif", ".bmp"
        };

        documentExtensions = new String[] {
                ".html", ".htm", ".pdf", ".jpg", ".jpeg", ".jp2", ".png", ".gif", ".bmp"
        };

        // This list has ".jpeg" but not ".jp2", and it adds the text document types listed in
        // textDocumentExtensions.
        allowedFileExtensions = new String[] {
                ".html", ".htm", ".pdf", ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".doc", ".docx", ".odt", ".rtf", ".txt"
        };

        textDocumentExtensions = new String[] {
                ".doc", ".docx", ".odt", ".rtf", ".txt"
        };
        ALPHABET = new String[26];
        INDEX_SUFFIXES = new String[28];
        sourceCodes = new String[27];
        sourceCodes[0] = "";
        identifierLetters = new String[26];
        for (int i = 0; i < 26; i++) {
            ALPHABET[i] = String.valueOf((char) ('a' + i));
            INDEX_SUFFIXES[i] = String.valueOf((char) ('A' + i));
            sourceCodes[i + 1] = INDEX_SUFFIXES[i];
            identifierLetters[i] = INDEX_SUFFIXES[i];
        }
        INDEX_SUFFIXES[26] = "Miscellaneous";
        INDEX_SUFFIXES[27] = "-";

    }

}
