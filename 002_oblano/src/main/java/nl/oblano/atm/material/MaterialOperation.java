/*
 * Copies or moves a batch of material files to new locations, then returns a Source that describes
 * the result. The caller supplies FileRename pairs and optionally a Material. execute checks the
 * sources before it changes anything. It then takes the standard path, or, for moves on a file
 * system that ignores case, a path that handles renames differing only in letter case. After a
 * successful move, parent folders left empty inside the managed folders are removed. The Source is
 * built from the Material when one is set, otherwise from the first target file.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.util.InvalidInputException;
import nl.oblano.util.Platform;
import nl.oblano.messages.MessageKey;
import nl.oblano.io.FileUtils;

/**
 * This class performs operations on material files.
 *
 */
public final class MaterialOperation extends BaseTool {

    private final MaterialOperation.OperationType type;
    private final List<FileRename> files;
    /**
     * Optional. When it is null, createSource derives the source material from the first target
     * file alone.
     */
    private Material sourceData;

    private final FamilyTreeFolders repository;
    private final MaterialConverter sourceBuilder;

    public MaterialOperation(final MainWindow application, final MaterialOperation.OperationType type,
            final List<FileRename> files) {
        this.type =  type;
        this.files = files;
        this.repository = application.getFileHandler().getFolders();
        this.sourceBuilder = application.getFileHandler().getMaterialConverter();
    }

    public void setSourceData(final Material sourceData) {
        this.sourceData = sourceData;
    }

    @Override
    public String toString() {
        return "Operation " + type + ", files " + files;
    }

    /**
     * Executes the operation.
     *
     * @param fileManager       The file manager with which the files are modified
     * @return A Source (data) instance
     * @throws nl.oblano.util.InvalidInputException        If files cannot be moved
     */
    public Source execute(final MaterialFileManager fileManager) throws InvalidInputException {

        if (logger.isDebugEnabled()) {
            logger.debug("MaterialOperation - execute");
        }

        final boolean success;
        // Only moves on a file system that ignores case take the case-aware path; copies, and
        // moves on file systems that tell case apart, always use the standard path.
        if (Platform.isCaseSensitiveFileSystem() || type != OperationType.MOVE) {
            success = executeStandard(fileManager);
        } else {
            success = executeWithCaseChanges(fileManager);
        }
        // False means a file manager call failed part way; problems found during validation are
        // thrown as InvalidInputException instead.
        if (success) {
            return createSource();
        }
        return null;
    }

    /**
     * Creates a source material from the data provided.
     *
     * @return  The source create with this operation
     */
    private Source createSource() {
        final SourceMaterial sourceMaterial;
        if (sourceData != null) {
            // The Material, which the factory fills with the target files, is turned into
            // genealogy source material.
            sourceMaterial = sourceBuilder.toGenealogy(sourceData);
        } else {
            sourceMaterial = new SourceMaterial(repository.toMediaPath((getTargetFile())));
        }
        return new Source(sourceMaterial);
    }

    /**
     * @return Returns the file that this operation acts on.
     */
    private File getTargetFile() {
        // Only the first entry is used; an empty list gives null.
        if (!files.isEmpty()) {
            return files.get(0).getTarget();
        }
        return null;
    }

    /**
     * Executes the instructions.
     *
     * @param fileManager   The file manager used for modifying the files
     * @throws nl.oblano.util.InvalidInputException        If files cannot be moved
     */
    private boolean executeStandard(final MaterialFileManager fileManager) throws InvalidInputException {

        if (logger.isDebugEnabled()) {
            logger.debug("MaterialOperation - execute standard");
        }

        // verify if all files can be copied
        for (final FileRename file : files) {
            // All entries are validated before any file is touched, so a missing source or an
            // occupied target anywhere in the list aborts with nothing moved or copied.
            if (!file.getSource().exists()) {
                throw new InvalidInputException(new MessageKey("Msg|FileNotFound", file.getSource()));
            } else {
                // Entries for which isRename is false are not checked for an existing target, and
                // the loop below skips them.
                if (file.isRename() && file.getTarget().exists()) {
                    throw new InvalidInputException(new MessageKey("Msg|FileAlreadyExists", file.getTarget()));
                }
            }
        }

        boolean result;
        for (final FileRename file : files) {
            if (!file.isRename()) {
                continue;
            }
            if (type == OperationType.MOVE) {
                result = fileManager.moveFile(file.getSource(), file.getTarget());
            } else {
                result = fileManager.copyFile(file.getSource(), file.getTarget());
            }
            // Stops at the first failing file. Files already moved or copied are left where they
            // are.
            if (!result) {
                return false;
            }
        }

        // A copy leaves its sources in place, so only a move can leave folders empty.
        if (type == OperationType.MOVE) {
            // delete empty folders
            removeEmptyFolders(fileManager);
        }

        return true;
    }

