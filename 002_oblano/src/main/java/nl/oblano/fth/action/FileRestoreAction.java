/*
 * Restores sites from a chosen backup file in three steps: a file chooser, a RestoreDialog that
 * picks replace or add, then a load through the config store. Cancelling either dialog returns
 * with nothing loaded. After a successful merge the configuration is saved at once. A failure in
 * loading, merging or saving is logged and shown.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.connection.RestoreDialog;
import nl.oblano.fth.data.RestoreType;
import nl.oblano.fth.data.SiteCollection;
import nl.oblano.fth.dialogs.FileOpenDialog;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restores the site configuration from a backup file: its sites are added to the current ones
 * (ADD) or replace them (REPLACE).
 */
public final class FileRestoreAction extends AppAction {

    private static final Logger LOG = LoggerFactory.getLogger(FileRestoreAction.class);

    private final MainWindow application;

    public FileRestoreAction(final MainWindow application) {
        this.application = application;
        setName(Literals.literal("Action|File|Restore"));
        setTooltip(Literals.literal("Action|File|Restore"));
        setActionCommand("FileRestoreAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("FileRestoreAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final File file = new FileOpenDialog(application).selectFile();
        if (file == null) {
            return;
        }
        // The restore mode is asked for before the file is loaded, so cancelling here costs no
        // file read.
        final RestoreDialog restoreDialog = new RestoreDialog(application);
        restoreDialog.setVisible(true);
        if (restoreDialog.isCancelled()) {
            return;
        }
        try {
            final SiteCollection sites = application.getConfigStore().load(file);
            // Only REPLACE swaps the site list. Any other selection, a null one included, hands
            // the whole loaded collection to importSites.
            if (restoreDialog.getSelection() == RestoreType.REPLACE) {
                application.getConfiguration().setSites(sites.getSites());
            } else {
                application.getConfiguration().importSites(sites);
            }
            // The save sits inside the try, so a failing save is reported the same way as a
            // failing load.
            application.saveConfiguration();
        } catch (final Exception ex) {
            LOG.error(Messages.getText("Msg|FailedToLoadConfiguration"), ex);
            MessageDialogs.showException(application, ex);
        }
    }

}
