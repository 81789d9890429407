/*
 * Shrinks the image files of selected portrait rows to the configured maximum size and keeps each
 * original beside it under a backup name. A worker writes a scaled copy next to the file, swaps
 * the files by two renames, and writes either the new size or a failure text into the result
 * column. Unlike the session-based actions here, it begins no edit session, so the file changes
 * are made directly on disk. Rows qualify when their result cell holds a DimensionText.
 */
package nl.oblano.atm.gui.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.text.DimensionText;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;
import nl.oblano.util.ImageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReduceImageAction extends BaseAction implements ContextAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReduceImageAction.class);

    private final MainWindow app;
    private final EntityTable<PersonRow> table;
    private final int materialIndex;
    private final int resultIndex;

    private ProgressDialog progressDialog;

    public ReduceImageAction(final MainWindow app, final EntityTable<PersonRow> table) {
        this.app = app;
        this.table = table;
        materialIndex = table.getDefinition().getColumnIndex(ColumnType.MATERIAL);
        resultIndex = table.getDefinition().getColumnIndex(ColumnType.RESULT);
        setActionCommand(TextKeys.keyOf("Action|ReduceImage"));
        // The same key serves as command and as tooltip.
        setTooltip(TextKeys.keyOf("Action|ReduceImage"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final ReferenceListDialog dialog = (ReferenceListDialog)table.getTopLevelAncestor();

        progressDialog = Dialogs.busyDialog(dialog);

        // All selected rows are handed over; the worker itself skips rows without an image result.
        final ReduceImageWorker worker = new ReduceImageWorker(table.getSelectedRows());

        worker.execute();

        progressDialog.setVisible(true);

        try {
            worker.get();
        }
        catch (final ExecutionException ee) {
            LOGGER.error(Messages.translate("Msg|UnexpectedError"), ee.getCause());
            Dialogs.showException(dialog, ee.getCause());
        }
        catch (final InterruptedException ie) {
            // ignored
        }

        // The worker only wrote result cells; clearing the selection and refreshing shows them.
        table.clearSelection();
        table.refreshRows();

    }

    @Override
    public void updateTooltip() {

        if(!app.hasFamilyTree()) {
            setEnabled(false);
            return;
        }

        boolean enabled = false;
        for(final PersonRow row : table.getSelectedRows()) {
            if(hasImageResult(row)) {
                enabled = true;
                break;
            }
        }

        setEnabled(enabled);

    }

    /**
     * A DimensionText in the result column marks a row whose image can be reduced.
     */
    private boolean hasImageResult(final PersonRow row) {
        return row.getValue(resultIndex) instanceof DimensionText;
    }

    /**
     * Picks the first backup name that does not exist yet: first ".#org#", then ".#org-2#",
     * ".#org-3#" and so on. For photo.jpg with photo.jpg.#org# and photo.jpg.#org-2# already on
     * disk, it returns photo.jpg.#org-3#.
     */
    private static File createBackupFile(final File file) {
        File test = new File(file.getPath() + ".#org#");
        int i = 2;
        while(test.exists()) {
            test = new File(file.getPath() + ".#org-" + i + "#");
            i++;
        }
        return test;
    }

    private final class ReduceImageWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> items;

        ReduceImageWorker(final List<PersonRow> items) {
            this.items = items;
        }

        @Override
        protected Object doInBackground() {

            // The size limit is read once per run and used for every row.
            final Dimension maxSize = app.getOptions().getMaxImageSize();

            for(final PersonRow row : items) {
                if(hasImageResult(row)) {
                    // Assumes the material cell of such a row holds a Portrait.
                    final Portrait portrait = (Portrait)row.getValue(materialIndex);
                    final File file =
                            app.getFamilyTreeController().getExportFolders().getMediaFile(portrait.getMaterial());
                    final File org = createBackupFile(file);
                    final File resize = new File(file.getPath() + ".#scaled#");
                    try {
                        // Writes the scaled copy to the temporary file first and returns its
                        // dimensions; the original stays in place until the renames below.
                        final Dimension dim = ImageUtils.resizeImage(file, resize, maxSize);
                        // Order matters: the original is moved to the backup name first, freeing
                        // its path for the scaled copy; because of &&, the second rename is tried
                        // only if the first succeeded.
                        if(file.renameTo(org) && resize.renameTo(file)) {
                            row.setValue(resultIndex, new KeyedMessage("Text|Result|AdjustedTo", new DimensionText(dim)));
                        }
                        else {
                            row.setValue(resultIndex, EventTexts.RESULT_FAILED);
                        }
                    }
                    catch (final Exception ex) {
                        row.setValue(resultIndex, EventTexts.RESULT_FAILED);
                        LOGGER.error(Messages.translate("Msg|FailedToResizeImage", file), ex);
                    }
                }
            }

            return null;

        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }

}
