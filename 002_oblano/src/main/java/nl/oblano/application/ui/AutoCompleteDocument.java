/*
 * Plain text document that offers completions while the user types into one text component; an
 * append at the end goes to the AutoCompleter, and any completion it proposes is inserted with its
 * added part selected.
 */
package nl.oblano.application.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class AutoCompleteDocument extends PlainDocument {

    private final AutoCompleter completer;
    private final JTextComponent textComponent;

    public AutoCompleteDocument(final AutoCompleter completer, final JTextComponent textComponent) {
        this.completer = completer;
        this.textComponent = textComponent;
    }

    @Override
    public void insertString(final int offset, final String string, final AttributeSet attr) throws BadLocationException {
        if (textComponent.hasFocus() && string != null && !string.isEmpty()) {
            final String curText = this.getText(0, getLength());
            String newText = null;
            // Only an append at the end of the text is completed; typing in the middle inserts as
            // usual.
            if (offset == curText.length()) {
                newText = completer.complete(curText + string);
            }

            if (newText != null) {
                // Example: text "ap", typing "p" and a completion "apple" inserts "ple" and
                // selects offsets 3 to 5, so the next keystroke overwrites the guess.
                super.insertString(offset, newText.substring(curText.length()), attr);
                final int newOffset = offset + string.length();
                textComponent.select(newOffset, this.getLength());
                return;
            }
        }

        super.insertString(offset, string, attr);
    }

}
