package nl.oblano.atm.editor.field;

import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.util.TextUtils;

/**
 * This class represents a note field.
 */
public final class Note extends NoteTextArea {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public Note(final MainWindow app) {
        super(app);
    }

    /**
     * Returns the note represented by the text area.
     *
     * @return the note
     */
    public nl.oblano.atm.data.genealogy.Note getNote() {
        // Leading and trailing blank lines are trimmed away. If no lines remain, null is returned
        // rather than an empty note.
        final String text = this.getText().trim();
        final List<String> lines = TextUtils.splitLines(text);
        if (lines.isEmpty()) {
            return null;
        } else {
            return new nl.oblano.atm.data.genealogy.Note(lines);
        }
    }

    /**
     * Sets the note represented by the text area.
     *
     * @param noteList the note to set
     */
    public void setNote(final nl.oblano.atm.data.genealogy.Note noteList) {
        if (noteList != null) {
            this.setValue(noteList.getText());
        } else {
            // A null note clears both the text and the baseline.
            this.setValue((String)null);
        }
        // The caret moves to the start, so a long note is shown from its first line.
        this.setCaretPosition(0);
    }

}
