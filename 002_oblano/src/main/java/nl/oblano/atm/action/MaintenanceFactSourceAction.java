/*
 * Asks for fact-source options, runs the fact report with them and shows the resulting table. A
 * private Refreshable is attached to the table, so a refresh reruns the report with the options
 * chosen most recently. The options dialog is created on first use and then reused.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.FactSourceOptions;
import nl.oblano.atm.dialog.FactSourcesDialog;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.EllipsisMessage;

public final class MaintenanceFactSourceAction extends AppAction {

    private FactSourcesDialog factSourcesDialog;

    private final MainWindow app;

    public MaintenanceFactSourceAction(final MainWindow app) {
        this.app = app;
        setName(new EllipsisMessage("Action|Maintenance|OverviewFactSources"));
        setActionCommand("MaintenanceFactSourceAction");
        setAccelerators(null, app.getSettings().getShortcut("MaintenanceFactSourceAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if(factSourcesDialog == null) {
            factSourcesDialog = new FactSourcesDialog(app);
        }
        factSourcesDialog.setVisible(true);
        if(factSourcesDialog.isCancelled()) {
            return;
        }

        app.getFactEditor().stopEditing();
        final TableConfig table =
                app.getFileHandler().getReportRunner().runFactReport(factSourcesDialog.getSource());
        // A null table means the report produced nothing to show, so no refresher is set up.
        if(table != null) {
            // A saver is created only when the table has none. The following cast expects any
            // existing refresher to be a FactSourceSaver, whose options are replaced with the
            // current choice.
            if(table.getRefresher() == null) {
                table.setRefresher(new FactSourceSaver(app));
            }
            ((FactSourceSaver)table.getRefresher()).setFactSource(factSourcesDialog.getSource());
            app.getNavigator().showTable(table);
        }

    }

    /**
     * Keeps the options of the last run and reruns the fact report on refresh, discarding the
     * table that the rerun returns.
     */
    private static class FactSourceSaver implements Refreshable {

        private final MainWindow app;

        /**
         * Null until setFactSource is called by the action.
         */
        private FactSourceOptions factSource;

        FactSourceSaver(final MainWindow app) {
            this.app = app;
        }

        public void setFactSource(final FactSourceOptions source) {
            this.factSource = source;
        }

        @Override
        public void refresh() {
            // Stops editing first, so the rerun reads the data with no edit left open.
            app.getFactEditor().stopEditing();
            app.getFileHandler().getReportRunner().runFactReport(factSource);
        }

    }

}
