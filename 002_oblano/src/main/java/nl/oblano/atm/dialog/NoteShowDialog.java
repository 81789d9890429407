/*
 * Shows a note read-only in a non-modal window and remembers where the user scrolled for each
 * selected person. The text area displays the note's own document, and a listener on that document
 * reruns refreshScroll on every change. That call either restores a remembered view for a newly
 * selected person or jumps to the top. Scrolls are deferred to the event queue, and a flag keeps
 * these scrolls from being recorded as user positions, while the scroll bar listener records the
 * user's positions.
 */
package nl.oblano.atm.dialog;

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

import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.editor.field.NoteTextArea;
import nl.oblano.atm.editor.field.Note;
import nl.oblano.messages.Literals;

/**
 * Dialog for showing notes.
 */

public final class NoteShowDialog extends AtmDialog {

    private final NoteTextArea textArea;
    private final JScrollPane scrollPane;
    /**
     * Most recent first, with at most one entry per person, trimmed to ten entries and cleared by
     * every showNote.
     */
    private final List<ViewPosition> history = new ArrayList<>();

    private final DocumentChangeListener documentListener;

    private Note note;
    private Person person;

    /**
     * True from scheduling a scroll until it has run, so scroll events raised in between,
     * including the scroll's own, are not recorded.
     */
    private boolean scrolling;

    public NoteShowDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setResizable(true);
        setModal(false);

        documentListener = new DocumentChangeListener();

        textArea = new NoteTextArea(mainWindow);
        textArea.setEditable(false);
        scrollPane = Borders.wrapInScrollPane(
                textArea, new Dimension(600, 400));
        scrollPane.getVerticalScrollBar().addAdjustmentListener(
                new ScrollChangeListener());

        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getCancelButton());

        setLayout(new BorderLayout(0, 5));
        add(scrollPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

    }

    @Override
    public String getStorageKey() {
        return "NoteShowDialog";
    }

    /**
     * The listener moves from the old note's document to the new one so only the shown note
     * triggers refreshes. note must not be null. If the dialog is already on screen, only its
     * content changes.
     */
    public void showNote(final Note note) {
        history.clear();
        if(this.note != null) {
            this.note.getDocument().removeDocumentListener(documentListener);
        }
        this.note = note;
        this.note.getDocument().addDocumentListener(documentListener);
        textArea.setDocument(note.getDocument());
        refreshScroll();
        if(!isVisible()) {
            setVisible(true);
        }
    }

    private void refreshScroll() {
        final Person newPerson = getApp().getViewModel().getSelectedPerson();
        // A change counts only when both the old and new selection are non-null and are different
        // objects, so the first note shown or a cleared selection scrolls to the top.
        final boolean personChanged =
                newPerson != null && person != null && newPerson != person;
        person = newPerson;
        // Without an underlying note record nothing is scrolled, though the selected person is
        // still updated.
        if(note.getNote() == null) {
            return;
        }
        if(personChanged) {
            for(final ViewPosition position: history) {
                // A remembered view is reused only when it belongs to this person and to an equal
                // note record.
                if(position.person == newPerson
                        && position.noteRecord.equals(note.getNote())) {
                    scheduleScroll(position.visibleArea);
                    return;
                }
            }
        }
        scheduleTopScroll();
    }

    private void scheduleTopScroll() {
        scrolling = true;
        // Runs later, after the events already queued, such as those from the document just set.
        EventQueue.invokeLater(() -> scrollToTop());
    }

    private void scrollToTop() {
        scrollPane.getVerticalScrollBar().setValue(0);
        scrolling = false;
    }

    private void scheduleScroll(final Rectangle visibleArea) {
        scrolling = true;
        EventQueue.invokeLater(() -> scrollTo(visibleArea));
    }

    private void scrollTo(final Rectangle visibleArea) {
        textArea.scrollRectToVisible(visibleArea);
        scrolling = false;
    }

    /**
     * Replaces this person's earlier entry and puts the current visible rectangle at the front.
     * For example, an eleventh person pushes out the oldest entry.
     */
    private void rememberPosition() {
        if(scrolling) {
            return;
        }
        if(note.getNote() == null) {
            return;
        }
        for(final ViewPosition position: history) {
            if(position.person == person) {
                history.remove(position);
                break;
            }
        }
        history.add(0, new ViewPosition(
                person, note.getNote(), textArea.getVisibleRect()));
        if(history.size() > 10) {
            history.remove(history.size() - 1);
        }
    }

    private class ScrollChangeListener implements AdjustmentListener {

        @Override
        public void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
            // Only settled values are recorded, so a drag records one position when it is
            // released.
            if(!adjustmentEvent.getValueIsAdjusting()) {
                rememberPosition();
            }
        }

    }

    private class DocumentChangeListener implements DocumentListener {

        @Override
        public void changedUpdate(final DocumentEvent documentEvent) {
            refreshScroll();
        }

        @Override
        public void insertUpdate(final DocumentEvent documentEvent) {
            refreshScroll();
        }

        @Override
        public void removeUpdate(final DocumentEvent documentEvent) {
            refreshScroll();
        }

    }

    private static class ViewPosition {

        final Person person;
        final nl.oblano.atm.data.genealogy.Note noteRecord;
        final Rectangle visibleArea;

        ViewPosition(
                final Person person,
                final nl.oblano.atm.data.genealogy.Note noteRecord,
                final Rectangle visibleArea) {
            this.person = person;
            this.noteRecord = noteRecord;
            this.visibleArea = visibleArea;
        }

    }

}
