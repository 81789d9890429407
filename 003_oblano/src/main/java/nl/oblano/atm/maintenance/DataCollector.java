/*
 * Builds a person table on a background SwingWorker while a busy dialog is shown, either from a
 * data selection with options or from a list of data checks. Both public methods lead into
 * runCollection, which creates the dialog, starts the worker and then waits on worker.get() for
 * the table. The worker's done() hides the dialog through the shared progressDialog field. Errors
 * from the background work are logged and shown to the user, and null is returned instead of a
 * table.
 */
package nl.oblano.atm.maintenance;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DataCheckOptions;
import nl.oblano.atm.data.general.DataSelection;
import nl.oblano.atm.data.general.OptionTypes;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.table.column.TableDefinition;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects data.
 */

public final class DataCollector {

    private static final Logger logger = LoggerFactory.getLogger(DataCollector.class);

    /**
     * Replaced on every runCollection call and read by that call's worker in done(), so it must be
     * assigned before the worker is started.
     */
    private ProgressDialog progressDialog;

    private final MainWindow mainWindow;
    private final MaintenanceTables maintenanceTables;

    public DataCollector(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.maintenanceTables = new MaintenanceTables(mainWindow);
    }

    public TableDefinition<PersonRow> collect(final DataSelection dataSelection, final List<OptionTypes.Item> options) {
        return runCollection(dataSelection, options, null);
    }

    /**
     * Passes a null selection, which steers the worker to the data checker instead of the
     * maintenance tables.
     */
    public TableDefinition<PersonRow> collectChecks(final List<DataCheckOptions.Item> checks) {
        return runCollection(null, null, checks);
    }

    private TableDefinition<PersonRow> runCollection(
            final DataSelection dataSelection, final List<OptionTypes.Item> options, final List<DataCheckOptions.Item> checks) {

        progressDialog = Dialogs.busyDialog(mainWindow, TextKeys.keyOf("Progress|CollectingData"));

        final CollectWorker worker = new CollectWorker(dataSelection, options, checks);
        worker.execute();
        progressDialog.setVisible(true);

        try {
            // get() blocks until the background work has finished; a failure inside it arrives as
            // an ExecutionException whose cause is logged and displayed.
            return (TableDefinition<PersonRow>) worker.get();
        } catch (ExecutionException e) {
            logger.error(Messages.translate("Msg|UnexpectedError"), e.getCause());
            Dialogs.showException(mainWindow, e.getCause());
        } catch (InterruptedException ignore) {
            /* can be ignored */
        }

        // Reached after a failure or an interruption, so callers must handle a null table.
        return null;
    }

    private final class CollectWorker extends SwingWorker<TableDefinition<PersonRow>, Void> {

        private final DataSelection dataSelection;
        private final List<OptionTypes.Item> options;
        private final List<DataCheckOptions.Item> checks;

        CollectWorker(
                final DataSelection dataSelection, final List<OptionTypes.Item> options, final List<DataCheckOptions.Item> checks) {

            this.dataSelection = dataSelection;
            this.options = options;
            this.checks = checks;
        }

        @Override
        protected TableDefinition<PersonRow> doInBackground() throws Exception {
            return collectInBackground();
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        protected TableDefinition<PersonRow> collectInBackground() {
            // The branch depends only on whether the selection is null, so a call to collect with
            // a null selection also ends up here, running the checker with a null check list.
            if (dataSelection != null) {
                return maintenanceTables.createTable(dataSelection, options);
            } else {
                return mainWindow.getFamilyTreeController().getDataChecker().check(checks);
            }
        }
    }
}
