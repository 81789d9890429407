/*
 * Lets the user choose data-check items in a reusable dialog, then runs the checker over them and
 * shows the resulting table in the navigator.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.DataCheckDialog;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.EllipsisMessage;

public final class MaintenanceDataCheckAction extends AppAction {

    private DataCheckDialog dataCheckDialog;

    private final MainWindow app;

    public MaintenanceDataCheckAction(final MainWindow app) {
        this.app = app;
        setName(new EllipsisMessage("Action|Maintenance|DataCheck"));
        setActionCommand("MaintenanceDataCheckAction");
        setAccelerators(null, app.getSettings().getShortcut("MaintenanceDataCheckAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if(dataCheckDialog == null) {
            dataCheckDialog = new DataCheckDialog(app);
        }
        dataCheckDialog.setVisible(true);
        if(dataCheckDialog.isCancelled()) {
            return;
        }

        // The fact editor stops editing before the checker reads the data, so no edit is left open
        // during the check.
        app.getFactEditor().stopEditing();
        final TableConfig table = app.getFileHandler().getDataChecker().check(dataCheckDialog.getItems());
        // A null table means there is nothing to show, and the view stays unchanged.
        if(table != null) {
            app.getNavigator().showTable(table);
        }

    }

}
