/*
 * Shows the current note read-only in a non-modal window that shares the note pane's document, so
 * edits and person changes made elsewhere appear here live. A document change triggers
 * onPersonChanged. When the person has changed, it restores a scroll position remembered for that
 * person and note, and otherwise scrolls to the top. Scroll bar adjustments record the visible
 * rectangle per person in a history of at most ten entries, newest first. The scrolling flag keeps
 * programmatic scrolls from being recorded as user positions.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.gui.components.NoteTextArea;
import nl.oblano.atm.gui.components.NoteTextPane;
import nl.oblano.text.TextKeys;

/**
 * Non-modal dialog for showing a note.
 * The scroll position is remembered per person.
 */
public final class NoteShowDialog
        extends BaseDialog {

    private final NoteTextArea textArea;
    private final JScrollPane scrollPane;
    /**
     * Newest first and capped at ten entries, with at most one entry per person as kept by
     * rememberPosition.
     */
    private final List<HistoryEntry> history;
    private final DocumentChangeListener documentListener;

    private NoteTextPane note;
    private Person person;
    /**
     * True from scheduling a programmatic scroll until it has run; rememberPosition ignores
     * adjustments while it is set.
     */
    private boolean scrolling;

    public NoteShowDialog(final MainWindow parent) {
        super(parent);
        this.history = new ArrayList<>();
        this.setResizable(true);
        this.setModal(false);
        this.documentListener = new DocumentChangeListener();
        this.textArea = new NoteTextArea(parent);
        this.textArea.setEditable(false);
        this.scrollPane = ScrollPaneHelper.createScrollPane(this.textArea, new Dimension(600, 400));
        this.scrollPane.getVerticalScrollBar().addAdjustmentListener(new ScrollPositionListener());
        this.setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(this.getCancelButton());
        this.setLayout(new BorderLayout(0, 5));
        this.add(this.scrollPane, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName() {
        return "NoteShowDialog";
    }

    /**
     * Switching notes discards every remembered position and moves the document listener from the
     * old pane to the new one, so only the shown note drives updates.
     */
    public void showNote(final NoteTextPane note) {
        this.history.clear();
        if (this.note != null) {
            this.note.getDocument().removeDocumentListener(this.documentListener);
        }
        this.note = note;
        this.note.getDocument().addDocumentListener(this.documentListener);
        this.textArea.setDocument(note.getDocument());
        this.onPersonChanged();
        if (!this.isVisible()) {
            this.setVisible(true);
        }
    }

    private void onPersonChanged() {
        final Person p = this.getAtmWindow().getPersonBrowser().getCurrentPerson();
        // A change is only detected between two known, different persons; the first call, with no
        // previous person, always scrolls to the top.
        final boolean changed = p != null && this.person != null && this.person != p;
        this.person = p;
        // Without a note there is nothing to restore, but the person is still updated first so the
        // next comparison uses it.
        if (this.note.getNote() == null) {
            return;
        }
        if (changed) {
            for (final HistoryEntry entry: this.history) {
                // A position is only reused when it was recorded for the same person and an equal
                // note.
                if (entry.person == p && entry.note.equals(this.note.getNote())) {
                    this.scheduleScrollTo(entry.position);
                    return;
                }
            }
        }
        this.scheduleScrollToTop();
    }

    private void scheduleScrollToTop() {
        this.scrolling = true;
        // Deferred so the scroll runs after the text area has laid out the new document; scrolling
        // immediately could be undone by that layout.
        EventQueue.invokeLater(() -> this.scrollToTop());
    }

    private void scrollToTop() {
        this.scrollPane.getVerticalScrollBar().setValue(0);
        this.scrolling = false;
    }

    private void scheduleScrollTo(final Rectangle rectangle) {
        this.scrolling = true;
        EventQueue.invokeLater(() -> this.scrollTo(rectangle));
    }

    private void scrollTo(final Rectangle rectangle) {
        this.textArea.scrollRectToVisible(rectangle);
        this.scrolling = false;
    }

    /**
     * Replaces the current person's entry with the visible rectangle and puts it at the front.
     * Example: with ten entries for ten other persons, an eleventh person's entry pushes out the
     * oldest at the end.
     */
    private void rememberPosition() {
        if (this.scrolling) {
            return;
        }
        if (this.note.getNote() == null) {
            return;
        }
        for (final HistoryEntry entry: this.history) {
            if (entry.person == this.person) {
                this.history.remove(entry);
                break;
            }
        }
        this.history.add(0, new HistoryEntry(this.person, this.note.getNote(), this.textArea.getVisibleRect()));
        if (this.history.size() > 10) {
            this.history.remove(this.history.size() - 1);
        }
    }

    private static class HistoryEntry {

        final Person person;
        final Note note;
        final Rectangle position;

        HistoryEntry(final Person person, final Note note, final Rectangle position) {
            this.person = person;
            this.note = note;
            this.position = position;
        }
    }

    /** Listener for the scroll pane. */
    private class ScrollPositionListener
            implements AdjustmentListener {
        @Override
        public void adjustmentValueChanged(final AdjustmentEvent e) {
            // Only the final value of a drag is recorded, not every intermediate step.
            if (!e.getValueIsAdjusting()) {
                rememberPosition();
            }
        }
    }

    /** Listener for the document of the current note. */
    private class DocumentChangeListener
            implements DocumentListener {
        /**
         * Every kind of document change re-evaluates the person and scroll position.
         */
        @Override
        public void changedUpdate(final DocumentEvent e) {
            onPersonChanged();
        }
        @Override
        public void insertUpdate(final DocumentEvent e) {
            onPersonChanged();
        }
        @Override
        public void removeUpdate(final DocumentEvent e) {
            onPersonChanged();
        }
    }

}
