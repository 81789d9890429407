/*
 * Copies the selected parts of the family tree workspace into a backup target folder on a
 * SwingWorker, while a busy dialog shows which folder is being copied. createBackup starts a
 * BackupTask, waits for it, and then reports either success or the cause of the failure. hasItem
 * tells beforehand whether an option has anything to copy. The task walks the enabled options, and
 * copyItem places each existing file or non-empty folder under the target at its path below a root
 * folder, until the volatile flag set through onCancel stops the walk.
 */
package nl.oblano.atm.io;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.BackupOptions;
import nl.oblano.atm.data.general.BackupRequest;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ProgressListener;
import nl.oblano.util.ProgressNotifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes care of creating a backup.
 */
public final class BackupManager {

   private static final Logger logger = LoggerFactory.getLogger(BackupManager.class);

   private final MainWindow application;
   /**
    * Built once in the constructor and reused by every backup; each BackupTask attaches its
    * listener in its constructor and detaches it in done().
    */
   private BusyDialog progressDialog;

   /**
    * Constructor.
    * @param application the application
    */
   public BackupManager(final MainWindow application) {
      this.application = application;
      this.progressDialog = new BusyDialog(application);
      this.progressDialog.setMessage(Literals.literal("Progress|SavingData"));
   }

   /**
    * Initiates the backup of the given section.
    * @param backup the backup to create
    */
   public void createBackup(final BackupRequest backup) {
      if (logger.isDebugEnabled()) {
         logger.debug("Creating backup " + backup.getTarget());
      }
      final BackupTask backupTask = new BackupTask(backup);
      backupTask.execute();
      progressDialog.setVisible(true);
      // done
      try {
         // Any exception from doInBackground arrives here wrapped in an ExecutionException; its
         // cause is logged and shown. A backup stopped through the cancel flag returns normally,
         // but the stored message is then not shown.
         backupTask.get();
         // A cancelled task still returns normally from get(), so the flag is read here to skip
         // the stored message; anything copied before the cancel stays in the target.
         if (backupTask.cancelled) {
            return;
         }
         if (logger.isDebugEnabled()) {
            logger.info("Backup finished " + backup.getTarget());
         }
         MessageDialogs.showInformation(
               application,
               new MessageKey("Msg|BackupStored", backup.getTarget()));
      } catch (ExecutionException ex) {
         logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
         MessageDialogs.showException(application, ex.getCause());
      } catch (InterruptedException ex) {
         // should never happen
      }
   }

   /**
    * Determines whether the given section has data to backup.
    * @param item the item to check
    * @return true if the given item has data to backup
    */
   public boolean hasItem(final BackupOptions.Item item) {
      // Folder options count only when FileUtils.isNonEmptyDirectory accepts the folder, so an
      // empty folder means there is nothing to back up; the home page is a single file that only
      // has to exist.
      final FamilyTreeFolders folders = application.getFileHandler().getFolders();
      return switch (item) {
         case FAMILY_TREE_FILE -> {
            // The checks short-circuit in order, so a missing document or file is never
            // dereferenced; a document whose file exists but is not writable also counts as
            // nothing to copy.
            yield application.getDocument() != null
                  && application.getDocument().getFile() != null
                  && application.getDocument().getFile().exists()
                  && application.getDocument().isWritable();
         }
         case MATERIAL -> {
            yield hasMaterial();
         }
         case HOME_PAGE -> {
            yield folders.getHomePageFile().exists();
         }
         case USER_PAGES -> {
            yield FileUtils.isNonEmptyDirectory(folders.getMiscellaneousFolder());
         }
         case STYLE -> {
            yield FileUtils.isNonEmptyDirectory(folders.getStyleFolder());
         }
         case TEMPLATES -> {
            yield FileUtils.isNonEmptyDirectory(folders.getTemplatesFolder());
         }
         case THEMES -> {
            yield FileUtils.isNonEmptyDirectory(folders.getThemesFolder());
         }
         case INBOX -> {
            yield FileUtils.isNonEmptyDirectory(folders.getInboxFolder());
         }
         case UNUSED -> {
            yield FileUtils.isNonEmptyDirectory(folders.getUnusedFolder());
         }
      };
   }

   private boolean hasMaterial() {
      final FamilyTreeFolders folders = application.getFileHandler().getFolders();
      if (FileUtils.isNonEmptyDirectory(folders.getPicturesFolder())) {
         return true;
      }
      for (final File file : folders.getSourceFolders()) {
         if (FileUtils.isNonEmptyDirectory(file)) {
            return true;
         }
      }
      return false;
   }

