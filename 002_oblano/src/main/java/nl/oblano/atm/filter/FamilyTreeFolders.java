package nl.oblano.atm.filter;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.event.EventListener;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.material.MaterialState;
import nl.oblano.atm.reporting.OutputFile;
import nl.oblano.atm.reporting.PageTemplate;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Messages;
import nl.oblano.util.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides base folders for different purposes concerning the current family tree.
 */

public final class FamilyTreeFolders implements EventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(FamilyTreeFolders.class);

    private final MainWindow mainWindow;
    private final List<File> sourceFolders;
    /**
     * This cache is only emptied when the family tree folder changes.
     */
    private final List<File> cachedFiles;
    private File familyTreeFolder;
    private File outputFolder;
    private File templatesFolder;
    private File themesFolder;
    private File inboxFolder;
    private File unusedFolder;

    /**
     * Registers for application and property change events so the folders follow the current
     * family tree. It also empties the temporary folder left from earlier runs, keeping the
     * "Preview" and "Gedcom" subfolders. Any failure during cleanup is ignored.
     */
    public FamilyTreeFolders(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.sourceFolders = new ArrayList<>();
        this.cachedFiles = new ArrayList<>();
        // Listen to events for changes in the family tree settings
        List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(ApplicationEvent.class);
        events.add(PropertyChangeEvent.class);
        this.mainWindow.getEventBus().registerForTypes(this, events);
        // Clean up temporary folder
        File tempFolder = getTemporaryFolder();
        try {
            if (tempFolder.isDirectory()) {
                for (File file : FileUtils.listChildren(tempFolder)) {
                    if (file.isFile()) {
                        // The result of delete is ignored; a file that cannot be removed stays
                        // behind.
                        file.delete();
                    } else if (file.isDirectory()) {
                        if (!file.getName().equals("Preview") && !file.getName().equals("Gedcom")) {
                            FileUtils.deleteDirectory(file);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void handleEvent(final EventObject eo) {
        // Only the "FamilyTreeSettings" property triggers a refresh, while every ApplicationEvent
        // does.
        if (eo instanceof PropertyChangeEvent) {
            PropertyChangeEvent pcEvent = (PropertyChangeEvent)eo;
            if (pcEvent.getPropertyName().equals("FamilyTreeSettings")) {
                refreshFamilyTreeFolder();
            }
        } else if (eo instanceof ApplicationEvent) {
            refreshFamilyTreeFolder();
        }
    }

    public File getTemporaryFolder() {
        // One temporary folder per application name, under the system temp directory.
        return new File(FileUtils.getTempDirectory(), mainWindow.getProgramInfo().getDisplayName());
    }

    public File getFamilyTreeFolder() {
        return familyTreeFolder;
    }

    /**
     * @param folder The root folder representing the family tree
     */
    public void setFamilyTreeFolder(final File folder) {
        // Setting the same folder again is a no-op; File.equals compares path text, so a
        // differently written path to the same place counts as a change. Null always clears every
        // derived folder.
        if (folder == null || !folder.equals(this.familyTreeFolder)) {
            // There is a change or the folder is cleared
            this.familyTreeFolder = folder;
            if (this.familyTreeFolder != null) {
                this.outputFolder = new File(this.familyTreeFolder, "Output");
                this.templatesFolder = new File(this.familyTreeFolder, "Templates");
                this.themesFolder = new File(this.familyTreeFolder, "Themes");
                this.inboxFolder = new File(this.familyTreeFolder, "Inbox");
                this.unusedFolder = new File(this.familyTreeFolder, "Unused");
                LOGGER.info(Messages.getText("Info|FamilyTreeFolder", this.familyTreeFolder));
            } else {
                this.outputFolder = null;
                this.templatesFolder = null;
                this.themesFolder = null;
                this.inboxFolder = null;
                this.unusedFolder = null;
            }
            // Both caches were built from the previous output folder and must be rebuilt.
            sourceFolders.clear();
            cachedFiles.clear();
        }
    }

    /**
     * Returns the folder in which the output for one family tree is kept.
     *
     * @return The folder in which the output for one family tree is kept or null if no family tree folder is set.
     */
    public File getOutputFolder() {
        return outputFolder;
    }

    /**
     * Returns the folder in which the templates are found for one family tree.
     *
     * @return The folder in which the templates are found for one family tree or null if no family tree folder is set.
     */
    public File getTemplatesFolder() {
        return templatesFolder;
    }

    /**
     * Returns the folder in which the themes are found for one family tree.
     *
     * @return The folder in which the themes are found for one family tree or null if no family tree folder is set.
     */
    public File getThemesFolder() {
        return themesFolder;
    }

    /**
     * Returns the inbox folder for new import files.
     *
     * @return The folder for the inbox folder or null if no family tree folder is set.
     */
    public File getInboxFolder() {
        return inboxFolder;
    }

    /**
     * Returns the folder for unused files.
     *
     * @return The folder for unused files or null if no family tree folder is set.
     */
    public File getUnusedFolder() {
        return unusedFolder;
    }

    /**
     * Returns the folder in which the detail pages are found.
     *
     * @return The folder in which the detail pages are found
     */
    public File getPersonsFolder() {
        // With no output folder set, File(null, child) gives a path relative to the working
        // directory, e.g. just "Persons". The same holds for the other output subfolder getters.
        return new File(outputFolder, "Persons");
    }

    /**
     * Returns the folder in which the index pages are found.
     *
     * @return The folder in which the index pages are found
     */
    public File getIndexFolder() {
        return new File(outputFolder, "Index");
    }

    /**
     * Returns the folder in which the statistical reports are found.
     *
     * @return The folder in which the statistical reports are found
     */
    public File getReportsFolder() {
        return new File(outputFolder, "Reports");
    }

    /**
     * Returns the folder in which the scan pages are found.
     *
     * @return The folder in which the scan pages are found
     */
    public File getScanPagesFolder() {
        return new File(outputFolder, "ScanPages");
    }

    /**
     * Returns the folder in which the temporary files are found.
     *
     * @return The folder in which the temporary files are found
     */
    public File getTempFolder() {
        return new File(outputFolder, ".Tmp");
    }

    /**
     * Returns the folder in which the miscellaneous files are found.
     *
     * @return The folder in which the miscellaneous files are found
     */
    public File getMiscellaneousFolder() {
        return new File(outputFolder, "Miscellaneous");
    }

    /**
     * Returns the folder in which the pictures are found.
     *
     * @return The folder in which the pictures are found
     */
    public File getPicturesFolder() {
        return new File(outputFolder, "Pictures");
    }

    /**
     * Returns a list of all folders with sources that are currently present in the output folder.
     *
     * @return A list of all folders with sources that are currently present.
     */
    public List<File> listSourceFolders() {
        List<File> folders = new ArrayList<>();
        // Iterates over the subfolders of the output folder
        if (outputFolder != null && outputFolder.isDirectory()) {
            // Only direct child directories whose names start with "Sources-" count. Unlike
            // getSourceFolders, this reflects what is on disk.
            for (File file : FileUtils.listChildren(outputFolder)) {
                if (!file.isDirectory()) {
                    // Skip files
                    continue;
                }
                if (file.getName().startsWith("Sources-")) {
                    folders.add(file);
                }
            }
        }
        return folders;
    }

    /**
     * Returns the folder in which the stylesheet and other HTML resources can be found.
     *
     * @return The folder in which the general stylesheet templates are found.
     */
    public File getStyleFolder() {
        return new File(outputFolder, "Style");
    }

    /**
     * Returns the picture import folder.
     *
     * @return The picture import folder.
     */
    public File getPicturesImportFolder() {
        return new File(outputFolder, "Pictures/Import");
    }

    /**
     * Returns the folder in the inbox of the family tree for copying the given source directory.
     *
     * @param sourceDir The source directory that
     * @return The inbox folder for the given source directory or null if the specific source folder cannot
     * be given
     */
    public File getInboxFolderFor(final File sourceDir) {
        List<File> folders = new ArrayList<>();
        folders.add(sourceDir);
        return findUniqueFolder(folders, getInboxFolder());
    }

    /**
     * Returns the folder in the inbox of the family tree for copying an element of the given list of source paths.
     *
     * @param sourceDirs The source paths to copy a file from
     * @return The inbox folder for the given source paths or null if the specific source folder cannot be given
     */
    public File getInboxFolderFor(final List<File> sourceDirs) {
        return findUniqueFolder(sourceDirs, getInboxFolder());
    }

    /**
     * Returns the folder in the unused folder of the family tree for copying the given source directory.
     *
     * @param sourceDir The source directory that
     * @return The unused folder for the given source directory or null if the specific unused folder cannot
     * be given
     */
    public File getUnusedFolderFor(final File sourceDir) {
        List<File> folders = new ArrayList<>();
        folders.add(sourceDir);
        return findUniqueFolder(folders, getUnusedFolder());
    }

    /**
     * Returns the folder in the unused folder of the family tree for copying an element of the given list of source
     * paths.
     *
     * @param sourceDirs The source paths to copy a file from
     * @return The unused folder for the given source paths or null if the specific source folder cannot be given
     */
    public File getUnusedFolderFor(final List<File> sourceDirs) {
        return findUniqueFolder(sourceDirs, getUnusedFolder());
    }

    /**
     * Finds a unique target folder to place one or more source folders.
     *
     * @param sourceDirs   The list of source files, all located in the same folder or else the return value will be
     *                     null
     * @param targetFolder The target folder to place the source folder files
     * @return The target folder to place the source files or null if the folder cannot be determined
     */
    private File findUniqueFolder(final List<File> sourceDirs, final File targetFolder) {
        // An empty list has no conflicts, so the target folder itself is returned.
        if (sourceDirs.isEmpty()) {
            return targetFolder;
        }
        // Check if the paths are all in the same folder
        File sourceFolder = sourceDirs.get(0).getParentFile();
        for (File sourceDir : sourceDirs) {
            File curFolder = sourceDir.getParentFile();
            if (!sourceFolder.equals(curFolder)) {
                // All files have to be in the same source folder
                return null;
            }
        }
        // All files are in the same folder

        String subFolder = toRelativePath(sourceFolder);
        if (subFolder.isEmpty()) {
            subFolder = "Base";
        }

        // Find a target folder that does not contain one of the sources yet
        String appendix = "";
        int index = 1;
        while (true) {
            File dir = new File(targetFolder, subFolder + appendix);
            boolean suitable = true;
            for (File sourceDir : sourceDirs) {
                File file = new File(dir, sourceDir.getName());
                if (file.exists()) {
                    // This name cannot be used, add additional digit
                    appendix = "-#" + (index++);
                    suitable = false;
                    break;
                }
            }
            if (suitable) {
                // There are no conflicts
                return dir;
            }
        }
    }

    /**
     * Returns the file representing the home page.
     *
     * @return The file representing the home page.
     */
    public File getHomePageFile() {
        return getOutputFile(OutputFile.HOME_PAGE);
    }

    /**
     * Returns the file representing the given output file.
     *
     * @param of The output file to return the file to.
     * @return The file representing the given output file.
     */
    public File getOutputFile(final OutputFile of) {
        return new File(outputFolder, of.getFileName());
    }

    /**
     * Returns the content file for the given index number.
     *
     * @param contentsIndex The index number for the contents file to return
     * @return The contents file for the given index number
     */
    public File getContentFile(final int contentsIndex) {
        // For example, index 3 gives "Index/Content3.html".
        return new File(getIndexFolder(), "Content" + contentsIndex + ".html");
    }

    /**
     * Returns the gendex file.
     *
     * @return The gendex file
     */
    public File getGendexFile() {
        return new File(getOutputFolder(), "Gendex.txt");
    }

    /**
     * Returns the page template file for the given PageTemplate.
     * <p>
     * Search order:
     * 1. templates of the family tree
     * 2. application templates
     *
     * @param pt The template for which to search
     * @return The page template file for the given template
     */
    public File getPageTemplateFile(final PageTemplate pt) {
        return findTemplateFile(pt.getFileName());
    }

    /**
     * Returns a list of all folders with sources.
     *
     * @return The list of all folders with sources.
     */
    public List<File> getSourceFolders() {
        // Built lazily once per family tree folder and reset by setFamilyTreeFolder. Entries are
        // added whether or not the folders exist, and the cached list itself is returned.
        if (sourceFolders.isEmpty()) {
            // Build the list of source folders
            for (String folderName : AtmConstants.sourceCodes) {
                this.sourceFolders.add(getFile("Sources-" + folderName));
            }
        }
        return this.sourceFolders;
    }

    /**
     * Returns the relative path of the given file in reference to the output folder.
     *
     * @param f The file to get the relative path to the output folder
     * @return The given file as a path relative to the output folder
     */
    public MediaPath toMediaPath(final File f) {
        return new MediaPath(toRelativePath(f));
    }

    /**
     * Returns the file represented by the given media path.
     *
     * @param mediaPath The relative media path to the root folder
     * @return The file represented by the given media path
     */
    public File getMediaFile(final MediaPath mediaPath) {
        return getFile(mediaPath.getPath());
    }

    /**
     * Returns a path to a file in the output folder.
     *
     * @param path The relative path inside this folder
     * @return The representation of the file at the given location
     */
    public File getFile(final String path) {
        // The path is resolved against the output folder; media paths use "/" as separator.
        return new File(this.outputFolder, path);
    }

    /**
     * Returns the relative path to a folder or file contained within the output folder.
     *
     * @param f The absolute path to get the relative path to the output folder
     * @return The relative path to the output folder
     */
    public String toRelativePath(final File f) {
        // Without an output folder, the returned path is absolute, and so is any MediaPath built
        // from it.
        if (outputFolder == null) {
            // No place to work on, the absolute path is the only possible answer
            return FileUtils.normalizedPath(f);
        } else {
            return FileUtils.normalizedSubPath(outputFolder, f);
        }
    }

    /**
     * Returns the material state for the given media path.
     *
     * @param mediaPath The relative media path to a file under the output folder
     * @return The material state for the given media path
     */
    public MaterialState getMaterialState(final MediaPath mediaPath) {
        // Reports whether the stored path matches the on-disk casing.
        File file = getFile(mediaPath.getPath());
        if (!file.isFile()) {
            // The file does not even exist
            return MaterialState.MISSING;
        }
        // On a case-insensitive file system, existence alone means the stored path is fine.
        if (!Platform.isCaseSensitiveFileSystem()) {
            // The file exists and the file system doesn't make a difference for casing.
            // So, these mismatches cannot happen.
            return MaterialState.NORMAL;
        }
        try {
            // Find the relative canonical path file
            String canonicalPath = toRelativePath(file.getCanonicalFile());
            if (canonicalPath.equals(mediaPath.getPath())) {
                // The name is exactly the same
                return MaterialState.NORMAL;
            } else {
                // The names are not exactly the same

                // Compare path elements
                int pos = mediaPath.getPath().lastIndexOf("/");

                if (pos != -1) {
                    // Compare the two path elements
                    String normalDir = mediaPath.getPath().substring(0, pos);
                    String canonicalDir = canonicalPath.substring(0, pos);
                    String normalFile = mediaPath.getPath().substring(pos + 1);
                    String canonicalFile = canonicalPath.substring(pos + 1);
                    boolean dirCaseMismatch = !normalDir.equals(canonicalDir);
                    boolean fileCaseMismatch = !normalFile.equals(canonicalFile);
                    if (dirCaseMismatch && fileCaseMismatch) {
                        // Both path parts are case mismatches
                        return MaterialState.PATH_CASE_MISMATCH;
                    } else if (dirCaseMismatch) {
                        // Only the folder name is a case mismatch
                        return MaterialState.FOLDER_CASE_MISMATCH;
                    } else {
                        // Only the file name is a case mismatch
                        return MaterialState.FILE_CASE_MISMATCH;
                    }
                } else {
                    // Case mismatch on complete path elements
                    return MaterialState.PATH_CASE_MISMATCH;
                }
            }
        } catch (Exception e) {
            // The canonical path could not be determined or compared
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Failed to determine material state of " + mediaPath, e);
            }
            // When the canonical path cannot be determined or compared, the result is the broadest
            // mismatch.
            return MaterialState.PATH_CASE_MISMATCH;
        }
    }

    private void refreshFamilyTreeFolder() {
        File familyTreeFolder = null;
        // With no family tree loaded, the folder is cleared to null.
        if (this.mainWindow.getFamilyTree() != null) {
            familyTreeFolder = this.mainWindow.getFamilyTree().getFamilyTreeSettings().getDirectory();
        }
        setFamilyTreeFolder(familyTreeFolder);
    }

    private File findTemplateFile(final String templateName) {
        // Search in family tree folder
        if (this.templatesFolder != null && this.templatesFolder.isDirectory()) {
            File file = new File(this.templatesFolder, templateName);
            if (file.exists()) {
                return file;
            }
        }
        // Also look in application templates folder
        return new File(AppEnvironment.getTemplatesDir(), templateName);
    }

}
