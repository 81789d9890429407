/*
 * Removes empty subdirectories from the folders the user ticks in a clean-up dialog, then reports
 * how many it deleted. actionPerformed shows the options dialog and starts a CleanUpWorker in the
 * background. It then shows a busy dialog, which the worker's done() hides again. After that, the
 * action reads the count with get() and shows either the count or the error. The busyDialog field
 * is shared between the action and its inner worker.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.FolderCleanUpOptions;
import nl.oblano.atm.dialog.FolderCleanUpDialog;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CleanUpAction extends AppAction {


    private static final Logger logger = LoggerFactory.getLogger(CleanUpAction.class);

    private final MainWindow mainWindow;
    private FolderCleanUpDialog cleanUpDialog;
    /**
     * Replaced on each run before the worker starts; the worker's done() hides whichever dialog
     * this field holds at that moment.
     */
    private BusyDialog busyDialog;

    public CleanUpAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setName(new EllipsisMessage("Action|Material|CleanUp"));
        setActionCommand("MaterialCleanUpAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("MaterialCleanUpAction"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        if ( cleanUpDialog == null ) {
            cleanUpDialog = new FolderCleanUpDialog(mainWindow);
        }

        // isCancelled and getSelectedOptions are read once setVisible returns, so the user's
        // choice is taken from the dialog as it was closed.
        cleanUpDialog.setVisible(true);

        if ( cleanUpDialog.isCancelled() ) {
            return;
        }

        busyDialog = MessageDialogs.getBusyDialog(mainWindow);
        final CleanUpWorker worker = new CleanUpWorker(cleanUpDialog.getSelectedOptions());
        worker.execute();
        // Shown only after execute(), so the worker is already running while the dialog is up;
        // done() hides it again.
        busyDialog.setVisible(true);

        try {
            // get() returns the Integer produced by doInBackground. An exception thrown there
            // arrives wrapped in ExecutionException, and its cause is logged and shown.
            int cleaned = (Integer) worker.get();
            MessageDialogs.showInformation(mainWindow, new MessageKey("Msg|CleanedUpFolders", cleaned));
        }
        catch ( ExecutionException ex ) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(mainWindow, ex.getCause());
        }
        catch ( InterruptedException ex ) {
            // ignore
        }

    }


    /**
     * Raw SwingWorker: doInBackground returns an Object, which is why the caller casts the get()
     * result to Integer.
     */
    private final class CleanUpWorker extends SwingWorker {

        private final List<FolderCleanUpOptions.Item> items;

        CleanUpWorker(final List<FolderCleanUpOptions.Item> items) {
            this.items = items;
        }

        /**
         * Adds up the deleted directories over each selected item, with one pass per source folder
         * for SOURCE_DIRECTORIES. Example: the inbox yields 2 and the unused folder 1, so the
         * total is 3. An empty item list returns 0.
         */
        protected Integer countCleanUp() {
            int i = 0;
            for ( final FolderCleanUpOptions.Item item : items ) {
                if ( item == FolderCleanUpOptions.Item.PICTURE_DIRECTORY ) {
                    i += cleanDirectory(mainWindow.getFileHandler().getFolders().getPicturesFolder());
                }
                else if ( item == FolderCleanUpOptions.Item.SOURCE_DIRECTORIES ) {
                    for ( final File directory : mainWindow.getFileHandler().getFolders().getSourceFolders() ) {
                        i += cleanDirectory(directory);
                    }
                }
                else if ( item == FolderCleanUpOptions.Item.INBOX_DIRECTORY ) {
                    i += cleanDirectory(mainWindow.getFileHandler().getFolders().getInboxFolder());
                }
                else if ( item == FolderCleanUpOptions.Item.UNUSED_DIRECTORY ) {
                    i += cleanDirectory(mainWindow.getFileHandler().getFolders().getUnusedFolder());
                }
            }
            return i;
        }


        @Override
        protected void done() {
            // SwingWorker runs done() on the event dispatch thread after doInBackground finishes,
            // whether it returned normally or threw.
            busyDialog.setVisible(false);
        }


        // Deletes empty sub directories recursively and returns how many were deleted
        private int cleanDirectory(final File directory) {
            int i = 0;
            for ( final File f : FileUtils.listChildren(directory) ) {
                // Depth first: children are cleaned before the directory itself, so a directory
                // emptied by its own recursion can be removed in the same pass. File.delete() only
                // removes an empty directory, so only those are counted. The directory passed in
                // is never deleted itself. Example: a/b with b empty gives cleanDirectory(a) = 1
                // for b, plus 1 for a.
                if ( !f.isFile() ) {
                    i += cleanDirectory(f);
                    if ( f.delete() ) {
                        i++;
                    }
                }
            }
            return i;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // Runs off the event dispatch thread, so all file deletion happens in the background.
            return countCleanUp();
        }

    }

}
