package nl.oblano.atm.io;

import java.io.File;
import java.util.EventObject;

import nl.oblano.event.EventListener;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.io.FileLockHandler;
import nl.oblano.io.FileMonitor;

/**
 * Class to lock family tree files while they are loaded in the application.
 *
 * This class can monitor a family tree file and fires a file lock event when changes occur.
 */
public final class FamilyTreeFileLock extends FileLockHandler implements EventListener {

   private final FamilyTreeDocument document;
   private final File file;
   private FileMonitor lockWatcher;

   /**
    * Constructor.
    * @param document the family tree document
    * @param file the family tree file to lock
    */
   public FamilyTreeFileLock(final FamilyTreeDocument document, final File file) {
      // The lock file is the data file path with ".#lock#" appended, for example tree.atm gives
      // tree.atm.#lock#.
      super(file.getPath(), new File(file.getPath() + ".#lock#"));
      this.document = document;
      this.file = file;
   }

   public File getFile() {
      return file;
   }

   /**
    * Starts watching the file.
    */
   public void startWatching() {
      // Does nothing while a monitor is already running, so repeated calls never register twice.
      if (lockWatcher == null) {
         lockWatcher = new FileMonitor(false);
         lockWatcher.setInterval(5_000);
         lockWatcher.addListener(this);
         // Both the data file and its lock file are registered, so one monitor reports changes to
         // either.
         lockWatcher.register(getFile());
         lockWatcher.register(getLockFile());
         lockWatcher.start();
      }
   }

   /**
    * Stops watching the file.
    */
   public void stopWatching() {
      // Does nothing when not watching. After this call, startWatching builds a fresh monitor.
      if (lockWatcher != null) {
         lockWatcher.removeListener(this);
         lockWatcher.cancel();
         lockWatcher.clear();
         lockWatcher = null;
      }
   }

   @Override
   public void handleEvent(final EventObject event) {
      if (event instanceof FileMonitor.FileChangedEvent) {
         final FileMonitor.FileChangedEvent fce = (FileMonitor.FileChangedEvent)event;
         // "changed" means the data file was modified; "unlocked" means the lock file was deleted.
         // An event is fired for every change event, even when both flags are false.
         boolean changed = fce.getChanged().contains(getFile());
         boolean unlocked = fce.getDeleted().contains(getLockFile());
         document.post(new FileLockEvent(document, getFile(), changed, unlocked));
      }
   }

   /**
    * Fired with the document as source, so document listeners learn about outside changes to the
    * file or its lock.
    */
   public static class FileLockEvent extends EventObject {

      private final File file;
      private final boolean changed;
      private final boolean unlocked;

      /**
       * Constructor.
       * @param source the source
       * @param file the file
       * @param changed whether the file has been changed
       * @param unlocked whether the file has been unlocked
       */
      public FileLockEvent(final Object source, final File file, final boolean changed, final boolean unlocked) {
         super(source);
         this.file = file;
         this.changed = changed;
         this.unlocked = unlocked;
      }

      public File getFile() {
         return file;
      }

      public boolean isChanged() {
         return changed;
      }

      public boolean isUnlocked() {
         return unlocked;
      }

      @Override
      public String toString() {
         return "File: " + file + ", changed " + changed + ", unlocked " + unlocked;
      }

   }
}
