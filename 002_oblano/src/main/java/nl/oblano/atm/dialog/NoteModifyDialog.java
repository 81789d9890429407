/*
 * Edits a note's text in a scrollable area of 600 by 400. setText loads the text and shows the
 * dialog, OK keeps the trimmed text, and getText returns it, or null if the dialog was closed
 * without OK.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;

import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.editor.field.NoteTextArea;

/**
 * Dialog for editing notes.
 */

public final class NoteModifyDialog extends AtmDialog {

    private final NoteTextArea editor;

    private String text;

    public NoteModifyDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setResizable(true);

        editor = new NoteTextArea(mainWindow);
        final JScrollPane scrollPane = Borders.wrapInScrollPane(
                editor, new Dimension(600, 400));

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        setLayout(new BorderLayout(0, 5));
        add(scrollPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getStorageKey() {
        return "NoteModifyDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        // Showing clears the previous result. Editing in the main window is switched off while
        // this dialog is visible and back on when it hides.
        if(visible) {
            text = null;
        }
        getApp().setEditingEnabled(!visible);
        super.setVisible(visible);
    }

    public void setText(final String text) {
        editor.setValue(text);
        // The caret is placed at the start so a long note opens at its top.
        editor.setCaretPosition(0);
        setVisible(true);
    }

    public String getText() {
        return text;
    }

    @Override
    protected void saveData() {
        // Whitespace around the text is removed before the text is kept.
        text = editor.getText();
        if(text != null) {
            text = text.trim();
        }
        setVisible(false);
    }

}
