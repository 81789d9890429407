/*
 * Scales the portrait image files of the selected rows down to the maximum image size from the
 * settings. Each original is kept beside its file as a backup, and the outcome is written into the
 * row's RESULT column. actionPerformed runs ReduceImageWorker in the background behind a busy
 * dialog, waits for it, then clears the selection and refreshes the table. A row qualifies only
 * while its RESULT cell holds a DimensionText. The worker replaces that cell with a result message
 * or a failure label, so a processed row does not qualify again.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.text.DimensionText;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.ImageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing an action which reduces the size of image files.
 */
public final class ReduceImageAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(ReduceImageAction.class);

    private final MainWindow application;
    private final RecordTable<PersonRow> selection;
    private final int materialIndex;
    private final int resultIndex;
    /**
     * Created per run in actionPerformed before the worker starts; done() hides it.
     */
    private BusyDialog progressDialog;

    /**
     * Creates the action.
     *
     * @param application the main application
     * @param selection   the record table
     */
    public ReduceImageAction(
            final MainWindow application,
            final RecordTable<PersonRow> selection) {
        super(selection);
        this.application = application;
        this.selection = selection;
        materialIndex = selection.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        resultIndex = selection.getConfig().getColumnIndex(ColumnKey.RESULT);
        setName(Literals.literal("Action|ReduceImage"));
        setTooltip(Literals.literal("Action|ReduceImage"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());

        // All selected rows are passed on; the worker skips those without an image.
        final ReduceImageWorker worker = new ReduceImageWorker(selection.getSelectedItems());
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // Waits for the worker; an exception from doInBackground comes as the cause of
            // ExecutionException and is logged and shown.
            worker.get();
        }
        catch(ExecutionException e) {
            logger.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
            MessageDialogs.showException(getOwnerFrame(), e.getCause());
        }
        catch(InterruptedException e) {
        }

        selection.clearSelection();
        selection.refreshData();
    }

    @Override
    public void reload() {

        if(!application.isFamilyTreeLocked()) {
            setEnabled(false);
            return;
        }

        boolean valid = false;
        for(final PersonRow r: selection.getSelectedItems()) {
            if(hasImage(r)) {
                valid = true;
                break;
            }
        }

        setEnabled(valid);
    }

    private boolean hasImage(final PersonRow record) {
        return record.getValue(resultIndex) instanceof DimensionText;
    }

    /** Returns a not yet existing file name next to the original file to keep it as backup. */
    private static File backupFile(final File orgFile) {
        // For photo.jpg it tries photo.jpg.#org#, then photo.jpg.#org-2#, photo.jpg.#org-3# and so
        // on, and returns the first name with no existing file.
        File backupFile = new File(orgFile.getPath() + ".#org#");
        int i = 2;
        while(backupFile.exists()) {
            backupFile = new File(orgFile.getPath() + ".#org-" + i + "#");
            i++;
        }
        return backupFile;
    }

    /** Class representing a worker that will change the selected records. */
    private final class ReduceImageWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> records;

        ReduceImageWorker(final List<PersonRow> records) {
            this.records = records;
        }

        @Override
        protected Object doInBackground() {
            // Read once per run, so every row uses the same limit.
            final Dimension maximumDimension = application.getSettings().getMaximumImageSize();
            for(final PersonRow r: records) {
                if(!hasImage(r)) {
                    continue;
                }
                // The MATERIAL cell of a row that passed hasImage is expected to hold a Portrait.
                final Portrait portrait = (Portrait)r.getValue(materialIndex);
                final File orgFile = application.getFileHandler().getFolders()
                        .getMediaFile(portrait.getMaterial());
                final File backupFile = backupFile(orgFile);
                final File newFile = new File(orgFile.getPath() + ".#scaled#");
                try {
                    // The scaled image goes to the .#scaled# file first; the original is moved
                    // aside only after scaling returned without an exception.
                    final Dimension newDimension = ImageUtils.scaleToFile(
                            orgFile, newFile, maximumDimension);
                    final boolean orgSuccess = orgFile.renameTo(backupFile);
                    // Because of the short-circuit, the scaled file is renamed to the original
                    // path only after the original moved to its backup name. If the first rename
                    // fails, the scaled file stays under its temporary name; if the second fails,
                    // the original exists only under the backup name.
                    final boolean newSuccess = orgSuccess && newFile.renameTo(orgFile);
                    if(orgSuccess && newSuccess) {
                        r.setValue(resultIndex, new MessageKey(
                                "Text|Result|AdjustedTo",
                                new DimensionText(newDimension)));
                    }
                    else {
                        r.setValue(resultIndex, Labels.resultFailed);
                    }
                }
                catch(Exception e) {
                    // A failing row is marked and logged, and the loop goes on with the next row.
                    r.setValue(resultIndex, Labels.resultFailed);
                    logger.error(Messages.getText("Msg|FailedToResizeImage",
                            orgFile), e);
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
