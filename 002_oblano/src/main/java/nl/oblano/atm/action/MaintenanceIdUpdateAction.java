/*
 * Shows a reusable dialog in which the user picks items whose IDs should be updated. Unless the
 * dialog is cancelled, it ends any open fact edit and runs a new IdUpdater over the selection.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.datacheck.IdUpdater;
import nl.oblano.atm.dialog.UpdateIdsDialog;
import nl.oblano.messages.EllipsisMessage;

public final class MaintenanceIdUpdateAction extends AppAction {

    private UpdateIdsDialog idUpdateDialog;

    private final MainWindow app;

    public MaintenanceIdUpdateAction(final MainWindow app) {
        this.app = app;
        setName(new EllipsisMessage("Action|Maintenance|UpdateIds"));
        setActionCommand("MaintenanceIdUpdateAction");
        setAccelerators(null, app.getSettings().getShortcut("MaintenanceIdUpdateAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if(idUpdateDialog == null) {
            idUpdateDialog = new UpdateIdsDialog(app);
        }
        idUpdateDialog.setVisible(true);
        if(idUpdateDialog.isCancelled()) {
            return;
        }

        // Editing stops before the updater runs, so no edit is open while the IDs change.
        app.getFactEditor().stopEditing();
        new IdUpdater(app).updateIds(idUpdateDialog.getSelectedItems());

    }

}
