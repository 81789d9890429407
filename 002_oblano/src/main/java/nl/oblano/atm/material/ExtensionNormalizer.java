/*
 * Renames document files so their extensions take a canonical form: the matched lowercase
 * extension is written back, and .jpeg and .htm become .jpg and .html when they match. normalize
 * ends any edit in the fact editor, starts a NormalizeWorker on a background thread and shows a
 * busy dialog. The worker's done() hides that dialog, while worker.get() on the calling thread
 * waits for the count of renamed files and reports it. The static normalizeExtension holds the
 * naming rule, and the worker applies it to each listed file.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

public final class ExtensionNormalizer extends BaseTool {

    private BusyDialog progressDialog;
    private final MainWindow app;

    public ExtensionNormalizer(final MainWindow app) {
        this.app = app;
    }

    /**
     * The first list entry that ends the lowercased path decides. If the list holds ".pdf",
     * "Scan.PDF" gives "Scan.pdf", while "scan.pdf" is returned as is. Paths with no listed
     * extension are returned unchanged.
     */
    public static String normalizeExtension(final String path) {
        String lowPath = path.toLowerCase();
        for (String extension : AtmConstants.documentExtensions) {
            if (lowPath.endsWith(extension)) {
                // .jpeg and .htm are rewritten even when already lowercase, since their canonical
                // forms differ.
                if (path.endsWith(extension)
                    && !path.endsWith(".jpeg") && !path.endsWith(".htm")) {
                    return path;
                }
                return replaceExtension(path, extension);
            }
        }
        return path;
    }

    private static String replaceExtension(final String path, final String extension) {
        // The match was made on the lowercased path, so the suffix has the same length in the
        // original and can be cut by length. For example, "a.JPEG" loses five characters, leaving
        // "a", and gains ".jpg".
        String newPath = path.substring(0, path.length() - extension.length());
        if (extension.equals(".jpeg")) {
            newPath += ".jpg";
        } else if (extension.equals(".htm")) {
            newPath += ".html";
        } else {
            newPath += extension;
        }
        return newPath;
    }

    public int normalize(final List<File> files) {
        app.getFactEditor().stopEditing();
        this.progressDialog = MessageDialogs.getBusyDialog(
                app,
                Literals.literal("Progress|NormalizingExtensions"));
        final NormalizeWorker worker = new NormalizeWorker(files);
        worker.execute();
        progressDialog.setVisible(true);
        int countFiles = 0;
        try {
            countFiles = worker.get();
            MessageDialogs.showInformation(
                    app,
                    new MessageKey("Done|NormalizingExtensions", countFiles));
        } catch (ExecutionException e) {
            logger.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
            MessageDialogs.showException(app, e.getCause());
        } catch (InterruptedException e) {
            // interrupted while waiting: no renamed files are reported
        }
        return countFiles;
    }

    private class NormalizeWorker extends SwingWorker<Integer, Void> {

        private final List<File> files;

        NormalizeWorker(final List<File> files) {
            this.files = files;
        }

        @Override
        protected Integer doInBackground() throws Exception {
            return renameFiles();
        }

        protected Integer renameFiles() {
            int countRenamedFiles = 0;
            for (File file : files) {
                for (File materialFile : FileUtils.listFiles(file)) {
                    String newPath = normalizeExtension(materialFile.getPath());
                    if (!newPath.equals(materialFile.getPath())) {
                        File newFile = new File(newPath);
                        // A failed renameTo is skipped silently and not counted.
                        boolean success = materialFile.renameTo(newFile);
                        if (success) {
                            countRenamedFiles++;
                        }
                    }
                }
            }
            return countRenamedFiles;
        }

        @Override
        protected void done() {
            // done() runs on the event dispatch thread after the background work ends, even when
            // it threw.
            progressDialog.setVisible(false);
        }
    }

}
