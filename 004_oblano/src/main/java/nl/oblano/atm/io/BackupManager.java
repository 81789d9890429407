/*
 * Copies selected parts of the application's data into a backup directory on a background
 * SwingWorker while a progress dialog is shown, and tells callers which parts currently have
 * anything to back up. createBackup creates the dialog, starts a BackupWorker, shows the dialog
 * and then waits on the worker's result, while the worker's done() hides the dialog and unhooks
 * its listener. The progressDialog field is shared with the worker, so it must be assigned before
 * the worker is built. Cancelling in the dialog sets a flag that the worker checks between items,
 * and a cancelled run neither records the backup location nor reports success.
 */
package nl.oblano.atm.io;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.gui.dialog.ProgressDialog;
import nl.oblano.application.util.Dialogs;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.general.BackupJob;
import nl.oblano.atm.data.general.BackupOptions;
import nl.oblano.atm.settings.DirectoryLocations;
import nl.oblano.i18n.Message;
import nl.oblano.i18n.MessageFormatter;
import nl.oblano.i18n.Translator;
import nl.oblano.task.AbstractProgressTask;
import nl.oblano.task.AppException;
import nl.oblano.task.CancelListener;
import nl.oblano.task.StepListener;
import nl.oblano.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BackupManager {

    private static final Logger logger = LoggerFactory.getLogger(BackupManager.class);

    private ProgressDialog progressDialog;
    private final Application app;


    public BackupManager(final Application app) {
        this.app = app;
    }

    /**
     * Runs the backup described by job and reports the outcome: an info message naming the backup
     * directory on success, nothing when the user cancelled, and an error dialog with the cause
     * when the worker threw. The worker starts before the dialog is shown, and get() waits until
     * doInBackground has ended, rethrowing its failure wrapped in ExecutionException.
     */
    public void createBackup(final BackupJob job) {
        if (logger.isDebugEnabled()) {
            logger.debug("Creating backup " + job.getDirectory());
        }
        progressDialog = Dialogs.createProgressDialog(app, Translator.translate("Progress|SavingData"));
        final BackupWorker worker = new BackupWorker(job);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            worker.get();
            // Read only after get() returns, so the flag is settled for this run; a cancelled
            // backup may already have copied some items.
            if (worker.cancelled) {
                return;
            }
            if (logger.isDebugEnabled()) {
                logger.info("Backup finished " + job.getDirectory());
            }
            Dialogs.showInfo(app, new Message("Msg|BackupStored", job.getDirectory()));
        } catch (final ExecutionException e) {
            logger.error(MessageFormatter.format("Msg|UnexpectedError"), e.getCause());
            Dialogs.showError(app, e.getCause());
        } catch (final InterruptedException e) {
            // do nothing
        }
    }

    /**
     * Tells whether an item kind has anything to back up. Directory items need a non-empty
     * directory and the home page needs an existing file. The family tree file needs an open
     * document that is not new and whose file exists on disk.
     */
    public boolean isItemPresent(final BackupOptions.Item type) {
        final DirectoryLocations dl = app.getServices().getDirectoryLocations();
        return switch (type) {
            case FAMILY_TREE_FILE -> app.getDocument() != null
                    && app.getDocument().getFile() != null
                    && app.getDocument().getFile().exists()
                    && !app.getDocument().isNew();
            case MATERIAL -> hasMaterial();
            case HOME_PAGE -> dl.getHomePage().exists();
            case USER_PAGES -> FileUtils.isNonEmptyDirectory(dl.getUserPagesDirectory());
            case STYLE -> FileUtils.isNonEmptyDirectory(dl.getStyleDirectory());
            case TEMPLATES -> FileUtils.isNonEmptyDirectory(dl.getTemplatesDirectory());
            case THEMES -> FileUtils.isNonEmptyDirectory(dl.getThemesDirectory());
            case INBOX -> FileUtils.isNonEmptyDirectory(dl.getInboxDirectory());
            case UNUSED -> FileUtils.isNonEmptyDirectory(dl.getUnusedDirectory());
        };
    }

    /**
     * Returns true at the first non-empty directory, checking the main material directory before
     * the extra ones.
     */
    private boolean hasMaterial() {
        final DirectoryLocations dl = app.getServices().getDirectoryLocations();
        if (FileUtils.isNonEmptyDirectory(dl.getMaterialDirectory())) {
            return true;
        }
        for (final File p: dl.getExtraMaterialDirectories()) {
            if (FileUtils.isNonEmptyDirectory(p)) {
                return true;
            }
        }
        return false;
    }

    private final class BackupWorker extends SwingWorker<Object, Object> {

        private final BackupJob job;
        private final BackupProgressListener listener;

        /**
         * Set by the dialog's cancel callback and read by the background thread and by
         * createBackup, hence volatile.
         */
        private volatile boolean cancelled;

        /**
         * Registers the listener with the current dialog for cancel requests and for progress
         * display; done() undoes both.
         */
        BackupWorker(final BackupJob job) {
            this.job = job;
            this.listener = new BackupProgressListener();
            progressDialog.addCancelListener(listener);
            listener.attach(progressDialog.getProgressPanel());
        }

        /**
         * Copies each selected item in the order the options list them and stops before the next
         * item once cancelled; a copy already under way runs to its end. Paths are taken relative
         * to the parent of the root directory, so the backup keeps the root directory's own name.
         * The family tree file is taken relative to its own folder, so it lands directly in the
         * backup directory.
         */
        @Override
        protected Object doInBackground() throws AppException, IOException {
            // Any exception from this half-second pause, interruption included, is ignored and the
            // backup goes on.
            try {
                Thread.sleep(500L);
            } catch (final Exception e) {
                // do nothing
            }
            final DirectoryLocations dl = app.getServices().getDirectoryLocations();
            final ActionLogger document = app.getDocument();
            final File start = dl.getRootDirectory().getParentFile();
            for (final BackupOptions.Item type: job.getOptions().getItems()) {
                if (cancelled) {
                    break;
                }
                switch (type) {
                    case FAMILY_TREE_FILE:
                        if (document.getFile() != null) {
                            copyToBackup(document.getFile().getParentFile(), document.getFile());
                        }
                        break;
                    case MATERIAL:
                        copyToBackup(start, dl.getMaterialDirectory());
                        for (final File p: dl.getExtraMaterialDirectories()) {
                            if (cancelled) {
                                break;
                            }
                            copyToBackup(start, p);
                        }
                        break;
                    case HOME_PAGE:
                        copyToBackup(start, dl.getHomePage());
                        break;
                    case USER_PAGES:
                        copyToBackup(start, dl.getUserPagesDirectory());
                        break;
                    case STYLE:
                        copyToBackup(start, dl.getStyleDirectory());
                        break;
                    case TEMPLATES:
                        copyToBackup(start, dl.getTemplatesDirectory());
                        break;
                    case THEMES:
                        copyToBackup(start, dl.getThemesDirectory());
                        break;
                    case INBOX:
                        copyToBackup(start, dl.getInboxDirectory());
                        break;
                    case UNUSED:
                        copyToBackup(start, dl.getUnusedDirectory());
                        break;
                }
            }
            if (!cancelled) {
                app.getFileHistory().setFile("BackupFile", job.getDirectory());
            }
            return null;
        }

        /**
         * Runs on the event dispatch thread after doInBackground ends, whether it finished or
         * failed, so the dialog is closed and the listener released in both cases.
         */
        @Override
        protected void done() {
            progressDialog.setVisible(false);
            progressDialog.removeCancelListener(listener);
            listener.detach(progressDialog.getProgressPanel());
        }

        /**
         * Puts a single file, or a non-empty directory, at the same relative position under the
         * backup directory; a missing object or an empty directory is skipped. For a directory the
         * parent of the target is the destination: if obj is atm/material relative to dir, the
         * target is <backup>/atm/material and copyDirectory receives <backup>/atm.
         */
        private void copyToBackup(final File dir, final File obj) throws AppException, IOException {
            if (obj.isFile()) {
                FileUtils.copyFile(obj,
                                new File(job.getDirectory(), FileUtils.getRelativePath(dir, obj)));
            } else if (FileUtils.isNonEmptyDirectory(obj)) {
                listener.reportFile(0, obj);
                FileUtils.copyDirectory(obj,
                                   new File(job.getDirectory(), FileUtils.getRelativePath(dir, obj)).getParentFile());
            }
        }

        /**
         * Connects the dialog to the worker: cancel requests set the worker's flag, step reports
         * move the progress bar and file reports set the note. Item and finish reports are
         * ignored.
         */
        private class BackupProgressListener extends AbstractProgressTask implements CancelListener, StepListener {

            @Override
            public void cancel() {
                cancelled = true;
            }

            @Override
            public void reportStep(final int maximum, final int value) {
                updateProgress(maximum, value);
            }

            @Override
            public void reportItem(final int maximum, final Object item) {
                // do nothing
            }

            @Override
            public void reportFile(final int maximum, final Object file) {
                updateNote(maximum, ((File)file).getName());
            }

            @Override
            public void finish() {
                // do nothing
            }

        }

    }

}
