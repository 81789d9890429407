/*
 * Carries out file system changes (move, copy, directory create and delete, file delete, scan-page
 * creation) as Undoable action objects. Each public method builds an action and passes it to
 * updateState. updateState executes the action and, only on success, fires a "State" property
 * change with the action as the new value, so listeners receive an object that can later be
 * undone. Failures are logged and reported as false rather than thrown. Info messages are written
 * when logInfo is set or when the logger has debug enabled.
 */
package nl.oblano.atm.fileops;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ScanPageInfo;
import nl.oblano.common.ChangeSupport;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileManager {

  private static final Logger logger = LoggerFactory.getLogger(FileManager.class);

  private final MainWindow application;
  private final ChangeSupport changeHandler;
  private boolean logInfo;

  public FileManager(final MainWindow mainWindow) {
    changeHandler = new ChangeSupport(this);
    application = mainWindow;
  }

  /**
   * The parent directory is created first. If it still is not a directory afterwards, the move is
   * not attempted and false is returned. Files.move without options fails when dest already
   * exists.
   */
  public boolean moveFile(final File source, final File dest) {
    createDirectories(dest.getParentFile());
    if (dest.getParentFile().isDirectory()) {
      return updateState(null, new MoveFile(source, dest));
    } else {
      return false;
    }
  }

  /**
   * Same parent preparation as moveFile. The copy fails when dest already exists, because no
   * replace option is passed.
   */
  public boolean copyFile(final File source, final File dest) {
    createDirectories(dest.getParentFile());
    if (dest.getParentFile().isDirectory()) {
      return updateState(null, new CopyFile(source, dest));
    } else {
      return false;
    }
  }

  /**
   * Recurses up to the first existing ancestor and then creates the levels top-down, each as its
   * own action with its own State event. For example, with /a existing and /a/b/c requested, /a/b
   * is created and then /a/b/c, which fires two events. Failures are not returned here, which is
   * why callers re-check isDirectory.
   */
  public void createDirectories(final File dir) {

    if (dir.isDirectory()) {
      return;
    }

    if (dir.getParentFile() != null) {
      createDirectories(dir.getParentFile());
    }

    updateState(null, new CreateDirectory(dir));

  }

  /**
   * Files.delete removes only an empty directory, so a non-empty one gives false and stays in
   * place.
   */
  public boolean removeDirectory(final File dir) {
    return updateState(null, new DeleteDirectory(dir));
  }

  public boolean removeFile(final File file) {
    return updateState(null, new DeleteFile(file));
  }

  /**
   * Creates the parent directories but does not check them afterwards, so a missing parent shows
   * up as a failure of the scan-page creator.
   */
  public boolean createScanPage(final File file, final ScanPageInfo scanPage) {
    createDirectories(file.getParentFile());
    return updateState(null, new CreateScanPage(file, scanPage));
  }

  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    changeHandler.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    changeHandler.removePropertyChangeListener(listener);
  }

  /**
   * Executes newActions when given and otherwise undoes oldActions. The two values are passed
   * unchanged as the event's old and new values.
   */
  private boolean updateState(final Undoable oldActions, final Undoable newActions) {

    boolean ok;

    if (newActions != null) {
      ok = newActions.execute();
    } else {
      ok = oldActions.undo();
    }

    if (ok) {
      changeHandler.firePropertyChange("State", oldActions, newActions);
    }

    return ok;

  }

  /**
   * Both methods return true on success and false on a failure that has already been logged, and
   * never throw.
   */
  private static interface Undoable {

    public boolean execute();

    public boolean undo();

  }

  /**
   * Shared helpers for the directory actions. Each helper turns any exception into a logged error
   * and a false result.
   */
  private abstract class FileSystemAction {

    /**
     * Files.createDirectory creates a single level and fails if the directory already exists or
     * its parent is missing.
     */
    public boolean createDirectory(final File dir) {
      try {
        Files.createDirectory(dir.toPath());
        if (FileManager.this.logInfo || logger.isDebugEnabled()) {
          FileManager.logger.info(Messages.translate("Info|DirectoryCreated", dir));
        }
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToCreateDirectory", dir), e);
        return false;
      }
    }

    public boolean deleteFile(final File file) {
      try {
        Files.delete(file.toPath());
        if (FileManager.this.logInfo || logger.isDebugEnabled()) {
          FileManager.logger.info(Messages.translate("Info|Removed", file));
        }
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToRemove", file), e);
        return false;
      }
    }

  }

  /**
   * Undo deletes the directory again, which only succeeds while it is still empty.
   */
  private class CreateDirectory extends FileSystemAction implements Undoable {

    private final File directory;

    CreateDirectory(final File directory) {
      this.directory = directory;
    }

    @Override
    public boolean execute() {
      return createDirectory(directory);
    }

    @Override
    public boolean undo() {
      return deleteFile(directory);
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + " - " + directory;
    }

  }

  /**
   * Undo recreates the directory empty, because deleting succeeded only for an empty directory.
   */
  private class DeleteDirectory extends FileSystemAction implements Undoable {

    private final File directory;

    DeleteDirectory(final File directory) {
      this.directory = directory;
    }

    @Override
    public boolean execute() {
      return deleteFile(directory);
    }

    @Override
    public boolean undo() {
      return createDirectory(directory);
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + " - " + directory;
    }

  }

  /**
   * Holds the deleted file's bytes in memory for the life of the action, so that undo can rewrite
   * them.
   */
  private class DeleteFile implements Undoable {

    private final File file;
    private byte[] content;

    DeleteFile(final File file) {
      this.file = file;
    }

    @Override
    public boolean execute() {
      try {
        // The content is read before deleting. If reading fails, nothing has been deleted yet and
        // false is returned.
        content = Files.readAllBytes(file.toPath());
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToLoad", file), e);
        return false;
      }
      try {
        Files.delete(file.toPath());
        if (FileManager.this.logInfo || logger.isDebugEnabled()) {
          FileManager.logger.info(Messages.translate("Info|Removed", file));
        }
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToRemove", file), e);
        return false;
      }
    }

    @Override
    public boolean undo() {
      try {
        // Files.write without options creates the file or overwrites it with the saved bytes.
        Files.write(file.toPath(), content);
        if (FileManager.this.logInfo || logger.isDebugEnabled()) {
          FileManager.logger.info(Messages.translate("Info|FileCreated", file));
        }
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToCreateFile", file), e);
        return false;
      }
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + " - " + file;
    }

  }

  /**
   * Undo runs the same move with source and target swapped.
   */
  private class MoveFile implements Undoable {

    private final File source;
    private final File target;

    MoveFile(final File source, final File target) {
      this.source = source;
      this.target = target;
    }

    @Override
    public boolean execute() {
      return move(source, target);
    }

    @Override
    public boolean undo() {
      return move(target, source);
    }

    private boolean move(final File source, final File target) {
      // Equal files with different paths (e.g. a case-only rename) go through a temporary file
      if (source.equals(target) && !source.getPath().equals(target.getPath())) {
        final File temp = nextFreeFile(source);
        try {
          Files.move(source.toPath(), temp.toPath());
          Files.move(temp.toPath(), target.toPath());
          if (FileManager.this.logInfo || logger.isDebugEnabled()) {
            FileManager.logger.info(Messages.translate("Info|MovedFromTo", source, target));
          }
          return true;
        } catch (final Exception e) {
          logger.error(Messages.translate("Msg|FailedToMoveAToB", source, target), e);
          return false;
        }
      } else {
        try {
          Files.move(source.toPath(), target.toPath());
          if (FileManager.this.logInfo || logger.isDebugEnabled()) {
            FileManager.logger.info(Messages.translate("Info|MovedFromTo", source, target));
          }
          return true;
        } catch (final Exception e) {
          logger.error(Messages.translate("Msg|FailedToMoveAToB", source, target), e);
          return false;
        }
      }
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + " - " + source + " -> " + target;
    }

    /**
     * Appends "-#" and a counter to the source path and returns the first path that does not
     * exist. For example, for "Photo.JPG" it tries "Photo.JPG-#0", then "Photo.JPG-#1", and so on.
     */
    private File nextFreeFile(final File source) {
      int i = 0;
      final String prefix = source.getPath() + "-#";
      File target = new File(prefix + i++);
      while (target.exists()) {
        target = new File(prefix + i++);
      }
      return target;
    }

  }

  /**
   * Undo deletes only the copy at target and leaves source untouched.
   */
  private class CopyFile implements Undoable {

    private final File source;
    private final File target;

    CopyFile(final File source, final File target) {
      this.source = source;
      this.target = target;
    }

    @Override
    public boolean execute() {
      return copy(source, target);
    }

    @Override
    public boolean undo() {
      try {
        Files.delete(target.toPath());
        if (FileManager.this.logInfo || logger.isDebugEnabled()) {
          FileManager.logger.info(Messages.translate("Info|Removed", target));
        }
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToRemove", target), e);
        return false;
      }
    }

    private boolean copy(final File source, final File target) {
      try {
        Files.copy(source.toPath(), target.toPath());
        if (FileManager.this.logInfo || logger.isDebugEnabled()) {
          FileManager.logger.info(Messages.translate("Info|CopiedFromTo", source, target));
        }
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToCopyAToB", source, target), e);
        return false;
      }
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + " - " + source + " -> " + target;
    }

  }

  /**
   * Creation is delegated to the controller's scan-page creator, and undo removes the created
   * file.
   */
  private class CreateScanPage implements Undoable {

    private final File file;
    private final ScanPageInfo scanPage;

    CreateScanPage(final File file, final ScanPageInfo scanPage) {
      this.file = file;
      this.scanPage = scanPage;
    }

    @Override
    public boolean execute() {
      try {
        application.getFamilyTreeController().getScanPageCreator().create(file, scanPage);
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToCreateFile", file), e);
        return false;
      }
    }

    @Override
    public boolean undo() {
      try {
        Files.delete(file.toPath());
        if (FileManager.this.logInfo || logger.isDebugEnabled()) {
          FileManager.logger.info(Messages.translate("Info|Removed", file));
        }
        return true;
      } catch (final Exception e) {
        logger.error(Messages.translate("Msg|FailedToRemove", file), e);
        return false;
      }
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + " - " + file;
    }

  }

}
