/*
 * Wraps each file-system change in a small action object that can perform and undo itself. Each
 * action is run through updateState, and every success is reported as a "State" property change
 * carrying the action. Public methods only build actions and pass them on. moveFile and copyFile
 * first create any missing parent folders through createDirectories, which produces one action per
 * folder level. Failures are logged and returned as false rather than thrown.
 */
package nl.oblano.atm.material;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;

import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Messages;
import nl.oblano.util.VetoablePropertyChangeSupport;

/**
 * Performs actions on material files, like moving, copying and removing files
 * and creating and removing directories. Every action can be undone and each
 * successful action is reported to the registered property change listeners.
 */

public final class MaterialFileManager extends BaseTool {

    private final MainWindow application;

    /**
     * Receives a "State" event for each successful perform or undo. The old value is the undone
     * action and the new value is the performed one; the other value is null.
     */
    private final VetoablePropertyChangeSupport changeHandler = new VetoablePropertyChangeSupport(this);

    /**
     * When true, successful actions are logged at info level even when debug logging is off;
     * otherwise they are logged only in debug mode.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean logInfo;

    public MaterialFileManager(final MainWindow application) {

        this.application = application;

    }

    /**
     * Creates missing parent folders first and moves only if the parent really is a folder, so a
     * failed folder creation returns false without touching the source. Files.move is called
     * without options, so an existing target makes the move fail instead of being overwritten.
     */
    public boolean moveFile(final File fileToMove, final File newFile) {

        createDirectories(newFile.getParentFile());

        if (newFile.getParentFile().isDirectory()) {
            return updateState(null, new MoveFileAction(fileToMove, newFile));
        } else {
            return false;
        }

    }

    /**
     * Uses the same folder handling as moveFile; the copy also fails rather than overwrite a
     * target that already exists.
     */
    public boolean copyFile(final File fileToCopy, final File newFile) {

        createDirectories(newFile.getParentFile());

        if (newFile.getParentFile().isDirectory()) {
            return updateState(null, new CopyFileAction(fileToCopy, newFile));
        } else {
            return false;
        }

    }

    /**
     * Recurses up to the first existing ancestor, then creates the missing folders top-down, with
     * one CreateDirectoryAction and one event per level. Example: if /a exists, /a/b/c creates
     * /a/b and then /a/b/c. Results are ignored here; callers check isDirectory() afterwards.
     */
    public void createDirectories(final File file) {

        if (file.isDirectory()) {
            return;
        }

        if (file.getParentFile() != null) {
            createDirectories(file.getParentFile());
        }

        updateState(null, new CreateDirectoryAction(file));

    }

    /**
     * Fails, with a logged error, when the folder is not empty, since Files.delete does not remove
     * contents.
     */
    public boolean removeDirectory(final File directory) {

        return updateState(null, new RemoveDirectoryAction(directory));

    }

    /**
     * The removed bytes are kept in the action, so an undo can write the file back.
     */
    public boolean removeFile(File file) {

        return updateState(null, new RemoveFileAction(file));

    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {

        changeHandler.addPropertyChangeListener(listener);

    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {

        changeHandler.removePropertyChangeListener(listener);

    }

    // Performs the action when it is given, otherwise undoes the undoAction.
    // When this succeeds a "State" property change event is fired.
    private boolean updateState(final FileAction undoAction, final FileAction action) {

        boolean result;

        // Callers in this class always pass a null undoAction together with an action, so they
        // always take the perform path.
        if (action != null) {
            result = action.perform();
        } else {
            result = undoAction.undo();
        }

        if (result) {
            // Passing old=undoAction and new=action lets a listener tell a perform (old null) from
            // an undo (new null).
            changeHandler.firePropertyChange("State", undoAction, action);
        }



        return result;

    }

    // #########################################################################
    // ########## Inner classes ################################################
    // #########################################################################

    private interface FileAction {

        boolean perform();

        boolean undo();

    }

    /**
     * Shared create and delete helpers, so creating a folder and removing a folder can each serve
     * as the other's undo.
     */
    private abstract class DirectoryAction {

        public boolean createDirectory(final File directory) {

            try {
                // Creates one level only and fails if the parent is missing or the folder already
                // exists, which is why createDirectories walks up first.
                Files.createDirectory(directory.toPath());
                if (logInfo || logger.isDebugEnabled()) {
                    logger.info(Messages.getText("Info|DirectoryCreated", directory));
                }
                return true;
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToCreateDirectory",
                                              directory), e);
                return false;
            }

        }

        public boolean delete(final File directory) {

            try {
                Files.delete(directory.toPath());
                if (logInfo || logger.isDebugEnabled()) {
                    logger.info(Messages.getText("Info|Removed", directory));
                }
                return true;
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToRemove", directory), e);
                return false;
            }

        }

    }

    // ########## File actions #################################################

    private class CreateDirectoryAction extends DirectoryAction implements FileAction {

        private final File file;

        CreateDirectoryAction(File file) {

            this.file = file;

        }

