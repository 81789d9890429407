/*
 * Merges a GEDCOM file into the genealogy that is already open instead of replacing the document.
 * Parsing and merging run on a background SwingWorker behind a progress dialog. Once that returns,
 * the calling thread marks the document changed, fires a PersonsChangedEvent with the imported
 * persons on the application's event bus, rebuilds the search index and refreshes the main frame.
 * A loop check ends each import call that passes the file checks.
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
import nl.oblano.atm.data.genealogy.GedcomVersion;
import nl.oblano.atm.event.PersonsChangedEvent;
import nl.oblano.atm.gui.check.report.Report;
import nl.oblano.atm.io.gedcom.GedcomImportOptions;
import nl.oblano.control.BaseController;
import nl.oblano.i18n.Message;
import nl.oblano.i18n.MessageFormatter;
import nl.oblano.i18n.Translator;
import nl.oblano.task.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GedcomImporter extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(GedcomImporter.class);

    private ProgressDialog progressDialog;
    private final Application app;


    public GedcomImporter(final Application app) {
        this.app = app;
        // fireEvent in importGedcom publishes through this bus, so the bus is set at construction.
        setEventBus(app.getEventBus());
    }

    public void importGedcom(final File gedcomFile, final GedcomImportOptions importOptions) {
        if (!gedcomFile.exists()) {
            Dialogs.showWarning(
                    app, new Message("Msg|FileNotFound", gedcomFile));
            return;
        }
        // Only a .ged extension, in any letter case, is accepted.
        if (!gedcomFile.getName().toLowerCase().endsWith(".ged")) {
            Dialogs.showWarning(
                    app, new Message("Msg|InvalidFileType", gedcomFile));
            return;
        }
        progressDialog = Dialogs.createProgressDialog(app, Translator.translate("Progress|LoadingData"));
        final ImportWorker importWorker = new ImportWorker(gedcomFile, importOptions);
        importWorker.execute();
        progressDialog.setVisible(true);
        try {
            final GedcomVersion gedcomVersion = (GedcomVersion)importWorker.get();
            final ActionLogger document = app.getDocument();
            document.update();
            // Flags the merged data as unsaved.
            document.setModified(true);
            fireEvent(new PersonsChangedEvent(this, gedcomVersion.getPersons()));
            app.getServices().getSearchIndex().rebuild(document.getModel().getGenealogyData());
            app.getMainFrame().refresh();
        } catch (final ExecutionException e) {
            logger.error(MessageFormatter.format("Msg|UnexpectedError"), e.getCause());
            Dialogs.showError(app, e.getCause());
        } catch (final InterruptedException e) {
            // do nothing
        }
        // This check comes after the try block, so it runs whether the import succeeded, failed or
        // was interrupted. A non-empty report is shown together with a warning.
        final Report report = app.getServices().getLoopChecker().check();
        if (!report.isEmpty()) {
            app.getMainFrame().showReport(report);
            Dialogs.showWarning(
                    app, Translator.translate("Msg|LoopErrorInformation"), ListType.LOOP_ERROR.getKey());
        }
    }

    private final class ImportWorker extends SwingWorker {

        private final File file;
        private final GedcomImportOptions options;

        ImportWorker(final File file, final GedcomImportOptions options) {
            this.file = file;
            this.options = options;
        }

        /**
         * Runs on the background thread. The file enters the history under GedcomImportFile once
         * parsing succeeds, and the parsed persons are then merged into the genealogy and added to
         * the person cache and index. The returned GedcomVersion supplies the persons for the
         * change event.
         */
        protected GedcomVersion parseGedcom() throws AppException {
            try {
                Thread.sleep(500L);
            } catch (final Exception e) {
                // do nothing
            }
            final GedcomVersion gedcomVersion = GedcomConverter.read(file, options);
            app.getFileHistory().setFile("GedcomImportFile", file);
            app.getGenealogy().merge(gedcomVersion);
            app.getServices().getPersonCache().add(gedcomVersion.getPersons());
            app.getServices().getPersonIndex().addAll(gedcomVersion.getPersons());
            return gedcomVersion;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return parseGedcom();
        }

    }

}
