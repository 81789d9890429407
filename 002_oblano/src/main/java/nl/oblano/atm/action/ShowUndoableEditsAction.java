/*
 * Shows the names of the document's undoable edits, one per line in undo manager list order, in a
 * non-modal text viewer. The viewer is created on first use and reused, and its text is rebuilt
 * from the current edit list on every invocation.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.undo.UndoableEdit;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.dialog.TextViewerDialog;
import nl.oblano.application.undo.NamedCompoundEdit;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;

public final class ShowUndoableEditsAction extends AppAction {

    private final MainWindow mainWindow;

    private TextViewerDialog dialog;

    public ShowUndoableEditsAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(Literals.literal("Action|Edit|ShowUndoableEdits"));

        setActionCommand("EditShowUndoablesAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("EditShowUndoablesAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final StringBuilder sb = new StringBuilder();

        for(final UndoableEdit edit: this.mainWindow.getDocument().getUndoManager().getEditList()) {
            // Every entry is cast to NamedCompoundEdit, so an edit of another type in the list
            // would throw here.
            sb.append(((NamedCompoundEdit)edit).getName()).append("\n");
        }

        if(dialog == null) {
            dialog = new TextViewerDialog(this.mainWindow, Literals.literal("Title|UndoableEdits"));
            dialog.setModal(false);
        }

        dialog.showText(sb.toString());
    }

}
