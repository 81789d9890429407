/*
 * Restores a family tree from a backup directory. The action first loops on the directory chooser
 * until the chosen directory holds exactly one ".atm" data file and one family tree directory,
 * then loops on the navigator's tree request until the new tree's name is free. A SwingWorker
 * copies the backup tree's contents into the new tree directory and writes an adjusted copy of the
 * data file into the application data directory, while a busy dialog is shown. After the worker
 * finishes without error, the new data file is opened through the file loader.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.filechooser.BackupDirectoryChooser;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.io.TextFiles;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.InvalidInputException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads backup.
 *
 */
public final class BackupLoadAction extends AppAction {

    private static final Logger log = LoggerFactory.getLogger(BackupLoadAction.class);

    /**
     * Created on the first invocation and kept, so later invocations reuse the same chooser.
     */
    private BackupDirectoryChooser backupChooser;
    /**
     * Shared with the worker, whose done method hides it; it is assigned just before the worker
     * starts.
     */
    private BusyDialog progressDialog;

    private final MainWindow app;


    public BackupLoadAction(final MainWindow app) {

        this.app = app;
        setName(new EllipsisMessage("Action|File|LoadBackup"));
        setActionCommand("FileBackupLoadAction");
        setAccelerators(null, app.getSettings().getShortcut("FileBackupLoadAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        if (backupChooser == null) {
            backupChooser = new BackupDirectoryChooser(app);
        }

        File dataFile = null;
        File familyTreeDir = null;
        // Repeats until both a data file and a tree directory are found; cancelling the chooser
        // returns before anything has been copied or written.
        while (dataFile == null || familyTreeDir == null) {
            final File backupDir = backupChooser.showDialog();
            if (backupDir == null) {
                return;
            }
            try {
                // Either search throws when the backup holds more than one candidate; the catch
                // then resets both files so the loop asks for another directory.
                dataFile = findDataFile(backupDir);
                familyTreeDir = findFamilyTreeDirectory(backupDir);
                if (dataFile == null) {
                    MessageDialogs.showWarning(
                            app,
                            new MessageKey("Msg|NoDataFileInBackup", backupDir),
                            ActionType.BACKUP_LOAD.getManualItem()
                    );
                } else if (familyTreeDir == null) {
                    MessageDialogs.showWarning(
                            app,
                            new MessageKey("Msg|NoFamilyTreeDirectoryInBackup", backupDir),
                            ActionType.BACKUP_LOAD.getManualItem()
                    );
                } else {
                    // Only a backup directory that passed both checks is added to the recent files
                    // under the "BackupFile" key.
                    app.getRecentFiles().addFile("BackupFile", backupDir);
                }
            } catch (InvalidInputException e) {
                dataFile = null;
                familyTreeDir = null;
                MessageDialogs.showWarning(app, e.getError(), ActionType.BACKUP_LOAD.getManualItem());
            }
        }

        DatabaseInfo tree = null;
        File targetFile = null;
        // Asks for a name and directory for the new tree until both are unused; a null answer
        // cancels the whole action.
        while (tree == null) {
            tree = app.getNavigator().requestDatabaseInfo();
            if (tree == null) {
                return;
            }
            // The data file is named after the tree, for example a tree named "Smith" gives
            // "Smith.atm" in the data directory.
            targetFile = new File(AppEnvironment.getDataDir(), tree.getName() + ".atm");
            // The name is rejected when the data file already exists, when the tree directory path
            // is a file, or when it is a directory with contents; a missing or empty directory is
            // accepted.
            if (targetFile.exists() || tree.getDirectory().isFile() || FileUtils.isNonEmptyDirectory(tree.getDirectory())) {
                MessageDialogs.showWarning(
                        app,
                        new MessageKey("Msg|FamilyTreeNameUsed", tree.getName()),
                        ActionType.BACKUP_LOAD.getManualItem()
                );
                tree = null;
            }
        }

        // The worker is started before the dialog is shown, and its done callback hides the dialog
        // again.
        progressDialog = MessageDialogs.getBusyDialog(app);
        final BackupLoadWorker worker = new BackupLoadWorker(dataFile, familyTreeDir, targetFile, tree);
        worker.execute();
        progressDialog.setVisible(true);

        try {
            // get rethrows a failure inside doInBackground as an ExecutionException, so the target
            // file is opened only after copying and writing have succeeded.
            worker.get();
            app.getFileHandler().getFileLoader().loadFile(targetFile);
        } catch (ExecutionException e) {
            // The cause, not the wrapping exception, is logged and shown to the user.
            log.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
            MessageDialogs.showException(app, e.getCause());
        } catch (InterruptedException e) {
            // Silent.
        }

    }

    /**
     * Returns the only regular file ending in ".atm" directly inside the backup directory, or null
     * if there is none, and throws InvalidInputException when there are two or more.
     */
    private static File findDataFile(final File backupDir) throws InvalidInputException {
        File dataFile = null;
        for (final File child : FileUtils.listChildren(backupDir)) {
            if (child.isFile() && child.getName().endsWith(".atm")) {
                if (dataFile == null) {
                    dataFile = child;
                } else {
                    throw new InvalidInputException(new MessageKey("Msg|MultipleDataFilesInBackup", backupDir));
                }
            }
        }
        return dataFile;
    }

    /**
     * Returns the only direct subdirectory that passes isFamilyTreeDirectory, or null; other
     * subdirectories are ignored, and a second match throws InvalidInputException.
     */
    private static File findFamilyTreeDirectory(final File backupDir) throws InvalidInputException {
        File familyTreeDir = null;
        for (final File child : FileUtils.listChildren(backupDir)) {
            if (child.isDirectory() && isFamilyTreeDirectory(child)) {
                if (familyTreeDir == null) {
                    familyTreeDir = child;
                } else {
                    throw new InvalidInputException(
                            new MessageKey("Msg|MultipleFamilyTreeDirectoriesInBackup", backupDir));
                }
            }
        }
        return familyTreeDir;
    }

    /**
     * A directory counts as a family tree directory when it has a direct subdirectory named
     * exactly "Output".
     */
    private static boolean isFamilyTreeDirectory(final File dir) {
        for (final File child : FileUtils.listChildren(dir)) {
            if (child.isDirectory() && child.getName().equals("Output")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies and rewrites files off the event thread; it produces no result, so doInBackground
     * returns null.
     */
    private final class BackupLoadWorker extends SwingWorker<Object, Object> {

        private final File dataFile;
        private final File familyTreeDir;
        private final File targetFile;
        private final DatabaseInfo treeNode;


        BackupLoadWorker(
                final File dataFile,
                final File familyTreeDir,
                final File targetFile,
                final DatabaseInfo treeNode) {
            this.dataFile = dataFile;
            this.familyTreeDir = familyTreeDir;
            this.targetFile = targetFile;
            this.treeNode = treeNode;
        }

        @Override
        protected Object doInBackground() throws AppException, IOException {

            // Each top-level entry is handled separately: subdirectories go to
            // FileUtils.copyDirectory with the tree directory as target, and files are copied
            // under the same name into the tree directory.
            for (final File child : FileUtils.listChildren(familyTreeDir)) {
                if (child.isDirectory()) {
                    FileUtils.copyDirectory(child, treeNode.getDirectory());
                } else if (child.isFile()) {
                    FileUtils.copyFile(child, new File(treeNode.getDirectory(), child.getName()));
                }
            }

            // Only the first line containing " FOLDER " is changed: it keeps its first character
            // and gets the normalized new tree directory, so a line "1 FOLDER /old/tree" becomes
            // "1 FOLDER " followed by the new path. All other lines are written unchanged.
            final List<String> lines = Files.readAllLines(dataFile.toPath());
            for (int i = 0; i < lines.size(); i++) {
                final String line = lines.get(i);
                if (line.contains(" FOLDER ")) {
                    lines.set(i, line.substring(0, 1)
                            + " FOLDER " + FileUtils.normalizedPath(treeNode.getDirectory()));
                    break;
                }
            }

            TextFiles.writeLines(targetFile, lines);

            return null;

        }

        @Override
        protected void done() {
            // Runs on the event thread once doInBackground ends, whether it succeeded or threw, so
            // the busy dialog is hidden in both cases.
            progressDialog.setVisible(false);
        }

    }

}
