package nl.oblano.atm.io;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.io.gedcom.ExportSettings;
import nl.oblano.io.FileException;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to save and export family tree files.
 */
public final class FileSaver {

    private static final Logger logger = LoggerFactory.getLogger(FileSaver.class);

    private final MainWindow application;
    private BusyDialog progressDialog;

    /**
     * Constructor.
     * @param application the application
     */
    public FileSaver(final MainWindow application) {
        this.application = application;
    }

    /**
     * Saves the current document to its current file.
     */
    public void saveCurrent() {
        // A null file means the document is saved to its own current file.
        saveTo(null);
    }

    /**
     * Saves the current document to the given file.
     * @param file the file to save to
     * @return true if the document was saved, false if an exception was thrown
     */
    public boolean saveTo(final File file) {
        // A new busy dialog is made per call. The task's done() hides it.
        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|SavingData"));
        final SaveFileTask task = new SaveFileTask(file);
        task.execute();
        progressDialog.setVisible(true);
        // done
        try {
            task.get();
            return true;
        } catch (ExecutionException ex) {
            // A FileException is shown but not logged. Every failure, including an interrupt, ends
            // in a false return.
            if (!(ex.getCause() instanceof FileException)) {
                logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            }
            MessageDialogs.showException(application, ex.getCause());
        } catch (InterruptedException ie) {
            // should not occur
        }
        return false;
    }

    /**
     * Exports the family tree to the destination file specified in the given options.
     * @param settings the options to use
     * @return true if the given document was exported, false otherwise
     */
    public boolean exportFile(final ExportSettings settings) {
        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|SavingData"));
        final ExportTask task = new ExportTask(settings);
        task.execute();
        progressDialog.setVisible(true);
        // done
        try {
            task.get();
            // Only an export shows a success message; a plain save returns silently.
            MessageDialogs.showInformation(application, Literals.literal("Msg|FileSaved"));
            return true;
        } catch (ExecutionException ex) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(application, ex.getCause());
        } catch (InterruptedException ie) {
            // should not occur
        }
        return false;
    }

    private final class SaveFileTask extends SwingWorker<Object, Object> {

        private final File file;

        SaveFileTask(final File file) {
            this.file = file;
        }

        @Override
        protected Object doInBackground() throws Exception {
            final FamilyTreeDocument document = application.getDocument();
            // Only a save to another file adds that file to the recent files.
            if (file != null) {
                // save ATM file to another file
                document.saveAsFile(file);
                application.getRecentFiles().addFile("AtmFile", file);
            } else {
                // save ATM file
                document.saveDocument();
            }
            return null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }

    private final class ExportTask extends SwingWorker<Object, Object> {

        private final ExportSettings gedcomOptions;

        ExportTask(final ExportSettings gedcomOptions) {
            this.gedcomOptions = gedcomOptions;
        }

        /**
         * Exports the application's genealogy data with the program version, to the file named in
         * the settings.
         */
        @Override
        protected Object doInBackground() throws Exception {
            // save Gedcom file
            GenealogyFiles.saveGedcomFile(
                    application.getGenealogyData(),
                    application.getProgramInfo().getVersion(),
                    gedcomOptions);
            // The export file is recorded only after the write has succeeded.
            application.getRecentFiles().addFile("GedcomExportFile", gedcomOptions.getFile());
            return null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }
}
