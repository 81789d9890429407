/*
 * Carries out the commands of the remote file panel: actionPerformed maps each command string to a
 * private method that works on the panel's table selection, its current directory and the remote
 * session from the main window. Dialogs from the window's dialog factory collect names,
 * confirmations and target directories before any remote call is made. Most file operations call
 * the session and then refresh the panel, and several reselect the affected path afterwards
 * through selectPath. The folder history is created and owned here, and getHistory exposes it to
 * FileActionManager, which sets the back and forward targets from it.
 */
package nl.oblano.fth.browser.action;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.dialog.BaseDialog;
import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.TransferType;
import nl.oblano.fth.connection.MoveDialog;
import nl.oblano.fth.util.FilePaths;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class executes most actions of the file panels.
 */
public final class FileActionListener implements ActionListener{

    private final static Logger logger =
            LoggerFactory.getLogger(FileActionListener.class);

    private final MainWindow session;
    private final RemoteTablePanel panel;
    /**
     * Used only by moveFiles, to move the selected files into the directory picked in the chooser.
     */
    private final FileMover transferHandler;

    /**
     * Shared with FileActionManager through getHistory, and registered on the window's event bus
     * in the constructor; the manager reads it to set the back and forward targets.
     */
    private final PathListModel history;

    /**
     * Created on the first move and then reused, so each later move shows the same dialog
     * instance, positioned manually over the panel.
     */
    private MoveDialog directoryChooser;

