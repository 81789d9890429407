/*
 * Lets the user back up the main window's current configuration. actionPerformed asks a
 * SaveConfigDialog for a target file, then hands that file and the configuration to the window's
 * config store. A failed save is logged and shown in a dialog rather than thrown.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.dialogs.SaveConfigDialog;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backs up the site configuration to a .fth file chosen by the user.
 */
public final class FileBackupAction extends AppAction {

    private static final Logger LOG = LoggerFactory.getLogger(FileBackupAction.class);

    private final MainWindow application;

    public FileBackupAction(final MainWindow application) {
        this.application = application;
        setName(Literals.literal("Action|File|Backup"));
        setTooltip(Literals.literal("Action|File|Backup"));
        setIcons(IconLibrary.IconName.BACKUP);
        setActionCommand("FileBackupAction");
        // The first accelerator argument is null. The second is the shortcut stored in the
        // application settings under the same string as the action command.
        setAccelerators(null, application.getApplicationSettings().getShortcut("FileBackupAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final File file = new SaveConfigDialog(application).selectSaveFile();
        // Null means the user cancelled.
        if (file != null) {
            try {
                application.getConfigStore().save(file, application.getConfiguration());
            } catch (final Exception ex) {
                LOG.error(Messages.getText("Msg|FailedToSaveConfiguration"), ex);
                MessageDialogs.showException(application, ex);
            }
        }
    }

}
