/*
 * Asks for event-source options, runs the event report with them and shows the resulting table. A
 * private Refreshable is attached to the table, so refreshing the table reruns the same report
 * with the options chosen most recently. The options dialog is created once and reused.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.EventSourceOptions;
import nl.oblano.atm.dialog.EventSourcesDialog;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.EllipsisMessage;

public final class MaintenanceEventSourceAction extends AppAction {

    private EventSourcesDialog eventSourcesDialog;

    private final MainWindow app;

    public MaintenanceEventSourceAction(final MainWindow app) {
        this.app = app;
        setName(new EllipsisMessage("Action|Maintenance|OverviewEventSources"));
        setActionCommand("MaintenanceEventSourceAction");
        setAccelerators(null, app.getSettings().getShortcut("MaintenanceEventSourceAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if(eventSourcesDialog == null) {
            eventSourcesDialog = new EventSourcesDialog(app);
        }
        eventSourcesDialog.setVisible(true);
        if(eventSourcesDialog.isCancelled()) {
            return;
        }

        app.getFactEditor().stopEditing();
        final TableConfig table =
                app.getFileHandler().getReportRunner().runEventReport(eventSourcesDialog.getSources());
        if(table != null) {
            // A new saver is attached only when the table has no refresher yet. The cast on the
            // next line assumes that any existing refresher is an EventSourceSaver, and its
            // options are overwritten on every run.
            if(table.getRefresher() == null) {
                table.setRefresher(new EventSourceSaver(app));
            }
            ((EventSourceSaver)table.getRefresher()).setSource(eventSourcesDialog.getSources());
            app.getNavigator().showTable(table);
        }

    }

    /**
     * Keeps the options of the last run and reruns the event report with them when the table is
     * refreshed. The table that the rerun returns is discarded here.
     */
    private static class EventSourceSaver implements Refreshable {

        private final MainWindow app;

        /**
         * Set by the action after each run, and null until setSource is called.
         */
        private EventSourceOptions source;

        EventSourceSaver(final MainWindow app) {
            this.app = app;
        }

        public void setSource(final EventSourceOptions source) {
            this.source = source;
        }

        @Override
        public void refresh() {
            // Ends any open edit before the report reads the data, just as the action does before
            // the first run.
            app.getFactEditor().stopEditing();
            app.getFileHandler().getReportRunner().runEventReport(source);
        }

    }

}
