/*
 * Runs the file operations of the local file panel: moving, copying, deleting, zipping and
 * unzipping files on disk. Move and copy run on the calling thread. They ask once whether name
 * clashes in the target should be overwritten, then report failures entry by entry while carrying
 * on with the rest. Delete, compress and extract hand their work to a SwingWorker and show a busy
 * dialog that the worker's done() hides, then wait on get() to learn whether the work failed. Each
 * operation that runs through ends by reloading the panel so the table shows the new folder
 * contents.
 */
package nl.oblano.fth.browser.popup;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.util.FilePaths;
import nl.oblano.io.FileUtils;
import nl.oblano.io.ZipExtractor;
import nl.oblano.io.ZipWriter;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileManager {

    private static final Logger logger = LoggerFactory.getLogger(FileManager.class);

    /**
     * Shared by the background operations: deleteFiles, zipFiles and extractFiles each assign it
     * before starting their worker, and that worker's done() hides whatever dialog the field holds
     * at that moment.
     */
    private BusyDialog progressDialog;

    private final MainWindow application;
    private final LocalFilePanel panel;


    public FileManager(MainWindow application, LocalFilePanel panel) {

        this.application = application;
        this.panel = panel;

    }

    /**
     * Moves the given files into target. The caller's list may be changed, because an entry equal
     * to target is removed from it. When any name already exists in target, the user picks
     * overwrite (Yes), keep (No) or cancel. Folders with clashing names are merged in either case,
     * as described at moveEntries.
     */
    public void moveFiles(final List<File> files, final File target) {

        logger.debug("Move files to " + target);

        if (files.isEmpty()) {
            return;
        }

        // Only the first entry's parent is compared; e.g. moving [/a/x, /a/y] into /a stops here
        // with a warning and nothing is moved.
        if (files.get(0).getParentFile().equals(target)) {
            MessageDialogs.showWarning(application, Literals.literal("Msg|SourceEqualsDestination"));
            return;
        }

        // A folder cannot be moved into itself, so such an entry is warned about and taken out of
        // the list. The break right after remove keeps the for-each from going on over a list that
        // just changed, and it means at most one such entry is removed.
        for (File file: files) {
            if (file.equals(target)) {
                MessageDialogs.showWarning(application, new MessageKey("Msg|DestinationIsSubfolderOfSourceFolder", file));
                files.remove(file);
                break;
            }
        }

        boolean overwrite = false;

        // At this point the flag only records that at least one name clash exists; the user's
        // answer below replaces it.
        for (File file: FileUtils.listChildren(target)) {
            for (File selectedFile: files) {
                if (file.getName().equals(selectedFile.getName())) {
                    overwrite = true;
                    break;
                }
            }
        }

        if (overwrite) {

            ChoiceDialog dialog = application.getDialogFactory().getChoiceDialog(
                panel, Literals.literal("Msg|ConfirmOverwriteFiles"));

            dialog.setVisible(true);

            if (dialog.isCancelled()) {
                return;
            }

            // Yes means clashing files are replaced; No means they are left as they are and their
            // sources stay where they were.
            overwrite = dialog.isYes();

        }

        moveEntries(files, target, overwrite);

        refresh();

    }

    /**
     * Moves each entry to the path with the same name under target. An entry whose kind (file or
     * folder) differs from what already sits at that path is skipped with an error. A folder that
     * meets an existing folder is not moved as a whole: its children are moved into it
     * recursively, so the source folder itself stays behind. A file that meets an existing file is
     * moved only when overwrite is set and the old file was first trashed or deleted. A failed
     * move is logged but not shown.
     */
    private void moveEntries(final List<File> entries, final File target, final boolean overwrite) {

        for (File entry: entries) {

            logger.debug("Handling file " + entry);

            if (FilePaths.isDirectoryFileMismatch(entry, new File(target, entry.getName()))) {

                MessageDialogs.showError(application, new MessageKey("Msg|InvalidOperationSkipped", entry));

                continue;

            }

            final File targetFile = new File(target, entry.getName());

            if (targetFile.exists()) {

                if (entry.isDirectory() && targetFile.isDirectory()) {
                    moveEntries(FileUtils.listChildren(entry), targetFile, overwrite);
                }
                else if (entry.isFile() && targetFile.isFile()) {
                    if (overwrite) {
                        // Removing the old file first is what frees the name, because moveFile
                        // calls Files.move without REPLACE_EXISTING.
                        if (moveToTrash(targetFile)) {
                            moveFile(entry, targetFile);
                        }
                    }
                }

            }
            else {

                moveFile(entry, targetFile);

            }

        }

    }

    /**
     * Copies the files into target. Copying into their own folder never overwrites anything: each
     * copy gets a fresh name from FilePaths.nextCopyFile. Otherwise a name clash leads to the
     * overwrite question, and each entry must pass isValidTarget before it is copied.
     */
    public void copyFiles(final List<File> files, final File target) {

        logger.debug("Copy files to " + target);

        if (files.isEmpty()) {
            return;
        }

        // As in moveFiles, only the first entry's parent decides the mode for the whole list.
        boolean copyToSameFolder = files.get(0).getParentFile().equals(target);

        boolean overwrite = false;

        if (!copyToSameFolder) {

            for (File file: FileUtils.listChildren(target)) {
                for (File selectedFile: files) {
                    if (file.getName().equals(selectedFile.getName())) {
                        overwrite = true;
                        break;
                    }
                }
            }

            if (overwrite) {

                ChoiceDialog dialog = application.getDialogFactory().getChoiceDialog(panel, Literals.literal("Msg|ConfirmOverwriteFiles"));

                dialog.setVisible(true);

                if (dialog.isCancelled()) {
                    return;
                }

                overwrite = dialog.isYes();

            }

        }

        for (File sourceFile: files) {

            File targetFile = new File(target, sourceFile.getName());

            if (copyToSameFolder) {
                targetFile = FilePaths.nextCopyFile(targetFile);
            }
            else {

                // Rejects a file/folder kind mismatch and a copy of a folder into its own subtree;
                // e.g. /a/b copied into /a/b/c would give /a/b/c/b and is skipped.
                if (!isValidTarget(sourceFile, targetFile)) {

                    MessageDialogs.showError(application, new MessageKey("Msg|InvalidOperationSkipped", sourceFile));

                    continue;

                }

            }

            logger.debug("Source " + sourceFile);
            logger.debug("Target file " + targetFile);

            try {

                if (sourceFile.isDirectory()) {

                    copyDirectory(sourceFile, targetFile, overwrite);

                }
                else {

                    // Without overwrite, single files are copied without REPLACE_EXISTING, so an
                    // existing target throws here and lands in the catch below.
                    if (overwrite) {
                        Files.copy(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    else {
                        Files.copy(sourceFile.toPath(), targetFile.toPath());
                    }

                }

            }
            catch (Exception ex) {

                // A failure on one entry is logged and shown, and the loop carries on with the rest.
                // A name clash that the user chose not to overwrite is no failure to report.
                logger.error(Messages.getText("Msg|FailedToCopyAToB", sourceFile, targetFile), ex);
                if (!(ex instanceof FileAlreadyExistsException)) {
                    MessageDialogs.showError(application, new MessageKey("Msg|FailedToCopyAToB", sourceFile, targetFile));
                }

            }

        }

        refresh();

    }

    /**
     * Files.copy on a folder creates only an empty folder, so the tree is copied entry by entry
     * from FileUtils.listAll. A child can only be copied once its parent folder exists in the
     * target. Failures are only logged, never shown, and the rest of the tree is still tried.
     */
    private void copyDirectory(final File source, final File target, final boolean overwrite) {

        logger.debug("---------------- copy directory ----------------------");

        // Number of path elements in the source; e.g. /home/u/docs gives 3, so
        // /home/u/docs/a/b.txt (5 elements) yields the subpath a/b.txt, which resolves to
        // target/a/b.txt.
        int nameCount = source.toPath().getNameCount();
        Path basePath = target.toPath();

        for (File sourceFile: FileUtils.listAll(source)) {

            System.out.println("\n\nfile "+sourceFile);

            // Map the part of the path below the source folder onto the target folder
            Path subPath;
            // The source folder itself maps onto the target folder.
            if (sourceFile.equals(source)) {
                subPath = basePath;
            }
            else {
                Path filePath = sourceFile.toPath();
                subPath = basePath.resolve(filePath.subpath(nameCount, filePath.getNameCount()));
            }

            System.out.println("targetPath " + subPath);

            try {

                if (overwrite) {
                    // With REPLACE_EXISTING an existing file is replaced; without it, an existing
                    // target throws and is only logged.
                    Files.copy(sourceFile.toPath(), subPath, StandardCopyOption.REPLACE_EXISTING);
                }
                else {
                    Files.copy(sourceFile.toPath(), subPath);
                }

            }
            catch (Exception ex) {

                logger.error(Messages.getText("Msg|FailedToCopyAToB", sourceFile, subPath), ex);

            }

        }

    }


    /**
     * Removes the selected files.
     */
    public void deleteFiles() {

        // Rows whose file no longer exists are left out.
        final List<File> files = new ArrayList<>();

        for (FileEntry selectedRow: panel.getFileTable().getSelectedItems()) {
            if (selectedRow.getFile().exists()) {
                files.add(selectedRow.getFile());
            }
        }

        // An empty list means the listing is out of date, so it is reloaded instead.
        if (files.isEmpty()) {

            refresh();

            return;

        }

        // A selection of more than 100 existing files is refused outright and the selection is
        // cleared; nothing is deleted.
        if (files.size() > 100) {

            MessageDialogs.showInformation(
                application, new MessageKey("Msg|MaximumDeleteFiles", 100));

            panel.getFileTable().clearSelection();

            return;

        }

        Translatable message = Literals.literal("Msg|ConfirmDeleteFiles");

        // A single entry is named in the question and worded as a file or a folder; larger
        // selections get the general message.
        if (files.size() == 1) {
            File file = files.get(0);
            if (file.isDirectory()) {
                message = new MessageKey("Msg|ConfirmDeleteFolder", file.getName());
            }
            else {
                message = new MessageKey("Msg|ConfirmDeleteFile", file.getName());
            }
        }

        QuestionDialog dialog = application.getDialogFactory().getQuestionDialog(panel, message);

        dialog.setVisible(true);

        if (!dialog.isYes()) {
            return;
        }

        progressDialog = MessageDialogs.getBusyDialog(application,Literals.literal("Progress|DeletingFiles"));

        // The worker starts before the busy dialog is shown, and its done() hides the dialog
        // again. get() then waits for the result and turns a background failure into an
        // ExecutionException, which is reported with one general message.
        DeleteWorker worker = new DeleteWorker(files);
        worker.execute();

        progressDialog.setVisible(true);

        try {
            worker.get();
            refresh();
        }
        catch (ExecutionException ex) {
            MessageDialogs.showError(application, Literals.literal("Msg|FailedToDeleteFiles"));
        }
        catch (InterruptedException ex) {
            // Do nothing
        }

    }


    private void refresh() {
        panel.reload();
    }

    /**
     * Uses Files.move without REPLACE_EXISTING, so an existing target makes it fail; failures are
     * only logged and reported as false.
     */
    private static boolean moveFile(File sourceFile, File targetFile) {

        try {
            Files.move(sourceFile.toPath(), targetFile.toPath());
            return true;
        }
        catch (Exception ex) {
            logger.error(Messages.getText("Msg|FailedToMoveAToB", sourceFile, targetFile), ex);
            return false;
        }

    }

    /**
     * Example: source /a/b with target /a/b/c/b gives false because the target path starts with
     * the source path. Path.startsWith compares whole name elements, so /a/bc does not count as
     * lying inside /a/b.
     */
    private static boolean isValidTarget(File sourceFile, File targetFile) {


        if ((sourceFile.isDirectory() && targetFile.isFile())
            || (sourceFile.isFile() && targetFile.isDirectory())) {
            return false;
        }

        Path sourcePath = sourceFile.toPath();
        Path targetPath = targetFile.toPath();

        return !targetPath.startsWith(sourcePath);

    }

    /**
     * Uses the platform trash where supported, otherwise deletes the file outright. Returns true
     * only when the file was trashed or deleted.
     */
    private static boolean moveToTrash(File file) {

        try {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.MOVE_TO_TRASH)) {
                if (!desktop.moveToTrash(file)) {
                    logger.error(Messages.getText("Msg|FailedToMoveFilesToTrash"));
                    return false;
                }
            }
            else {
                FileUtils.deleteFile(file);
            }
            return true;

        }
        catch (AppException ex) {
            // Failures from deleting or trashing end in false, so moveEntries does not move the
            // new file onto a name that is still taken.
            logger.error(ex.getMessage(), ex);
        }
        catch (IllegalArgumentException ex) {
            logger.error(Messages.getText("Msg|FailedToMoveFilesToTrash"), ex);
        }

        return false;

    }


    /**
     * Zips the selected entries into a file in the current directory. The name dialog repeats
     * until the user gives a name that does not exist yet or agrees to overwrite. Answering No to
     * the overwrite question reopens the name dialog, and Cancel at either dialog stops without
     * writing anything.
     */
    public void zipFiles() {

        String defaultName = "Compressed.zip";

        // A single selected folder suggests its own name, e.g. folder photos gives photos.zip; any
        // other selection keeps Compressed.zip.
        if (panel.getFileTable().getSelectedItems().size() == 1) {
            FileEntry selectedRow = panel.getFileTable().getSelectedItem();
            if (selectedRow.getFile().isDirectory()) {
                defaultName = selectedRow.getFile().getName() + ".zip";
            }
        }

        FileNameDialog nameDialog = application.getDialogFactory().getFileNameDialog(panel, Literals.literal("Title|ZipFileName"));
        nameDialog.setFileName(defaultName);

        File zipFile;

        while (true) {

            nameDialog.setVisible(true);

            if (nameDialog.isCancelled()) {
                return;
            }

            zipFile = new File(panel.getCurrentDirectory(), nameDialog.getFileName());

            if (!zipFile.exists()) {
                break;
            }

            ChoiceDialog choiceDialog = application.getDialogFactory().getChoiceDialog(panel, Literals.literal("Msg|ConfirmOverwriteFile"));

            choiceDialog.setVisible(true);

            if (choiceDialog.isCancelled()) {
                return;
            }

            if (choiceDialog.isYes()) {
                break;
            }

        }

        List<File> files = new ArrayList<>();
        for (FileEntry selectedRow: panel.getFileTable().getSelectedItems()) {
            files.add(selectedRow.getFile());
        }

        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|CompressingFiles"));

        CompressWorker worker = new CompressWorker(files, zipFile);
        worker.execute();

        progressDialog.setVisible(true);

        try {
            worker.get();
            refresh();
        }
        catch (ExecutionException ex) {
            MessageDialogs.showError(application, Literals.literal("Msg|FailedToCompress"));
            logger.error(Messages.getText("Msg|FailedToCompress"), ex.getCause());
        }
        catch (InterruptedException ex) {
            // Do nothing
        }

    }

    /**
     * Unpacks the selected archive into the current directory on a worker thread. It reads the
     * table's selected item, so a row must be selected before this is called.
     */
    public void extractFiles() {

        File zipFile = panel.getFileTable().getSelectedItem().getFile();
        File target = panel.getCurrentDirectory();

        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|ExtractingFiles"));

        ExtractWorker worker = new ExtractWorker(zipFile, target);
        worker.execute();

        progressDialog.setVisible(true);

        try {
            worker.get();
            refresh();
        }
        catch (ExecutionException ex) {
            MessageDialogs.showError(application, new MessageKey("Msg|FailedToExtractFiles", zipFile));
            logger.error(Messages.getText("Msg|FailedToExtractFiles", zipFile), ex);
        }
        catch (InterruptedException ex) {
            // Do nothing
        }

    }

    /**
     * Deletes the files off the event thread. Where the platform trash is supported, each file
     * goes to the trash, and a false result stops the loop by throwing with that file's path.
     * Without trash support, files and folders are deleted outright. Exceptions are logged and
     * rethrown so that deleteFiles sees them through get().
     */
    private final class DeleteWorker extends SwingWorker<Object, Object> {

        private final List<File> files;

        DeleteWorker(final List<File> files) {
            super();
            this.files = files;
        }

        @Override
        protected Object doInBackground() throws IllegalArgumentException, AppException {

            try {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.MOVE_TO_TRASH)) {
                    for (File file: files) {
                        if (!desktop.moveToTrash(file)) {
                            throw new IllegalArgumentException(file.toString());
                        }
                    }
                }
                else {
                    trashFiles(files);
                }
                return null;
            }
            catch (AppException ex) {
                logger.error(ex.getMessage(), ex);
                throw ex;
            }
            catch (IllegalArgumentException ex) {
                logger.error(Messages.getText("Msg|FailedToMoveFilesToTrash"), ex);
                throw ex;
            }

        }

        @Override
        protected void done() {

            progressDialog.setVisible(false);

        }

        private void trashFiles(final List<File> files) throws AppException {

            for (File file: files) {

                if (file.isDirectory()) {
                    FileUtils.deleteDirectory(file);
                }
                else {
                    FileUtils.deleteFile(file);
                }

            }

        }

    }

    /**
     * Writes all files into one archive. Try-with-resources closes the writer even when adding a
     * path fails, and the IOException then reaches zipFiles through get().
     */
    private final class CompressWorker extends SwingWorker<Object, Object> {

        private final List<File> files;
        private final File target;

        CompressWorker(final List<File> files, final File target) {
            super();
            this.files = files;
            this.target = target;
        }

        @Override
        protected Object doInBackground() throws IOException {

            try (ZipWriter zipper = new ZipWriter(target)) {
                for (File file: files) {
                    File parentFolder = file.getParentFile();
                    String key = file.getName();
                    zipper.addPath(parentFolder, key);
                }
            }

            return null;

        }

        @Override
        protected void done() {

            progressDialog.setVisible(false);

        }

    }

    /**
     * Extracts source into target in the background; an IOException is passed on to extractFiles
     * through get().
     */
    private final class ExtractWorker extends SwingWorker<Object, Object> {

        private final File source;
        private final File target;

        ExtractWorker(File source, final File target) {
            super();
            this.source = source;
            this.target = target;
        }

        @Override
        protected Object doInBackground() throws IOException {

            new ZipExtractor(source).extract(target);

            return null;

        }

        @Override
        protected void done() {

            progressDialog.setVisible(false);

        }

    }

}
