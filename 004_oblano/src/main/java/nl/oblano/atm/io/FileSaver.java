/*
 * Saves the current document, either to its own file or under a new name, or exports the genealogy
 * as GEDCOM, each on a background SwingWorker behind a progress dialog. The public methods create
 * the dialog, start the worker, show the dialog and wait on get(), and the worker's done() hides
 * the dialog. Both return true only when the worker finished without throwing.
 */
package nl.oblano.atm.io;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.gui.dialog.ProgressDialog;
import nl.oblano.application.util.Dialogs;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.io.gedcom.GedcomExportOptions;
import nl.oblano.i18n.MessageFormatter;
import nl.oblano.i18n.Translator;
import nl.oblano.util.CancelledException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileSaver {

    private static final Logger logger = LoggerFactory.getLogger(FileSaver.class);

    private ProgressDialog progressDialog;
    private final Application app;


    public FileSaver(final Application app) {
        this.app = app;
    }

    /**
     * Passing null makes the worker call save() on the current file instead of saveAs().
     */
    public void saveCurrent() {
        saveFile(null);
    }

    public boolean saveFile(final File file) {
        progressDialog = Dialogs.createProgressDialog(app, Translator.translate("Progress|SavingData"));
        final SaveWorker saveWorker = new SaveWorker(file);
        saveWorker.execute();
        progressDialog.setVisible(true);
        try {
            saveWorker.get();
            return true;
        } catch (final ExecutionException e) {
            // A CancelledException skips the error log but still reaches the error dialog, and the
            // method returns false.
            if (!(e.getCause() instanceof CancelledException)) {
                logger.error(MessageFormatter.format("Msg|UnexpectedError"), e.getCause());
            }
            Dialogs.showError(app, e.getCause());
        } catch (final InterruptedException e) {
            // do nothing
        }
        return false;
    }

    public boolean exportGedcom(final GedcomExportOptions options) {
        progressDialog = Dialogs.createProgressDialog(app, Translator.translate("Progress|SavingData"));
        final ExportWorker exportWorker = new ExportWorker(options);
        exportWorker.execute();
        progressDialog.setVisible(true);
        try {
            exportWorker.get();
            // Unlike saveFile, a successful export is confirmed to the user.
            Dialogs.showInfo(
                    app, Translator.translate("Msg|FileSaved"));
            return true;
        } catch (final ExecutionException e) {
            logger.error(MessageFormatter.format("Msg|UnexpectedError"), e.getCause());
            Dialogs.showError(app, e.getCause());
        } catch (final InterruptedException e) {
            // do nothing
        }
        return false;
    }

    private final class SaveWorker extends SwingWorker<Object, Object> {

        private final File file;

        SaveWorker(final File file) {
            this.file = file;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // Exceptions from this half-second pause, interruption included, are ignored.
            try {
                Thread.sleep(500L);
            } catch (final Exception e) {
                // do nothing
            }
            final ActionLogger document = app.getDocument();
            // Only a save under a new name records the file in the history under AtmFile; a plain
            // save leaves the history as it was.
            if (file != null) {
                document.saveAs(file);
                app.getFileHistory().setFile("AtmFile", file);
            } else {
                document.save();
            }
            return null;
        }

        /**
         * Runs on the event thread after doInBackground ends, so the dialog also closes when
         * saving failed.
         */
        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }

    private final class ExportWorker extends SwingWorker<Object, Object> {

        private final GedcomExportOptions exportOptions;

        ExportWorker(final GedcomExportOptions exportOptions) {
            this.exportOptions = exportOptions;
        }

        @Override
        protected Object doInBackground() throws Exception {
            try {
                Thread.sleep(500L);
            } catch (final Exception e) {
                // do nothing
            }
            // Writes the application's genealogy with its GEDCOM settings and the given options.
            // The target file is recorded under GedcomExportFile only after writing succeeds.
            GedcomConverter.write(app.getGenealogy(), app.getSettings().getGedcomSettings(), exportOptions);
            app.getFileHistory().setFile("GedcomExportFile", exportOptions.getFile());
            return null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }

}
