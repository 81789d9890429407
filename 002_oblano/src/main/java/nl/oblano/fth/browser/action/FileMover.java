package nl.oblano.fth.browser.action;

import java.util.List;

import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.util.FilePaths;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves files to a destination folder.
 */
public final class FileMover {

    private static final Logger logger = LoggerFactory.getLogger(FileMover.class);

    private final MainWindow owner;
    private final RemoteTablePanel panel;

    /**
     * Creates a file mover.
     * @param owner the main window
     * @param panel the table panel
     */
    public FileMover(final MainWindow owner, final RemoteTablePanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * Moves the specified files to the remote folder.
     * @param files the files to move
     * @param target the destination folder
     */
    public void moveFiles(final List<RemoteFile> files, final String target) {
        logger.debug("move files to " + target);
        // An empty list returns before any dialog or listing of the target.
        if (files.isEmpty()) {
            return;
        }
        // Only the first file's parent is compared, so this check treats the list as coming from
        // one folder.
        if (FilePaths.remoteParentPath(files.get(0)).equals(target)) {
            // Source and target paths should not be equal
            MessageDialogs.showWarning(owner, Literals.literal("Msg|SourceEqualsDestination"));
            return;
        }
        // Only the first folder equal to the target is removed. The break right after remove keeps
        // the loop from going on over a changed list. The caller's list is modified.
        for (final RemoteFile file : files) {
            if (file.getPath().equals(target)) {
                // Target path should not be one of the moved folders
                MessageDialogs.showWarning(
                        owner,
                        new MessageKey("Msg|DestinationIsSubfolderOfSourceFolder", file));
                files.remove(file);
                break;
            }
        }
        // A null listing aborts the move without a message.
        final List<RemoteFile> targetFiles = owner.getSession().listFiles(target);
        if (targetFiles == null) {
            return;
        }
        boolean exists = false;
        // The inner break leaves only the inner loop. exists ends true if any name in the target
        // matches any moved name.
        for (final RemoteFile targetFile : targetFiles) {
            for (final RemoteFile selectedFile : files) {
                if (targetFile.getName().equals(selectedFile.getName())) {
                    exists = true;
                    break;
                }
            }
        }
        if (exists) {
            final ChoiceDialog dialog =
                    owner.getDialogFactory().getChoiceDialog(
                            panel,
                            Literals.literal("Msg|ConfirmOverwriteFiles"));
            dialog.setVisible(true);
            if (dialog.isCancelled()) {
                return;
            }
            // From here on, exists holds the dialog's overwrite choice rather than the name clash.
            exists = dialog.isYes();
        }
        owner.getSession().moveFiles(files, target, exists);
        refreshPanel();
    }

    /**
     * Refreshes the directory of the current selection.
     */
    private void refreshPanel() {
        panel.refreshDirectory();
    }

}
