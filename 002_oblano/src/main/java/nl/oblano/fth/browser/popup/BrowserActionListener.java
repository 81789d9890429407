/*
 * Routes the local file browser's command strings to folder navigation, clipboard transfers, file
 * operations and transfers of files between the panel and the session. Each command from an
 * ActionEvent selects one private handler or a call on the FileManager created in the constructor,
 * and every handler reads and updates the LocalFilePanel given at construction. The FileList
 * history is created and registered on the application event bus here and handed out through
 * getHistory, so other browser parts see the same navigation history this listener moves through.
 * uploadFiles and uploadTo bring lists of remote files into a local folder through the session.
 */
package nl.oblano.fth.browser.popup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.LocalFileList;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.TransferType;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BrowserActionListener implements ActionListener {

    private static final Logger logger = LoggerFactory.getLogger(BrowserActionListener.class);

    private final MainWindow app;
    private final LocalFilePanel panel;

    /**
     * Runs delete, compress, extract, move and copy against the same app and panel as this
     * listener.
     */
    private final FileManager navigator;
    private final FileList history;

    public BrowserActionListener(final MainWindow app, final LocalFilePanel panel) {
        this.app = app;
        this.panel = panel;
        this.navigator = new FileManager(app, panel);
        this.history = new FileList();
        this.history.register(app.getEventBus());
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        final String command = event.getActionCommand();

        // Commands are matched by exact string, and a command with no branch is only logged as a
        // warning, so a new action needs a branch here as well as its action class.
        if(command.equals("FolderOpenAction")) {
            openFolder();
        } else if(command.equals("FolderBackAction")) {
            goBack();
        } else if(command.equals("FolderForwardAction")) {
            goForward();
        } else if(command.equals("FolderLevelUpAction")) {
            goUp();
        } else if(command.equals("FolderHomeAction")) {
            goHome();
        } else if(command.equals("ViewRefreshAction")) {
            refresh();
        } else if(command.equals("FolderNewAction")) {
            createFolder();
        } else if(command.equals("FileCutAction")) {
            cutFiles();
        } else if(command.equals("FileCopyAction")) {
            copyFiles();
        } else if(command.equals("FilePasteAction")) {
            pasteFiles();
        } else if(command.equals("FileDeleteAction")) {
            navigator.deleteFiles();
        } else if(command.equals("FileRenameAction")) {
            renameFile();
        } else if(command.equals("FileUploadAction")) {
            uploadSelection();
        } else if(command.equals("FileCompressAction")) {
            navigator.zipFiles();
        } else if(command.equals("FileExtractAction")) {
            navigator.extractFiles();
        } else {
            logger.warn("Command not executed: " + command);
        }

    }

    /**
     * FileActionSet reads this same history to decide whether back and forward are available.
     */
    public FileList getHistory() {
        return history;
    }

    /**
     * Brings the given remote files into the folder the panel currently shows.
     */
    public void uploadFiles(final List<RemoteFile> files) {
        uploadTo(files, panel.getCurrentDirectory());
    }

    public void uploadTo(final List<RemoteFile> files, final File targetDirectory) {
        // The panel's view state is added as a progress listener just before the session's
        // downloadFiles call and removed right after it, so it listens to the connection only
        // around this call.
        app.getSession().getConnection().addProgressListener(panel.getViewState());
        app.getSession().downloadFiles(files, targetDirectory);
        app.getSession().getConnection().removeProgressListener(panel.getViewState());
    }

    //
    // Private methods
    //

    private void openFolder() {
        // The selected entry is opened only when it is a directory; a selected plain file does
        // nothing.
        final FileEntry listEntry = panel.getFileTable().getSelectedItem();
        if(listEntry.getFile().isDirectory())
            panel.navigateTo(listEntry.getFile());
    }

    private void goBack() {
        // The history keeps the newest folder first, so going back moves forward in it.
        history.forward();
    }

    /**
     * Mirrors goBack: with the newest folder first in the history, going forward steps back in it.
     */
    private void goForward() {
        history.back();
    }

    /**
     * Moves to the parent folder and selects the folder just left, e.g. from /home/a/docs the
     * panel shows /home/a with docs selected; at a root getParentFile is null and nothing changes.
     */
    private void goUp() {
        final File current = panel.getCurrentDirectory();
        final File parent = current.getParentFile();
        if(parent != null) {
            panel.navigateTo(parent);
            panel.selectFileEntry(current);
            panel.getFileTable().requestFocusInWindow();
        }
    }

    private void goHome() {
        panel.navigateTo(Platform.getHomeDirectory());
    }

    private void refresh() {
        panel.reload();
    }

    private void createFolder() {

        final FileNameDialog dialog = app.getDialogFactory().getFileNameDialog(panel, Literals.literal("Title|NewDirectory"));
        dialog.setFileName(null);
        dialog.setVisible(true);

        if(dialog.isCancelled())
            return;

        // The new folder is resolved against the current directory, e.g. the name docs in /home/a
        // gives /home/a/docs.
        final File dir = new File(panel.getCurrentDirectory(), dialog.getFileName());

        // An existing folder of that name ends the method without a message or an error.
        if(dir.isDirectory())
            return;

        try {

            // Files.createDirectory throws when a file of that name exists or the parent is
            // missing, which lands in the catch and is shown to the user as a warning.
            Files.createDirectory(dir.toPath());
            final FileEntry entry = new FileEntry(dir);
            panel.getFileTable().addItem(entry);
            // Telling the row sorter that all rows changed moves the added entry to its sorted
            // place before it is selected.
            panel.getFileTable().getRowSorter().allRowsChanged();
            panel.getFileTable().selectItem(entry);
            panel.getFileTable().requestFocusInWindow();

        } catch(final Exception e) {
            logger.warn(Messages.getText("Msg|FailedToCreateDirectory", dir), e);
            MessageDialogs.showWarning(app, new MessageKey("Msg|FailedToCreateDirectory", dir));
        }

    }

    private void cutFiles() {
        logger.debug("Handle cut");
        panel.getFileTransferHandler().startTransfer(TransferType.MOVE);
    }

    private void copyFiles() {
        logger.debug("Handle copy to clipboard");
        panel.getFileTransferHandler().startTransfer(TransferType.COPY);
    }

    private void pasteFiles() {

        logger.debug("Handle paste");

        final LocalFileList localFileList = panel.getFileTransferHandler().getClipboardFiles();
        if(localFileList == null)
            return;

        // Paste targets are the selected directories, or the current directory when no selected
        // item is a directory.
        final List<File> targetDirectories = new ArrayList<>();
        for(final FileEntry e: panel.getFileTable().getSelectedItems())
            if(e.getFile().isDirectory())
                targetDirectories.add(e.getFile());
        if(targetDirectories.isEmpty())
            targetDirectories.add(panel.getCurrentDirectory());

        if(localFileList.getTransferType() == TransferType.MOVE) {
            // A move goes to one folder only: with several target folders a warning is shown and
            // nothing is moved.
            if(targetDirectories.size() > 1) {
                MessageDialogs.showWarning(app, Literals.literal("Msg|MoveToMultipleDirectories"));
            } else {
                navigator.moveFiles(localFileList.getList(), targetDirectories.get(0));
                // The clipboard is cleared after a move, so the same files cannot be moved a
                // second time; a copy leaves the clipboard as it is and can be pasted again.
                panel.getFileTransferHandler().clear();
            }
        } else if(localFileList.getTransferType() == TransferType.COPY) {
            // Copying to several folders asks first; e.g. with two folders selected the clipboard
            // files are copied twice, once into each.
            if(targetDirectories.size() > 1) {
                if(!MessageDialogs.confirm(app, Literals.literal("Question|CopyToMultipleDirectories")))
                    return;
            }
            for(final File targetDirectory: targetDirectories)
                navigator.copyFiles(localFileList.getList(), targetDirectory);
        }

    }

    private void renameFile() {

        final FileEntry item = panel.getFileTable().getSelectedItem();

        final FileNameDialog dialog = app.getDialogFactory().getFileNameDialog(panel, Literals.literal("Title|Rename"));
        // Folders are passed to the dialog through setPlainName and all other entries through
        // setFileName.
        if(item.getFile().isDirectory())
            dialog.setPlainName(item.getFile().getName());
        else
            dialog.setFileName(item.getFile().getName());
        dialog.setVisible(true);

        if(dialog.isCancelled())
            return;

        final String newName = dialog.getFileName();

        // An unchanged name ends the method without touching the disk.
        if(item.getFile().getName().equals(newName))
            return;

        final File newFile = new File(item.getFile().getParentFile(), newName);
        // An existing target is refused unless File.equals treats it as the same path as the
        // source, which lets a case-only rename through where the platform compares paths without
        // case.
        if(newFile.exists() && !newFile.equals(item.getFile())) {
            MessageDialogs.showWarning(app, Literals.literal("Msg|FileNameExists"));
            return;
        }

        try {

            Files.move(item.getFile().toPath(), newFile.toPath());
            final FileEntry entry = new FileEntry(newFile);
            // The old entry is replaced by a fresh FileEntry because FileEntry reads type, size
            // and time once when built; the sort notice then moves it to its new place.
            panel.getFileTable().replaceItem(item, entry);
            panel.getFileTable().getRowSorter().allRowsChanged();
            panel.getFileTable().selectItem(entry);
            panel.getFileTable().requestFocusInWindow();

        } catch(final Exception e) {
            logger.warn(Messages.getText("Msg|FailedToRenameFile"), e);
            MessageDialogs.showWarning(app, Literals.literal("Msg|FailedToRenameFile"));
        }

    }

    private void uploadSelection() {
        final List<File> selection = new ArrayList<>();
        for(final FileEntry fileEntry: panel.getFileTable().getSelectedItems())
            selection.add(fileEntry.getFile());
        // The selected local files are handed to transferFiles on the navigator of the main window
        // panel's target.
        app.getPanel().getTarget().getNavigator().transferFiles(selection);
    }

}
