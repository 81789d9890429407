/*
 * Changes the linked material of selected check-table rows so that its path ends in .pdf in place
 * of its current extension. Rows whose extension is one of AtmConstants.linkedFileExtensions are
 * left out, both when the action is enabled and when it runs. actionPerformed opens a document
 * edit, shows a busy dialog and starts AdjustExtensionWorker. The worker only computes the new
 * paths in the background and keeps them in two parallel lists. Its done() then writes them to the
 * genealogy sources and the table rows on the event thread.
 */
package nl.oblano.atm.gui.tables.check.actions;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.material.MaterialView;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the menu item action for adjusting the extension of
 * linked files.
 *
 */
public final class AdjustExtensionAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(AdjustExtensionAction.class);

    private final MainWindow application;
    private final RecordTable<PersonRow> table;
    /**
     * Model column indices, looked up once. For every row handled here, eventInfoColumn must hold
     * a MaterialView and materialColumn a MediaPath, as the casts below require.
     */
    private final int eventInfoColumn;
    private final int materialColumn;

    /**
     * Created anew on each run and shared with the worker, whose done() hides it.
     */
    private BusyDialog progressDialog;


    public AdjustExtensionAction(final MainWindow application, final RecordTable<PersonRow> table) {
        super(table);
        this.application = application;
        this.table = table;

        eventInfoColumn = table.getConfig().getColumnIndex(ColumnKey.EVENT_INFO);
        materialColumn = table.getConfig().getColumnIndex(ColumnKey.MATERIAL);

        setName(literal("Action|AdjustExtension"));

        // Stays disabled until reload() finds a locked family tree and at least one selected row
        // that isNotExcluded.
        setEnabled(false);
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only selected rows whose extension is outside the linked-file list go on to the worker.
        // With none, no edit is opened and no dialog is shown.
        final List<PersonRow> rows = new ArrayList<>();
        for (final PersonRow row: table.getSelectedItems()) {
            if (isNotExcluded(row)) {
                rows.add(row);
            }
        }

        if (rows.isEmpty()) {
            return;
        }

        final FamilyTreeDocument document = application.getDocument();
        // All source changes made by this run fall within this single named edit.
        document.beginEdit("Edit|AdjustExtension");
        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());
        final AdjustExtensionWorker worker = new AdjustExtensionWorker(rows);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // get() waits for doInBackground and rethrows any failure wrapped in an
            // ExecutionException, whose cause is logged and shown. The edit is closed and the
            // table refreshed in either case.
            worker.get();
        } catch (ExecutionException ee) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ee.getCause());
            MessageDialogs.showException(getOwnerFrame(), ee.getCause());
        } catch (InterruptedException ee) {
        }
        document.endEdit();
        table.refreshData();
    }


    @Override
    public void reload() {
        // The action is usable only while the family tree is locked. Then one qualifying selected
        // row is enough to enable it, and the loop stops at the first one found.
        if (!application.isFamilyTreeLocked()) {
            setEnabled(false);
        } else {
            boolean b = false;
            for (final PersonRow row: table.getSelectedItems()) {
                if (isNotExcluded(row)) {
                    b = true;
                    break;
                }
            }
            setEnabled(b);
        }
    }


    private boolean isNotExcluded(final PersonRow row) {
        // The extension is compared exactly, with equals, against each linked-file extension. A
        // match means the row is excluded, so the method returns false.
        final MediaPath path = (MediaPath)row.getValue(materialColumn);
        final String extension = path.getExtension();
        for (final String s: AtmConstants.linkedFileExtensions) {
            if (extension.equals(s)) {
                return false;
            }
        }
        return true;
    }


    /**
     * This class represents the background worker thread that adjusts the file
     * extensions of the given persons.
     */
    private final class AdjustExtensionWorker extends SwingWorker<Object, Object> {

        /**
         * changedRows and sources are parallel lists: the source at index i holds the adjusted
         * path for the row at index i, and done() relies on this pairing.
         */
        private final List<PersonRow> rows;
        private final List<PersonRow> changedRows = new ArrayList<>();
        private final List<Source> sources = new ArrayList<>();


        AdjustExtensionWorker(final List<PersonRow> rows) {
            super();
            this.rows = rows;
        }


        @Override
      protected Object doInBackground() {
            for (final PersonRow row: rows) {
                // Eligibility is checked again for each row. Rows with an empty extension are
                // skipped, so they get no entry in either list.
                if (isNotExcluded(row)) {
                    final MediaPath path = (MediaPath)row.getValue(materialColumn);
                    if (!path.getExtension().isEmpty()) {
                        // Everything from the last occurrence of the extension onward is replaced
                        // by .pdf. For example, if getExtension returns .tif for a/b.tif, the
                        // index is 3 and the new path is a/b.pdf.
                        final int index = path.getPath().lastIndexOf(path.getExtension());
                        final String adjustedPath = path.getPath().substring(0, index) + ".pdf";
                        // The source and the row are updated on the event thread in done().
                        changedRows.add(row);
                        sources.add(new Source(new SourceMaterial(new MediaPath(adjustedPath))));
                    }
                }
            }
            return null;
        }


        @Override
      protected void done() {
            // Runs on the event thread while the edit opened in actionPerformed is still open.
            try {
                for (int i = 0; i < changedRows.size(); i++) {
                    final PersonRow row = changedRows.get(i);
                    final Source source = sources.get(i);
                    // The owner and event of the row's MaterialView tell updateSource where the
                    // new source goes. The row then shows the new source's main material.
                    final MaterialView view = (MaterialView)row.getValue(eventInfoColumn);
                    GenealogyUtil.updateSource(view.getOwner(), view.getEvent(), source);
                    row.setValue(materialColumn, source.getMainMaterial());
                }
            } finally {
                // The busy dialog is hidden even when an update throws.
                progressDialog.setVisible(false);
            }
        }


    }

}