        @Override
        public boolean perform() {

            return createDirectory(file);

        }

        @Override
        public boolean undo() {

            return delete(file);

        }

        @Override
        public String toString() {

            return getClass().getSimpleName() + " - " + file;

        }

    }

    private class RemoveDirectoryAction extends DirectoryAction implements FileAction {

        private final File file;

        RemoveDirectoryAction(File file) {

            this.file = file;

        }

        @Override
        public boolean perform() {

            return delete(file);

        }

        @Override
        public boolean undo() {

            return createDirectory(file);

        }

        @Override
        public String toString() {

            return getClass().getSimpleName() + " - " + file;

        }

    }

    private class MoveFileAction implements FileAction {

        private final File source;
        private final File target;

        MoveFileAction(final File source, final File target) {

            this.source = source;
            this.target = target;

        }

        @Override
        public boolean perform() {

            return move(source, target);

        }

        @Override
        public boolean undo() {

            return move(target, source);

        }

        /**
         * Both directions go through here, so undo is the same move done in reverse.
         */
        private boolean move(final File source, final File target) {

            // This case is typical for case-insensitive file systems
            if (source.equals(target) && !source.getPath().equals(target.getPath())) {
                // File.equals follows the platform's case rules, so on a case-insensitive system a
                // rename such as photo.JPG to photo.jpg counts as the same file. It is therefore
                // done in two steps through an unused backup name.
                File backup = uniqueBackupFile(source);
                try {
                    Files.move(source.toPath(), backup.toPath());
                    Files.move(backup.toPath(), target.toPath());
                    if (logInfo || logger.isDebugEnabled()) {
                        logger.info(Messages.getText("Info|MovedFromTo", source, target));
                    }
                    return true;
                } catch (Exception e) {
                    logger.error(Messages.getText("Msg|FailedToMoveAToB", source, target), e);
                    return false;
                }
            }

            try {
                Files.move(source.toPath(), target.toPath());
                if (logInfo || logger.isDebugEnabled()) {
                    logger.info(Messages.getText("Info|MovedFromTo", source, target));
                }
                return true;
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToMoveAToB", source, target), e);
                return false;
            }

        }

        @Override
        public String toString() {

            return getClass().getSimpleName() + " - " + source + " -> " + target;

        }

        /**
         * Appends -# and a counter to the path, starting at 0, and returns the first name that
         * does not exist. photo.jpg gives photo.jpg-#0, or photo.jpg-#1 if that name exists.
         */
        private File uniqueBackupFile(final File file) {

            int number = 0;
            String backupPath = String.format("%s-#", file.getPath());
            File backup = new File(backupPath + number++);
            while (backup.exists()) {
                backup = new File(backupPath + number++);
            }
            return backup;

        }

    }

    private class CopyFileAction implements FileAction {

        private final File source;
        private final File target;

        CopyFileAction(final File source, final File target) {

            this.source = source;
            this.target = target;

        }

        @Override
        public boolean perform() {

            return copy(source, target);

        }

        @Override
        public boolean undo() {

            // Undoing a copy deletes only the target; the source was never changed.
            try {
                Files.delete(target.toPath());
                if (logInfo || logger.isDebugEnabled()) {
                    logger.info(Messages.getText("Info|Removed", target));
                }
                return true;
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToRemove", target), e);
                return false;
            }

        }

        private boolean copy(final File source, final File target) {

            try {
                Files.copy(source.toPath(), target.toPath());
                if (logInfo || logger.isDebugEnabled()) {
                    logger.info(Messages.getText("Info|CopiedFromTo", source, target));
                }
                return true;
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToCopyAToB", source, target), e);
                return false;
            }

        }

        @Override
        public String toString() {

            return getClass().getSimpleName() + " - " + source + " -> " + target;

        }

    }

    private class RemoveFileAction implements FileAction {

        private final File file;
        /**
         * Filled by perform() before the delete and needed by undo(); the whole file stays in
         * memory for as long as the action is referenced.
         */
        private byte[] content;

        RemoveFileAction(File file) {
            this.file = file;
        }

        @Override
        public boolean perform() {

            try {
                // Reading first means a file that cannot be read is never deleted, since it could
                // not be restored.
                content = Files.readAllBytes(file.toPath());
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToLoad", file), e);
                return false;
            }

            try {
                Files.delete(file.toPath());
                if (logInfo || logger.isDebugEnabled()) {
                    logger.info(Messages.getText("Info|Removed", file));
                }
                return true;
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToRemove", file), e);
                return false;
            }

        }

        @Override
        public boolean undo() {

            try {
                // Writes the saved bytes back to the original path, recreating the file.
                Files.write(file.toPath(), content);
                if (logInfo || logger.isDebugEnabled()) {
                    logger.info(Messages.getText("Info|FileCreated", file));
                }
                return true;
            } catch (Exception e) {
                logger.error(Messages.getText("Msg|FailedToCreateFile", file), e);
                return false;
            }

        }

        @Override
        public String toString() {

            return getClass().getSimpleName() + " - " + file;

        }

    }

}