    public FileActionListener(final MainWindow session,
                              final RemoteTablePanel panel) {
        this.session = session;
        this.panel = panel;
        this.transferHandler = new FileMover(session, panel);
        this.history = new PathListModel();
        history.register(session.getEventBus());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("FolderOpenAction")) {
            openSelected();
        } else if (command.equals("FolderBackAction")) {
            goBack();
        } else if (command.equals("FolderForwardAction")) {
            goForward();
        } else if (command.equals("FolderLevelUpAction")) {
            goUp();
        } else if (command.equals("FolderHomeAction")) {
            goHome();
        } else if (command.equals("ViewRefreshAction")) {
            refresh();
        } else if (command.equals("FolderNewAction")) {
            createFolder();
        } else if (command.equals("FileCutAction")) {
            cutFiles();
        } else if (command.equals("FileCopyAction")) {
            copyFiles();
        } else if (command.equals("FilePasteAction")) {
            pasteFiles();
        } else if (command.equals("FileDeleteAction")) {
            deleteFiles();
        } else if (command.equals("FileRenameAction")) {
            renameFile();
        } else if (command.equals("FileMoveAction")) {
            moveFiles();
        } else if (command.equals("FileDownloadAction")) {
            downloadFiles();
        } else if (command.equals("FileCompressAction")) {
            compressFiles();
        } else if (command.equals("FileExtractAction")) {
            extractFiles();
        } else {
            logger.warn("Command not executed: " + command);
        }
    }

    public PathListModel getHistory() {
        return history;
    }

    /**
     * Uploads into the directory the panel currently shows.
     */
    public void transferFiles(final List<File> files) {
        transferFiles(files, panel.getCurrentDirectory());
    }

    /**
     * The panel's event handler receives progress only while uploadFiles runs and is removed as
     * soon as it returns. The listing is then refreshed so the uploaded files appear.
     */
    public void transferFiles(final List<File> files, final String targetDirectory) {
        session.getSession().getConnection().addProgressListener(panel.getEventHandler());
        session.getSession().uploadFiles(files, targetDirectory);
        session.getSession().getConnection().removeProgressListener(panel.getEventHandler());
        refresh();
    }

    /**
     * Only opens directories; with a file selected nothing happens. It relies on a selected item,
     * which FileActionManager supplies by enabling this action only when one directory is
     * selected.
     */
    private void openSelected() {
        FileEntry entry = panel.getTable().getSelectedItem();
        if (entry.getFile().isDirectory()) {
            panel.setCurrentDirectory(entry.getFile().getPath());
        }
    }

    private void goBack() {
        // The history keeps the newest folder first, so going back moves forward in it.
        history.forward();
    }

    /**
     * Mirror of goBack: going forward moves back in the newest-first history.
     */
    private void goForward() {
        history.back();
    }

    /**
     * When FilePaths.parentPath returns null there is no parent and nothing changes. Otherwise the
     * folder just left is selected in the parent listing and the table takes focus.
     */
    private void goUp() {
        String oldPath = panel.getCurrentDirectory();
        String parentPath = FilePaths.parentPath(oldPath);
        if (parentPath != null) {
            panel.setCurrentDirectory(parentPath);
            panel.selectPath(oldPath);
            panel.getTable().requestFocusInWindow();
        }
    }

    /**
     * Falls back to the root "/" when the session reports no home path or an empty one.
     */
    private void goHome() {
        String homeFolder = session.getSession().getHomePath();
        if (homeFolder == null || homeFolder.isEmpty()) {
            homeFolder = "/";
        }
        panel.setCurrentDirectory(homeFolder);
    }

    private void refresh() {
        panel.refreshDirectory();
    }

    /**
     * A false result from makeDirectory and an AppException are treated alike, and both end in a
     * warning that names the full path. On success the listing is refreshed before selectPath
     * runs, because selectPath only searches entries already in the table.
     */
    private void createFolder() {
        FileNameDialog dialog = session.getDialogFactory().getFileNameDialog(panel, Literals.literal("Title|NewDirectory"));
        dialog.setFileName(null);
        dialog.setVisible(true);
        if (dialog.isCancelled()) {
            return;
        }
        String newFolderName = FilePaths.combine(panel.getCurrentDirectory(), dialog.getFileName());
        boolean created;
        try {
            created = session.getSession().makeDirectory(newFolderName);
        } catch (AppException ex) {
            created = false;
        }
        if (created) {
            refresh();
            selectPath(newFolderName);
        } else {
            MessageDialogs.showWarning(
                    session, new MessageKey("Msg|FailedToCreateDirectory", newFolderName));
        }
    }

    /**
     * Directories are passed to the dialog with setPlainName and files with setFileName. An
     * unchanged name returns without a remote call. A name equal to any entry in the current
     * listing (exact, case-sensitive match) shows a warning and renames nothing. The new path
     * joins the current directory and the entered name.
     */
    private void renameFile() {
        FileEntry selectedEntry = panel.getTable().getSelectedItem();
        FileNameDialog dialog = session.getDialogFactory().getFileNameDialog(panel, Literals.literal("Title|Rename"));
        if (selectedEntry.getFile().isDirectory()) {
            dialog.setPlainName(selectedEntry.getFile().getName());
        } else {
            dialog.setFileName(selectedEntry.getFile().getName());
        }
        dialog.setVisible(true);
        if (dialog.isCancelled()) {
            return;
        }
        String newName = dialog.getFileName();
        if (selectedEntry.getFile().getName().equals(newName)) {
            return;
        }
        for (FileEntry entry: panel.getTable().getItems()) {
            if (entry.getFile().getName().equals(newName)) {
                MessageDialogs.showWarning(session, Literals.literal("Msg|FileNameExists"));
                return;
            }
        }
        String newPath = FilePaths.combine(panel.getCurrentDirectory(), dialog.getFileName());
        if (session.getSession().renameFile(selectedEntry.getFile(), newPath)) {
            refresh();
            selectPath(newPath);
        } else {
            MessageDialogs.showWarning(session, new MessageKey("Msg|FailedToRenameFile"));
        }
    }

    /**
     * Marks the clipboard content with TransferType.MOVE; copyFiles uses COPY, and pasteFiles
     * leaves the handling to the panel's transfer handler.
     */
    private void cutFiles() {
        System.out.println("handle cut");
        panel.getFileTransferHandler().copyToClipboard(TransferType.MOVE);
    }

    private void copyFiles() {
        System.out.println("handle copy");
        panel.getFileTransferHandler().copyToClipboard(TransferType.COPY);
    }

    private void pasteFiles() {
        System.out.println("handle paste");
        panel.getFileTransferHandler().paste();
    }

    /**
     * With exactly one item selected, the question names it and says whether it is a folder or a
     * file; with more items, or none, the generic question is used. Nothing is deleted unless the
     * user answers yes, and the listing is refreshed after deleting.
     */
    private void deleteFiles() {
        List<RemoteFile> list = new ArrayList<>();
        for (FileEntry entry: panel.getTable().getSelectedItems()) {
            list.add(entry.getFile());
        }
        Translatable question = Literals.literal("Msg|ConfirmDeleteFiles");
        if (list.size() == 1) {
            RemoteFile file = list.get(0);
            if (file.isDirectory()) {
                question = new MessageKey("Msg|ConfirmDeleteFolder", file.getName());
            } else {
                question = new MessageKey("Msg|ConfirmDeleteFile", file.getName());
            }
        }
        QuestionDialog dlg = session.getDialogFactory().getQuestionDialog(panel, question);
        dlg.setVisible(true);
        if (!dlg.isYes()) {
            return;
        }
        session.getSession().deleteFiles(list);
        refresh();
    }

    /**
     * The chooser starts at the current directory and is centred on the panel's screen bounds. A
     * directory the session reports as missing shows a warning and reopens the chooser, and an
     * AppException during the check ends the move silently. Only an existing directory leads to
     * moving the selected files through transferHandler.
     */
    private void moveFiles() {
        if (directoryChooser == null) {
            directoryChooser = new MoveDialog(session);
            directoryChooser.setLocationMode(BaseDialog.LocationMode.MANUAL);
        }
        directoryChooser.setDirectory(panel.getCurrentDirectory());
        directoryChooser.centerOn(new Rectangle(panel.getLocationOnScreen(), panel.getSize()));
        while (true) {
            directoryChooser.setVisible(true);
            if (directoryChooser.isCancelled()) {
                return;
            }
            // Check if the directory exists
            String dir = directoryChooser.getDirectory();
            try {
                if (!session.getSession().isDirectory(dir)) {
                    MessageDialogs.showWarning(session, new MessageKey("Msg|DirectoryDoesNotExist", dir));
                    continue;
                }
            } catch (AppException e) {
                return;
            }
            List<RemoteFile> files = new ArrayList<>();
            for (FileEntry fileEntry: panel.getTable().getSelectedItems()) {
                files.add(fileEntry.getFile());
            }
            transferHandler.moveFiles(files, directoryChooser.getDirectory());
            return;
        }
    }

    /**
     * Gathers the selected remote files and hands the list to uploadFiles on the history reached
     * through the main window's panel source. This method transfers nothing itself and does not
     * refresh the listing.
     */
    private void downloadFiles() {
        List<RemoteFile> list = new ArrayList<>();
        for (FileEntry entry: panel.getTable().getSelectedItems()) {
            list.add(entry.getFile());
        }
        session.getPanel().getSource().getHistory().uploadFiles(list);
    }

    /**
     * Default name: a single selected directory such as docs becomes docs.zip, and any other
     * selection uses Compressed.zip.
     */
    private void compressFiles() {
        String zipFileName = "Compressed.zip";
        if (panel.getTable().getSelectedItems().size() == 1) {
            FileEntry fileEntry = panel.getTable().getSelectedItem();
            if (fileEntry.getFile().isDirectory()) {
                zipFileName = fileEntry.getFile().getName() + ".zip";
            }
        }
        FileNameDialog dialog = session.getDialogFactory().getFileNameDialog(panel, Literals.literal("Title|ZipFileName"));
        dialog.setFileName(zipFileName);
        // Reopens the name dialog until a usable name is chosen. A name not present in the current
        // directory ends the loop, and answering yes to overwrite also ends it. Answering no shows
        // the name dialog again. Cancelling either dialog, or an AppException during the existence
        // check, abandons the compression.
        while (true) {
            dialog.setVisible(true);
            if (dialog.isCancelled()) {
                return;
            }
            try {
                if (!session.getSession().exists(panel.getCurrentDirectory() + "/" + dialog.getFileName())) {
                    break;
                }
            } catch (AppException ex) {
                return;
            }
            ChoiceDialog dlg = session.getDialogFactory().getChoiceDialog(panel, Literals.literal("Msg|ConfirmOverwriteFile"));
            dlg.setVisible(true);
            if (dlg.isCancelled()) {
                return;
            }
            if (dlg.isYes()) {
                break;
            }
        }
        // Entries are passed by name only, with the current directory as a separate argument.
        List<String> files = new ArrayList<>();
        for (FileEntry fileEntry: panel.getTable().getSelectedItems()) {
            files.add(fileEntry.getFile().getName());
        }
        session.getSession().compressFiles(dialog.getFileName(), files, panel.getCurrentDirectory());
        refresh();
    }

    /**
     * Extracts the single selected file; FileActionManager enables this only while connected and
     * with one selected .zip file. The listing is refreshed afterwards.
     */
    private void extractFiles() {
        session.getSession().extractFiles(panel.getTable().getSelectedItem().getFile());
        refresh();
    }

    /**
     * Selects and focuses the first table entry whose full path equals path. When no entry
     * matches, the selection and focus stay as they were.
     */
    private void selectPath(final String path) {
        for (FileEntry entry: panel.getTable().getItems()) {
            if (entry.getFile().getPath().equals(path)) {
                panel.getTable().selectItem(entry);
                panel.getTable().requestFocusInWindow();
                break;
            }
        }
    }

}
