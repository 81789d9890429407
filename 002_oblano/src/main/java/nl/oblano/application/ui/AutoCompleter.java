package nl.oblano.application.ui;

/**
 * A result must be at least as long as the text before the keystroke, because the document inserts
 * only the characters beyond that length.
 */
public interface AutoCompleter {

    /**
     * The method should return the complete string if it succeed to handle the
     * input string or null if the input doesn't contain the target text. The
     * text of the JTextComponent that have the auto-completion will be changed
     * to the text returned by this method, and the start/end of the selection of
     * JTextComponent will be changed to start of the target text (the generated
     * text) and the end of the generated text.
     *
     * @param inputText The text that user typed
     * @return The generated text. If this is null then original text of
     * JTextComponent won't be changed.
     */
    String complete(String inputText);

}