   private final class BackupTask extends SwingWorker<Object, Object> {

      private final BackupRequest backup;
      private final BackupProgressListener listener;
      /**
       * Volatile because onCancel sets it from the dialog's side, while the worker loop and
       * createBackup read it.
       */
      private volatile boolean cancelled;

      BackupTask(final BackupRequest backup) {
         this.backup = backup;
         this.listener = new BackupProgressListener();
         // The dialog receives the listener as its task, and the listener fires its status and
         // progress to the dialog's update handler; done() removes both registrations.
         progressDialog.addTask(listener);
         listener.addProgressListener(progressDialog.applyUpdate());
      }

      @Override
      protected Object doInBackground() throws AppException, IOException {
         final FamilyTreeFolders folders = application.getFileHandler().getFolders();
         final FamilyTreeDocument document = application.getDocument();
         // Root for every item except the tree file: the parent of the family tree folder, so each
         // copied folder keeps its path below that parent inside the backup.
         final File targetFolder = folders.getFamilyTreeFolder().getParentFile();
         for (final BackupOptions.Item item : backup.getOptions().getEnabledValues()) {
            // Cancel is checked only between items, and between the extra source folders below, so
            // a copy that is already running finishes before the loop stops.
            if (cancelled) {
               break;
            }
            switch (item) {
               case FAMILY_TREE_FILE -> {
                  if (document.getFile() != null) {
                     // The tree file uses its own folder as root, unlike the other items, and it
                     // is skipped when the document has no file.
                     copyItem(document.getFile().getParentFile(), document.getFile());
                  }
               }
               case MATERIAL -> {
                  // copy the generic material folder
                  copyItem(targetFolder, folders.getPicturesFolder());
                  // copy the additional material folders
                  for (final File folder : folders.getSourceFolders()) {
                     if (cancelled) {
                        break;
                     }
                     copyItem(targetFolder, folder);
                  }
               }
               case HOME_PAGE -> copyItem(targetFolder, folders.getHomePageFile());
               case USER_PAGES -> copyItem(targetFolder, folders.getMiscellaneousFolder());
               case STYLE -> copyItem(targetFolder, folders.getStyleFolder());
               case TEMPLATES -> copyItem(targetFolder, folders.getTemplatesFolder());
               case THEMES -> copyItem(targetFolder, folders.getThemesFolder());
               case INBOX -> copyItem(targetFolder, folders.getInboxFolder());
               case UNUSED -> copyItem(targetFolder, folders.getUnusedFolder());
            }
         }
         // A cancelled backup is not added to the recent files, even if some items were already
         // copied.
         if (!cancelled) {
            application.getRecentFiles().addFile("BackupFile", backup.getTarget());
         }
         return null;
      }

      @Override
      protected void done() {
         progressDialog.setVisible(false);
         progressDialog.removeTask(listener);
         listener.removeProgressListener(progressDialog.applyUpdate());
      }

      /**
       * Existing files go to the target plus their sub-path from the root, and non-empty
       * directories go into the parent of that location; a missing path or an empty folder is
       * skipped without error.
       */
      private void copyItem(final File sourceRootFolder, final File path)
            throws AppException, IOException {
         if (path.isFile()) {
            FileUtils.copyFile(path, new File(backup.getTarget(),
                  FileUtils.subPathString(sourceRootFolder, path)));
         } else if (FileUtils.isNonEmptyDirectory(path)) {
            listener.onStatus(0, path);
            // Example: with target B and sub-path Tree/Pictures, new File(B,
            // "Tree/Pictures").getParentFile() gives B/Tree as the destination for copyDirectory.
            FileUtils.copyDirectory(path, new File(backup.getTarget(),
                  FileUtils.subPathString(sourceRootFolder, path)).getParentFile());
         }
      }

      private class BackupProgressListener extends ProgressNotifier
            implements CancelListener, ProgressListener {

         @Override
         public void onCancel() {
            cancelled = true;
         }

         @Override
         public void onStatus(final int taskId, final Object value) {
            // The value must be a File because it is cast without a check; copyItem passes the
            // directory, which is reported with task id 0, and only its name reaches the dialog.
            fireStatus(taskId, ((File)value).getName());
         }

         @Override
         public void onDetail(final int taskId, final Object value) {
            // ignore
         }

         @Override
         public void onProgress(final int taskId, final int percentage) {
            fireProgress(taskId, percentage);
         }

         @Override
         public void onDone() {
            // ignore
         }

      }
   }
}
