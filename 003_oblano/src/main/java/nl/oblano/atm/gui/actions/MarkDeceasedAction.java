/*
 * Marks the selected persons as deceased inside one edit session. actionPerformed begins the
 * session and starts MarkDeceasedWorker while a busy dialog is shown. The worker's doInBackground
 * sets the deceased flag on each eligible row and returns those rows. actionPerformed then passes
 * those rows to table.updateItems and ends the session. Finally, it clears the selection and
 * refreshes the table. A row is eligible when its person is in the family tree and not yet
 * deceased; updateTooltip applies the same test.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.atm.EditSession;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.application.action.BaseAction;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MarkDeceasedAction extends BaseAction implements ContextAction {

    private static final Logger logger = LoggerFactory.getLogger(MarkDeceasedAction.class);

    private ProgressDialog progressDialog;
    private final MainWindow application;
    private final EntityTable<PersonRow> table;

    public MarkDeceasedAction(final MainWindow application, final EntityTable<PersonRow> table) {
        this.application = application;
        this.table = table;
        setActionCommand(TextKeys.keyOf("Action|Maintenance|MarkAsDeceased"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The whole selection is handed to the worker, which filters it with canMarkDeceased.
        final List<PersonRow> rows = table.getSelectedItems();
        if (rows.isEmpty()) {
            return;
        }
        final ReferenceListDialog dialog = (ReferenceListDialog)table.getTopLevelAncestor();
        final EditSession editSession = application.getEditSession();
        // The session is begun before the worker starts and ended after get(), including after a
        // failure, because both checked exceptions are caught.
        editSession.begin("Edit|MarkAsDeceased");
        // Show busy dialog.
        progressDialog = Dialogs.busyDialog(dialog);
        // Start worker thread.
        final MarkDeceasedWorker worker = new MarkDeceasedWorker(rows);
        worker.execute();
        // Show busy dialog.
        progressDialog.setVisible(true);
        // Wait for the worker to finish.
        try {
            // get() returns the list built by markRows; only those rows are passed to updateItems.
            List<PersonRow> markedRows = (List<PersonRow>)worker.get();
            table.updateItems(markedRows);
        }
        catch (ExecutionException ex) {
            logger.error(Messages.get("Msg|UnexpectedError"), ex.getCause());
            Dialogs.showException(dialog, ex.getCause());
        }
        catch (InterruptedException ignore) {
        }
        editSession.end();
        // Clearing the selection after the change means the next updateTooltip sees no selected
        // rows.
        table.clearSelection();
        table.refresh();
    }

    @Override
    public void updateTooltip() {
        if (!application.isEditingAllowed()) {
            setEnabled(false);
        }
        else {
            boolean enable = false;
            for (PersonRow row : table.getSelectedItems()) {
                if (canMarkDeceased(row)) {
                    enable = true;
                    break;
                }
            }
            setEnabled(enable);
        }
    }

    /**
     * A person not in the current family tree, or already deceased, is not eligible.
     */
    private boolean canMarkDeceased(final PersonRow row) {
        if (!application.getFamilyTree().containsPerson(row.getPerson())) {
            return false;
        }
        // Check if deceased is already enabled.
        return !row.getPerson().isDeceased();
    }

    /**
     * Declared as a raw SwingWorker, so get() returns Object and the caller casts the result.
     */
    private final class MarkDeceasedWorker extends SwingWorker {

        private final List<PersonRow> rows;

        MarkDeceasedWorker(final List<PersonRow> rows) {
            this.rows = rows;
        }

        /**
         * Sets the deceased flag on each eligible row's person and collects those rows; ineligible
         * rows are skipped silently.
         */
        protected List<PersonRow> markRows() {
            List<PersonRow> markedRows = new ArrayList<>();
            for (PersonRow row : rows) {
                if (canMarkDeceased(row)) {
                    row.getPerson().setDeceased(true);
                    markedRows.add(row);
                }
            }
            return markedRows;
        }

        @Override
        protected void done() {
            // done() only hides the busy dialog; the marked rows reach the table through get() in
            // actionPerformed.
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return markRows();
        }
    }

}
