/*
 * Opens a backup dialog from the main window and, unless the user cancels it, passes the backup
 * the dialog returns to the file handler's backup manager. The dialog is built on first use and
 * kept, so later invocations show the same instance.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.BackupDialog;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for creating backups.
 */
public final class BackupCreateAction extends AppAction {

    private final MainWindow mainWindow;

    /**
     * Null until the first invocation creates it.
     */
    private BackupDialog backupDialog;

    public BackupCreateAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(new EllipsisMessage("Action|File|CreateBackup"));
        setTooltip(Literals.literal("Action|File|CreateBackup"));
        setIcons(IconName.BACKUP);

        setActionCommand("FileBackupCreateAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FileBackupCreateAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if(this.backupDialog == null) {
            this.backupDialog = new BackupDialog(this.mainWindow);
        }

        this.backupDialog.setVisible(true);

        // The result is read right after setVisible returns; on cancel nothing is handed to the
        // backup manager.
        if(this.backupDialog.isCancelled()) {
            return;
        }

        this.mainWindow.getFileHandler().getBackupManager().createBackup(this.backupDialog.getBackup());

    }

}
