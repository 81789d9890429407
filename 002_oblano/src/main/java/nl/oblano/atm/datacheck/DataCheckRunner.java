/*
 * Runs either a table-data collection or a set of data checks on a SwingWorker while a busy dialog
 * is shown, then returns the resulting person table to the caller. All three public methods lead
 * into runTask. runTask picks the dialog message and the job by whether an exclusion criterion was
 * given. The worker's done() hides the dialog held in the shared progressDialog field, and runTask
 * then reads the result with get(). Failures are logged and shown to the user, and both a failure
 * and an interruption produce null.
 */
package nl.oblano.atm.datacheck;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.general.DataCheckOptions;
import nl.oblano.atm.data.general.OptionTypes;
import nl.oblano.atm.data.general.ExclusionCriterion;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for collecting table data or running one of the data checks.
 */
public final class DataCheckRunner {

    private static final Logger logger = LoggerFactory.getLogger(DataCheckRunner.class);

    /**
     * Builds the maintenance tables when an exclusion criterion is supplied; it is created once
     * per runner.
     */
    private final MaintenanceTables collector;

    private final MainWindow application;

    private final static Translatable collectingDataMessage = Literals.literal("Progress|CollectingData");

    private final static Translatable dataCheckMessage = Literals.literal("Progress|DataCheck");

    /**
     * Replaced on each runTask call; the worker's done() hides whichever dialog this field holds
     * at that moment.
     */
    private BusyDialog progressDialog;

    public DataCheckRunner(final MainWindow application) {

        this.application = application;
        collector = new MaintenanceTables(application);

    }

    public TableConfig<PersonRow> collectData(final ExclusionCriterion variant, final List<OptionTypes.Item> tableItems,
            final List<Fact.Type> factTypes) {

        // checkOptions is null here, so the worker takes the collection path. If the variant were
        // null, the call would instead go to the data checker with null options.
        return runTask(variant, tableItems, factTypes, null);

    }

    public TableConfig<PersonRow> checkData(final List<DataCheckOptions.Item> checkOptions) {

        return runTask(null, null, null, checkOptions);

    }

    public TableConfig<PersonRow> checkLoops() {

        // Loop detection is a data check limited to the single LOOP_ERROR option.
        return runTask(null, null, null, Collections.singletonList(DataCheckOptions.Item.LOOP_ERROR));

    }

    private TableConfig<PersonRow> runTask(final ExclusionCriterion variant, final List<OptionTypes.Item> tableItems,
            final List<Fact.Type> factTypes, final List<DataCheckOptions.Item> checkOptions) {

        // Create a busy dialog with progress information
        if(variant != null) {
            // A non-null variant means collection and gets the collecting-data message; a check
            // run gets the data-check message.
            progressDialog = MessageDialogs.getBusyDialog(application, collectingDataMessage);
        } else {
            progressDialog = MessageDialogs.getBusyDialog(application, dataCheckMessage);
        }

        // Run the task in the background
        final DataCheckWorker worker = new DataCheckWorker(variant, tableItems, factTypes, checkOptions);
        // The work is started before the dialog is shown, so it is already running if setVisible
        // blocks the caller until done() hides the dialog.
        worker.execute();
        progressDialog.setVisible(true);

        // Get the result and handle any exceptions
        try {
            // get() waits for doInBackground to finish and rethrows any exception from compute
            // wrapped in an ExecutionException.
            return worker.get();
        } catch (ExecutionException ex) {
            // The cause is unwrapped so that the log and the dialog show the original exception
            // rather than its wrapper.
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(application, ex.getCause());
        } catch (InterruptedException ignored) {
        }

        // Reached after a failure or an interruption, so callers must treat null as meaning there
        // is no table.
        return null;

    }

    /**
     * Carries the four runTask arguments off the event thread; the same variant-null test as in
     * runTask decides which job runs.
     */
    private final class DataCheckWorker extends SwingWorker<TableConfig<PersonRow>, Void> {

        private final ExclusionCriterion variant;

        private final List<OptionTypes.Item> itemList;

        private final List<Fact.Type> factTypes;

        private final List<DataCheckOptions.Item> checkOptions;

        DataCheckWorker(final ExclusionCriterion variant, final List<OptionTypes.Item> tableItems,
                final List<Fact.Type> factTypes, final List<DataCheckOptions.Item> checkOptions) {

            this.variant = variant;
            this.itemList = tableItems;
            this.factTypes = factTypes;
            this.checkOptions = checkOptions;

        }

        /**
         * Runs on the worker thread. With a variant, it builds a maintenance table from the item
         * and fact-type lists; otherwise it runs the file handler's data checker with the check
         * options.
         */
        protected TableConfig<PersonRow> compute() {

            if(variant != null) {
                return collector.createTable(variant, itemList, factTypes);
            } else {
                return application.getFileHandler().getDataChecker().check(checkOptions);
            }

        }

        @Override
        protected void done() {

            // done() runs on the event thread after compute ends, whether normally or with an
            // exception, so the dialog closes in both cases.
            progressDialog.setVisible(false);

        }

        @Override
        protected TableConfig<PersonRow> doInBackground() throws Exception {

            return compute();

        }

    }

}
