/*
 * Opens an .atm file or imports a .ged file as the current document in two background phases, both
 * behind the same progress dialog. LoadWorker builds and loads the document away from the event
 * thread. Only when that yields a document does ScreenInitWorker install it in the application,
 * rebuild the person cache and index and set up the screens. The calling thread then reports the
 * load result, warns about changed templates, notifies the application and runs the loop check,
 * which for large .atm files first asks the user.
 */
package nl.oblano.atm.io;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.gui.dialog.ProgressDialog;
import nl.oblano.application.util.Dialogs;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.general.ListType;
import nl.oblano.atm.data.genealogy.TemplateOptions;
import nl.oblano.atm.gui.check.report.Report;
import nl.oblano.atm.io.gedcom.GedcomImportOptions;
import nl.oblano.i18n.Message;
import nl.oblano.i18n.MessageFormatter;
import nl.oblano.i18n.Translator;
import nl.oblano.task.AppException;
import nl.oblano.util.CancelledException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileLoader {

    private static final Logger logger = LoggerFactory.getLogger(FileLoader.class);

    private ProgressDialog progressDialog;
    private final Application app;
    private final ScreenInitializer screenInitializer;


    public FileLoader(final Application app) {
        this.app = app;
        this.screenInitializer = new ScreenInitializer(app);
    }

    /**
     * Opens a file without GEDCOM import or template options.
     */
    public void openFile(final File file) {
        loadFile(file, null, null);
    }

    public void loadFile(final File file,
                         final GedcomImportOptions options,
                         final TemplateOptions templateOptions) {
        if (!file.exists()) {
            Dialogs.showWarning(
                    app, new Message("Msg|FileNotFound", file));
            return;
        }
        // Lower-casing makes the extension checks case-insensitive, so Tree.ATM and tree.Ged are
        // both accepted.
        final String filename = file.getName().toLowerCase();
        if (!(filename.endsWith(".atm") || filename.endsWith(".ged"))) {
            Dialogs.showWarning(app, new Message("Msg|InvalidFileType", file));
            return;
        }
        final boolean gedcomFile = filename.endsWith(".ged");
        progressDialog = Dialogs.createProgressDialog(app, Translator.translate("Progress|LoadingData"));
        final LoadWorker loadWorker = new LoadWorker(file, options, templateOptions);
        loadWorker.execute();
        progressDialog.setVisible(true);
        ActionLogger document = null;
        try {
            document = (ActionLogger)loadWorker.get();
        } catch (final ExecutionException e) {
            // Cancellation is not logged as an error but still ends in an error dialog. An
            // AppException supplies its own user message; any other cause gets a generic load
            // failure message naming the file.
            if (!(e.getCause() instanceof CancelledException)) {
                logger.error(MessageFormatter.format("Msg|FailedToLoad", file), e.getCause());
            }
            if (e.getCause() instanceof AppException) {
                Dialogs.showErrorMessage(
                        app, ((AppException)e.getCause()).getUserMessage());
            } else {
                Dialogs.showErrorMessage(
                        app, new Message("Msg|FailedToLoad", file));
            }
        } catch (final InterruptedException e) {
            // do nothing
        }
        // Null here means loading failed or the wait was interrupted; the screens are then left as
        // they were.
        if (document == null) {
            return;
        }
        final ScreenInitWorker screenInitWorker = new ScreenInitWorker(document);
        screenInitWorker.execute();
        // The dialog hidden by LoadWorker.done() is reused for the second phase with a new
        // message.
        progressDialog.setMessage(Translator.translate("Progress|InitializingScreens"));
        progressDialog.setVisible(true);
        try {
            final InitResult screensToSelectAndShow = (InitResult)screenInitWorker.get();
            if (screensToSelectAndShow != null) {
                Dialogs.showLoadResult(app, screensToSelectAndShow.getMessage(), screensToSelectAndShow.getDetails());
            }
            if (app.getServices().getTemplateChecker().hasChanged()) {
                Dialogs.showWarning(app, Translator.translate("Msg|TemplatesChanged"));
            }
            if (gedcomFile) {
                app.getMainFrame().refresh();
            }
            app.onDocumentLoaded();
        } catch (final ExecutionException e) {
            logger.error(MessageFormatter.format("Msg|UnexpectedError"), e.getCause());
            Dialogs.showError(app, e.getCause());
        } catch (final InterruptedException e) {
            // do nothing
        }
        // Large family trees only get the loop check after confirmation
        if (!gedcomFile
                && document.getModel().getGenealogyData().getNumberOfPersons() >= 50000
                && !Dialogs.confirm(
                app, Translator.translate("Confirm|CheckLoopError"), ListType.LOOP_ERROR.getKey())) {
            // do nothing
        } else {
            // For example, an .atm file with 60000 persons reaches this check only after the user
            // confirms, while one with 49999 persons, or any .ged file, is checked without asking.
            // A non-empty report is shown in the main frame together with a warning.
            final Report report = app.getServices().getLoopChecker().check();
            if (!report.isEmpty()) {
                app.getMainFrame().showReport(report);
                Dialogs.showWarning(app, Translator.translate("Msg|LoopErrorInformation"), ListType.LOOP_ERROR.getKey());
            }
        }
    }

    private final class LoadWorker extends SwingWorker {

        private final File file;
        private final GedcomImportOptions options;
        private final TemplateOptions templateOptions;

        LoadWorker(final File file,
                   final GedcomImportOptions options,
                   final TemplateOptions templateOptions) {
            this.file = file;
            this.options = options;
            this.templateOptions = templateOptions;
        }

        /**
         * Runs on the background thread. The history entry is written only after load() returns,
         * so a failed load leaves the history unchanged; .atm files go under AtmFile and all
         * others under GedcomImportFile.
         */
        protected ActionLogger loadDocument() throws AppException {
            try {
                Thread.sleep(500L);
            } catch (final Exception e) {
                // do nothing
            }
            final ActionLogger document = new ActionLogger(app, file, options, templateOptions);
            document.load();
            if (file.getName().toLowerCase().endsWith(".atm")) {
                app.getFileHistory().setFile("AtmFile", file);
            } else {
                app.getFileHistory().setFile("GedcomImportFile", file);
            }
            return document;
        }

        /**
         * Hides the dialog on the event thread once loading ends, whether it succeeded or failed.
         */
        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return loadDocument();
        }

    }

    private final class ScreenInitWorker extends SwingWorker {

        private final ActionLogger document;

        ScreenInitWorker(final ActionLogger document) {
            this.document = document;
        }

        /**
         * Makes the document current before the person cache is cleared and the index is rebuilt
         * from its persons, so the screen initializer sees the new document. The returned
         * InitResult may be null, and only a non-null one leads to a load result dialog.
         */
        protected InitResult initScreens() {
            try {
                Thread.sleep(500L);
            } catch (final Exception e) {
                // do nothing
            }
            app.setDocument(document);
            app.getServices().getPersonCache().clear();
            app.getServices().getPersonIndex().init(document.getModel().getGenealogyData().getPersons());
            return screenInitializer.initialize();
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return initScreens();
        }

    }

}
