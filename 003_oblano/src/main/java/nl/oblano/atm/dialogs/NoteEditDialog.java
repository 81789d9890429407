/*
 * Lets the user edit note text in a resizable, scrollable area. setText loads the text and moves
 * the caret to the start. OK trims the text and stores it for getText, while showing the dialog
 * clears any earlier result, so the caller reads null after a cancel. The main window's log menu
 * is disabled while the dialog is visible.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;

import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.gui.components.NoteTextArea;

/**
 * Dialog for editing notes.
 */
public final class NoteEditDialog
        extends BaseDialog {

    private final NoteTextArea textArea;

    private String text;

    public NoteEditDialog(final MainWindow parent) {
        super(parent);
        this.setResizable(true);
        this.textArea = new NoteTextArea(parent);
        final JScrollPane scrollPane = ScrollPaneHelper.createScrollPane(this.textArea, new Dimension(600, 400));
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());
        this.setLayout(new BorderLayout(0, 5));
        this.add(scrollPane, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName() {
        return "NoteModifyDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Cleared on every showing, so getText stays null unless OK runs accept.
            this.text = null;
        }
        // The log menu is turned off on showing and back on when the dialog is hidden by either OK
        // or cancel.
        this.getAtmWindow().setLogMenuEnabled(!visible);
        super.setVisible(visible);
    }

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.textArea.setNoteText(text);
        this.textArea.setCaretPosition(0);
    }

    @Override
    protected void accept() {
        this.text = this.textArea.getText();
        if (this.text != null) {
            // Leading and trailing whitespace is dropped before the result is exposed through
            // getText.
            this.text = this.text.trim();
        }
        this.setVisible(false);
    }
}
