/*
 * Runs the source table builder's event or fact build on a background SwingWorker while one
 * progress dialog is shown. The dialog is created once in the constructor. Each run method starts
 * its worker, shows the dialog and waits on get() for the table, while the worker's done() hides
 * the dialog. A single builder instance is kept, so its cached tables are reused across runs.
 * Errors are logged and displayed and give null, as does a build that the builder cancelled.
 */
package nl.oblano.atm.maintenance;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.EventSourceSet;
import nl.oblano.atm.data.general.FactReportOptions;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.atm.table.column.TableDefinition;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the source table builder.
 */

public final class SourceTableRunner {

    private static final Logger logger = LoggerFactory.getLogger(SourceTableRunner.class);
    private static final boolean extendedMode = AppPaths.isExtendedMode();

    // Construction variables

    private final MainWindow mainWindow;
    private final SourceTableBuilder sourceTableBuilder;
    private final ProgressDialog progressDialog;

    // Constructor

    public SourceTableRunner(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        sourceTableBuilder = new SourceTableBuilder(mainWindow);
        // The dialog is reused by every run, so its text is set once here.
        progressDialog = new ProgressDialog(mainWindow);
        progressDialog.setText(TextKeys.keyOf("Progress|CollectingData"));
        if (extendedMode) {
            // The builder is handed to the dialog as its task only in extended mode; the builder's
            // cancel() is what makes a build return null early.
            progressDialog.setTask(sourceTableBuilder);
        }
    }

    // Public methods

    public TableDefinition<?> runEventTable(final EventSourceSet eventSourceSet) {

        final EventTableWorker worker = new EventTableWorker(eventSourceSet);
        worker.execute();
        progressDialog.setVisible(true);

        try {

            // Returns null without an exception when the builder's build was cancelled.
            return worker.get();

        } catch (ExecutionException e) {

            logger.error(Messages.translate("Msg|UnexpectedError"), e.getCause());
            Dialogs.showException(mainWindow, e.getCause());

        } catch (InterruptedException ignore) {

            /* can be ignored */

        }

        // Reached after a failure or an interruption; callers see the same null as for a cancelled
        // build.
        return null;
    }

    public TableDefinition<?> runFactTable(final FactReportOptions factReportOptions) {

        final FactTableWorker worker = new FactTableWorker(factReportOptions);
        worker.execute();
        progressDialog.setVisible(true);

        try {

            return worker.get();

        } catch (ExecutionException e) {

            logger.error(Messages.translate("Msg|UnexpectedError"), e.getCause());
            Dialogs.showException(mainWindow, e.getCause());

        } catch (InterruptedException e) {

            /* can be ignored */

        }

        return null;
    }

    // Other classes

    private final class EventTableWorker extends SwingWorker<TableDefinition<?>, Void> {

        private final EventSourceSet eventSourceSet;

        EventTableWorker(final EventSourceSet eventSourceSet) {
            this.eventSourceSet = eventSourceSet;
        }

        @Override
        protected TableDefinition<?> doInBackground() throws Exception {
            return buildEventTable();
        }

        @Override
        protected void done() {
            // Runs on the event dispatch thread once the build ends, whether it succeeded, failed
            // or was cancelled, so the shared dialog is always hidden.
            progressDialog.setVisible(false);
        }

        protected TableDefinition<?> buildEventTable() {

            return sourceTableBuilder.buildEventTable(eventSourceSet);

        }
    }

    private final class FactTableWorker extends SwingWorker<TableDefinition<?>, Void> {

        private final FactReportOptions options;

        FactTableWorker(final FactReportOptions options) {
            this.options = options;
        }

        @Override
        protected TableDefinition<?> doInBackground() throws Exception {
            return buildFactTable();
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        protected TableDefinition<?> buildFactTable() {

            return sourceTableBuilder.buildFactTable(options);

        }
    }
}
