/*
 * Produces an event-source or fact-source table on a SwingWorker while a busy dialog is shown, and
 * returns it to the caller. Each runner creates one dialog and one SourceReportBuilder, and both
 * report methods reuse them. Each worker hands the work to the builder and hides the dialog in
 * done(). A null result means the builder was cancelled, the work failed, or the wait was
 * interrupted.
 */
package nl.oblano.atm.datacheck;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.EventSourceOptions;
import nl.oblano.atm.data.general.FactSourceOptions;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for generating a report with events or facts based on the provided options. The collecting is supervised by
 * a modal dialog that displays the progress of the work.
 */
public final class ReportRunner {

    private static final Logger logger = LoggerFactory.getLogger(ReportRunner.class);

    private final MainWindow application;

    /**
     * Shared by both workers; it also keeps the event and fact tables between runs.
     */
    private final SourceReportBuilder sourceCollector;

    /**
     * Final and built once, so its message stays on collecting data for both kinds of report.
     */
    private final BusyDialog progressDialog;

    public ReportRunner(final MainWindow application) {

        this.application = application;
        this.sourceCollector = new SourceReportBuilder(application);

        progressDialog = new BusyDialog(application);
        progressDialog.setMessage(Literals.literal("Progress|CollectingData"));
        // The builder implements CancelListener; when its onCancel is called, the build in
        // progress stops and returns null.
        progressDialog.addTask(sourceCollector);

    }

    public TableConfig<?> runEventReport(final EventSourceOptions options) {

        // Started before the dialog is shown, so the work is running if setVisible blocks until
        // done() hides the dialog.
        final EventReportWorker worker = new EventReportWorker(options);
        worker.execute();
        progressDialog.setVisible(true);

        try {
            // Returns the builder's table, or null when the build was cancelled.
            return worker.get();
        } catch (ExecutionException ex) {
            // The cause is unwrapped so that the original failure from the builder is logged and
            // shown.
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(application, ex.getCause());
        } catch (InterruptedException ignored) {
        }

        return null;

    }

    /**
     * Follows the same flow as runEventReport, but the worker builds the fact table.
     */
    public TableConfig<?> runFactReport(final FactSourceOptions options) {

        final FactReportWorker worker = new FactReportWorker(options);
        worker.execute();
        progressDialog.setVisible(true);

        try {
            return worker.get();
        } catch (ExecutionException ex) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(application, ex.getCause());
        } catch (InterruptedException ignored) {
        }

        return null;

    }

    /**
     * Runs buildEventTable off the event thread and hides the shared dialog once it finishes,
     * whether it succeeded or threw.
     */
    private final class EventReportWorker extends SwingWorker<TableConfig<?>, Void> {

        private final EventSourceOptions options;

        EventReportWorker(final EventSourceOptions options) {

            this.options = options;

        }

        protected TableConfig<?> collectEvents() {

            return sourceCollector.buildEventTable(options);

        }

        @Override
        protected void done() {

            progressDialog.setVisible(false);

        }

        @Override
        protected TableConfig<?> doInBackground() throws Exception {

            return collectEvents();

        }

    }

    /**
     * Fact counterpart of EventReportWorker; it calls buildFactTable.
     */
    private final class FactReportWorker extends SwingWorker<TableConfig<?>, Void> {

        private final FactSourceOptions options;

        FactReportWorker(final FactSourceOptions options) {

            this.options = options;

        }

        protected TableConfig<?> collectFacts() {

            return sourceCollector.buildFactTable(options);

        }

        @Override
        protected void done() {

            progressDialog.setVisible(false);

        }

        @Override
        protected TableConfig<?> doInBackground() throws Exception {

            return collectFacts();

        }

    }

}