    /**
     * Executes the instructions on computers with a case insensitive file system (i.e. Windows and
     * macOS).
     *
     * @param fileManager   The file manager
     * @throws nl.oblano.util.InvalidInputException        If files cannot be moved
     */
    private boolean executeWithCaseChanges(final MaterialFileManager fileManager) throws InvalidInputException {

        if (logger.isDebugEnabled()) {
            logger.debug("MaterialOperation - execute for Windows/Mac");
            logger.debug(toString());
        }
        
        // Change types are keyed by target file and used below to decide how the batch as a whole
        // is carried out.
        final Map<File, List<ChangeType>> changeTypes = new HashMap<>();

        // verify if files exist and collect change types
        for (final FileRename file : files) {
            if (!file.getSource().exists()) {
                throw new InvalidInputException(new MessageKey("Msg|FileNotFound", file.getSource()));
            } else {
                if (file.isRename()) {
                    final List<ChangeType> typeList = detectChangeTypes(file.getSource(), file.getTarget());
                    changeTypes.put(file.getTarget(), typeList);
                    // On a file system that ignores case, a target differing from its source only
                    // in case reports that it exists, because it is the same file. Only a text
                    // change therefore makes an existing target a conflict. For example, a.jpg to
                    // A.jpg passes, but a.jpg to b.jpg with b.jpg present throws.
                    if (file.getTarget().exists()) {
                        if (typeList.contains(ChangeType.FOLDER_TEXT) || typeList.contains(ChangeType.FILE_TEXT)) {
                            throw new InvalidInputException(new MessageKey("Msg|FileAlreadyExists", file.getTarget()));
                        }
                    }
                }
            }
        }

        // examine the changes
        ChangeType folderChange = null;
        ChangeType fileNameChange = null;
        boolean onlyCaseChanges = false;
        // Merges all entries into one folder change and one file name change. A text change always
        // wins over a case change, and a case change is kept only while no text change has been
        // seen.
        for (final File targetFile : changeTypes.keySet()) {
            if (logger.isDebugEnabled()) {
                logger.debug(targetFile + " -> types -> " + changeTypes.get(targetFile));
            }
            final List<ChangeType> typeList = changeTypes.get(targetFile);
            if (typeList == null) {
                onlyCaseChanges = true;
                continue;
            }
            for (final ChangeType type : typeList) {
                switch (type) {
                    case FOLDER_CASE:
                        if (folderChange == null) {
                            folderChange = type;
                        }
                        break;
                    case FOLDER_TEXT:
                        folderChange = type;
                        break;
                    case FILE_CASE:
                        if (fileNameChange == null) {
                            fileNameChange = type;
                        }
                        break;
                    case FILE_TEXT:
                        fileNameChange = type;
                        break;
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("folderChangeType: " + folderChange + ", fileChangeType: " + fileNameChange
                    + ", action: " + onlyCaseChanges);
        }
        // When the strongest folder change is case only, the folder names are recased once,
        // following the first target's path. If no file name changes as well, the method is done,
        // because recasing a folder already carries the files inside it.
        if (folderChange == ChangeType.FOLDER_CASE) {
            final boolean success = adjustFolderCase(getTargetFile(), fileManager);
            if (!success) {
                return false;
            }
            if (onlyCaseChanges || fileNameChange != null) {
                // also move the files
            }   else {
                return true;
            }
        }

        // in all other cases, we need to move the files
        for (final FileRename file : files) {
            if (!file.isRename()) {
                continue;
            }
            final boolean success = fileManager.moveFile(file.getSource(), file.getTarget());
            if (!success) {
                return false;
            }
        }

        // delete empty folders
        removeEmptyFolders(fileManager);

        return true;
    }

    /**
     * Splits both relative paths at their last slash and compares folders and names separately.
     * For example, src/a.jpg to SRC/a.jpg gives FOLDER_CASE, and src/a.jpg to img/A.jpg gives
     * FOLDER_TEXT and FILE_CASE. Identical paths give an empty list.
     */
    private List<ChangeType> detectChangeTypes(final File sourceFile, final File targetFile) {
        final String source = repository.toRelativePath(sourceFile);
        final String target = repository.toRelativePath(targetFile);
        final int sourcePos = source.lastIndexOf("/");
        final String sourceFolder;
        final String sourceName;
        if (sourcePos != -1) {
            sourceFolder = source.substring(0, sourcePos);
            sourceName = source.substring(sourcePos + 1);
        } else {
            sourceFolder = "";
            sourceName = source;
        }
        final int targetPos = target.lastIndexOf("/");
        final String targetFolder;
        final String targetName;
        if (targetPos != -1) {
            targetFolder = target.substring(0, targetPos);
            targetName = target.substring(targetPos + 1);
        } else {
            targetFolder = "";
            targetName = target;
        }
        final List<ChangeType> typeList = new ArrayList<>();
        // folder
        if (!sourceFolder.equals(targetFolder)) {
            if (sourceFolder.equalsIgnoreCase(targetFolder)) {
                typeList.add(ChangeType.FOLDER_CASE);
            } else {
                typeList.add(ChangeType.FOLDER_TEXT);
            }
        }
        // file name
        if (!sourceName.equals(targetName)) {
            if (sourceName.equalsIgnoreCase(targetName)) {
                typeList.add(ChangeType.FILE_CASE);
            } else {
                typeList.add(ChangeType.FILE_TEXT);
            }
        }
        return typeList;
    }

    private boolean adjustFolderCase(final File file, final MaterialFileManager fileManager) {

        if (logger.isDebugEnabled()) {
            logger.debug("Adjust path parts: " + file);
        }

        File sourceFile = file.getParentFile();
        File targetFile = sourceFile;
        try {
            // The canonical form gives the casing actually on disk, while targetFile keeps the
            // requested casing. Both are walked upward in step until the output folder or the root
            // is reached.
            sourceFile = sourceFile.getCanonicalFile();
            while (sourceFile != null && !sourceFile.equals(repository.getOutputFolder())) {
                // At each level where the names differ, the on-disk folder is renamed to the
                // requested name.
                if (!sourceFile.getName().equals(targetFile.getName())) {
                    fileManager.moveFile(sourceFile, targetFile);
                }
                sourceFile = sourceFile.getParentFile();
                targetFile = targetFile.getParentFile();
            }
            // Success means that the requested parent path now equals its canonical path, so the
            // disk shows the requested case. Any exception while renaming or resolving counts as
            // failure.
            return file.getParentFile().getPath().equals(file.getParentFile().getCanonicalFile().getPath());
        } catch (final Exception e) {
            return false;
        }

    }

    /**
     * Only the immediate parent folder of each source file is considered; emptied folders higher
     * up stay.
     */
    private void removeEmptyFolders(final MaterialFileManager fileManager) {
        for (final FileRename file : files) {
            final File folder = file.getSource().getParentFile();
            if (folder != null && folder.exists()) {
                // only remove folders within one of the managed folders
                if (isManagedFolder(folder)) {
                    fileManager.removeDirectory(folder);
                }
            }
        }
    }

    private boolean isManagedFolder(final File file) {
        // A folder that still has children is never reported as managed, so it is never removed.
        if (!FileUtils.listChildren(file).isEmpty()) {
            // only if the folder is empty
            return false;
        }
        final String path = file.getPath();
        for (final File materialFolder : repository.getSourceFolders()) {
            // The appended separator means a source folder itself is not matched, and neither is a
            // sibling whose name merely starts with the same text. For example, with Sources
            // configured, Sources2/x does not match.
            if (path.startsWith(materialFolder.getPath() + File.separator)) {
                return true;
            }
        }
        if (path.startsWith(repository.getPicturesFolder() + File.separator)) {
            return true;
        }
        // These two prefixes have no trailing separator, so any path under the output folder whose
        // first name starts with Pictures or Sources- matches.
        if (path.startsWith(repository.getOutputFolder() + File.separator + "Pictures")) {
            return true;
        }
        if (path.startsWith(repository.getOutputFolder() + File.separator + "Sources-")) {
            return true;
        }
        return false;
    }

    public enum OperationType {
        COPY,
        MOVE
    }

    /**
     * A case change differs only in letter case, while a text change differs in the characters
     * themselves.
     */
    private enum ChangeType {
        FOLDER_CASE,
        FOLDER_TEXT,
        FILE_CASE,
        FILE_TEXT
    }

}
