package nl.oblano.application;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Constant texts and markers shared by the application classes: the marker
 * for an explicitly empty shortcut, the special characters that can be
 * inserted in text fields and the sample texts a font must be able to
 * display.
 */
public final class SampleText {

    /**
     * Marker for a shortcut that the user has explicitly cleared. It is
     * compared by identity.
     */
    public static final KeyStroke NO_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0);

    /**
     * Marker for an accelerator that the user has explicitly cleared; the same
     * instance as {@link #NO_KEY_STROKE}.
     */
    public static final KeyStroke NO_ACCELERATOR = NO_KEY_STROKE;

    /**
     * The lower case special characters that can be inserted in text fields.
     */
    public static final String[] LOWER_CASE_CHARACTERS = {
        "à", "á", "â", "ã", "ä", "å", "æ", "ç", "è", "é", "ê", "ë", "ì", "í", "î", "ï",
        "ñ", "ò", "ó", "ô", "õ", "ö", "ø", "œ", "ß", "ù", "ú", "û", "ü", "ý", "ÿ", "ĳ"
    };

    /**
     * The upper case special characters that can be inserted in text fields.
     */
    public static final String[] UPPER_CASE_CHARACTERS = {
        "À", "Á", "Â", "Ã", "Ä", "Å", "Æ", "Ç", "È", "É", "Ê", "Ë", "Ì", "Í", "Î", "Ï",
        "Ñ", "Ò", "Ó", "Ô", "Õ", "Ö", "Ø", "Œ", "SS", "Ù", "Ú", "Û", "Ü", "Ý", "Ÿ", "Ĳ"
    };

    /**
     * Letters every font must display.
     */
    public static final String[] primarySamples = {
        "abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    };

    /**
     * Digits every font must display.
     */
    public static final String[] secondarySamples = {
        "0123456789"
    };

    /**
     * Punctuation every font must display.
     */
    public static final String[] tertiarySamples = {
        ".,:;!?'\"()[]{}<>-_+=*/\\&%$#@|~"
    };

    /**
     * Accented letters every font must display.
     */
    public static final String[] quaternarySamples = {
        "àáâäçèéêëïñóôöúüÀÁÂÄÇÈÉÊËÏÑÓÔÖÚÜ"
    };

    /**
     * The characters a font for data fields must display in addition: all the
     * special characters that can be inserted.
     */
    public static final char[] extendedSample = (String.join("", LOWER_CASE_CHARACTERS)
            + String.join("", UPPER_CASE_CHARACTERS)).toCharArray();

    private SampleText() {
    }

}
