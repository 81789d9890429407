/*
 * Rewrites the material of selected person rows so that the file extension becomes ".pdf", and
 * attaches the result to the row's event as a new source. actionPerformed collects the rows that
 * have material and opens an edit session. It then starts AdjustExtensionWorker and shows a busy
 * dialog. The worker's doInBackground builds the new sources without touching the rows. Its done()
 * method then applies them to the event owners and table cells and hides the dialog. After that,
 * actionPerformed waits on get(), ends the session and refreshes the table. updateTooltip enables
 * the action only when editing is allowed and at least one selected row has material.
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
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.TypedEvent;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.table.column.ColumnType;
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

public final class AdjustExtensionAction extends BaseAction implements ContextAction {

    private static final Logger logger = LoggerFactory.getLogger(AdjustExtensionAction.class);

    /**
     * Replaced on each invocation of actionPerformed and hidden by the worker's done(), so the
     * outer action and the inner worker share it.
     */
    private ProgressDialog progressDialog;
    private final MainWindow application;
    private final EntityTable<PersonRow> table;
    /**
     * Both column indexes are resolved once from the table definition; getColumnIndex yields -1
     * when the definition has no column of that type.
     */
    private final int eventInfoColumn;
    private final int materialColumn;

    public AdjustExtensionAction(final MainWindow application, final EntityTable<PersonRow> table) {
        this.application = application;
        this.table = table;
        eventInfoColumn = table.getDefinition().getColumnIndex(ColumnType.EVENT_INFO);
        materialColumn = table.getDefinition().getColumnIndex(ColumnType.MATERIAL);
        setActionCommand(TextKeys.keyOf("Action|AdjustExtension"));
        // Starts disabled; updateTooltip is what turns it on for a suitable selection.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Rows without material are dropped before anything else; when none remain, the method
        // returns before an edit session is begun.
        final List<PersonRow> rows = new ArrayList<>();
        for (PersonRow row : table.getSelectedItems()) {
            if (hasMaterial(row)) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return;
        }
        final ReferenceListDialog dialog = (ReferenceListDialog)table.getTopLevelAncestor();
        final EditSession editSession = application.getEditSession();
        // The session spans the worker run, so the changes applied in done() fall inside it; end()
        // is still reached after a failure because both checked exceptions from get() are caught.
        editSession.begin("Edit|AdjustExtension");
        // Show busy dialog.
        progressDialog = Dialogs.busyDialog(dialog);
        // Start worker thread.
        final AdjustExtensionWorker worker = new AdjustExtensionWorker(rows);
        worker.execute();
        // Show busy dialog.
        progressDialog.setVisible(true);
        // Wait for the worker to finish.
        try {
            // get() waits for doInBackground to finish; anything it throws arrives wrapped in
            // ExecutionException, whose cause is logged and shown to the user.
            worker.get();
        }
        catch (ExecutionException ex) {
            logger.error(Messages.get("Msg|UnexpectedError"), ex.getCause());
            Dialogs.showException(dialog, ex.getCause());
        }
        catch (InterruptedException ignore) {
        }
        editSession.end();
        // Refreshing makes the table show the material values written by done().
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
                if (hasMaterial(row)) {
                    enable = true;
                    break;
                }
            }
            setEnabled(enable);
        }
    }

    /**
     * Reads the material cell and treats a material that SourceMaterial.isEmpty reports as empty
     * as absent.
     */
    private boolean hasMaterial(final PersonRow row) {
        return !SourceMaterial.isEmpty((Material)row.getValue(materialColumn));
    }

    private final class AdjustExtensionWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> rows;
        /**
         * changedRows and sources are parallel lists: sources.get(i) is the new source for
         * changedRows.get(i), and done() depends on that pairing.
         */
        private final List<PersonRow> changedRows = new ArrayList<>();
        private final List<Source> sources = new ArrayList<>();

        AdjustExtensionWorker(final List<PersonRow> rows) {
            this.rows = rows;
        }

        @Override
        protected Object doInBackground() {
            for (PersonRow row : rows) {
                if (!hasMaterial(row)) {
                    continue;
                }
                final Material m = (Material)row.getValue(materialColumn);
                // Material without an extension is left unchanged and gets no new source.
                if (m.getExtension().isEmpty()) {
                    continue;
                }
                // The last occurrence of the extension is cut off and ".pdf" appended; for
                // example, if getExtension returns ".jpg" for path "scan.jpg", lastIndexOf gives 4
                // and the new path is "scan.pdf". The extension must occur in the path, since -1
                // would make substring throw.
                final int extensionPosition = m.getPath().lastIndexOf(m.getExtension());
                final String path = m.getPath().substring(0, extensionPosition) + ".pdf";
                final SourceMaterial sm = new SourceMaterial(new Material(path));
                final Source source = new Source(sm);
                changedRows.add(row);
                sources.add(source);
            }
            return null;
        }

        @Override
        protected void done() {
            try {
                // Runs on the event dispatch thread, where the event owner and the table cell are
                // updated for each pair built in doInBackground.
                for (int i = 0; i < changedRows.size(); i++) {
                    final PersonRow row = changedRows.get(i);
                    final Source source = sources.get(i);
                    final TypedEvent event = (TypedEvent)row.getValue(eventInfoColumn);
                    // The row's event info cell holds a TypedEvent; the new source is added to
                    // that event for the event's owner.
                    AssociationSorter.addSource(event.getOwner(), event.getEvent(), source);
                    row.setValue(materialColumn, source.getMaterial());
                }
            }
            finally {
                // Hidden in finally, so the busy dialog closes even if applying a source throws.
                progressDialog.setVisible(false);
            }
        }

    }

}
