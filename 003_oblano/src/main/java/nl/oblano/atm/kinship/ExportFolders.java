package nl.oblano.atm.kinship;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.event.ColorListener;
import nl.oblano.application.event.DocumentStateEvent;
import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.general.CssFlavor;
import nl.oblano.atm.data.general.LayoutFlavor;
import nl.oblano.atm.data.general.MaterialState;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.util.AppException;
import nl.oblano.util.Environment;
import nl.oblano.text.Messages;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the folders and files of a family tree and its export.
 */
public final class ExportFolders implements ColorListener {

    /**
     * The five folder fields below are set together in updateFolders and are all null while no
     * family tree with a folder is open.
     */
    private static final Logger log = LoggerFactory.getLogger(ExportFolders.class);

    //<editor-fold defaultstate="collapsed" desc="Constants">
    private static final String[] groupAAccents = new String[]{"À", "Á", "Â", "Ã", "Ä", "Å", "Æ"};
    private static final String[] groupEAccents = new String[]{"È", "É", "Ê", "Ë"};
    private static final String[] groupIAccents = new String[]{"Ì", "Í", "Î", "Ï"};
    private static final String[] groupOAccents = new String[]{"Ò", "Ó", "Ô", "Õ", "Ö", "Ø"};
    private static final String[] groupUAccents = new String[]{"Ù", "Ú", "Û", "Ü"};
    private static final String[] cedilla = new String[]{"Ç"};
    //</editor-fold>

    private final MainWindow application;
    /**
     * Keyed by folder path plus "/" plus file name. Emptied whenever the folders are recomputed,
     * since every entry points under the previous folders.
     */
    private final Map<String, File> fileCache = new HashMap<>();
    /**
     * Filled on first use by getSourceFolders and getAllSourceFolders and emptied together with
     * the file cache.
     */
    private final List<File> sourceFolders = new ArrayList<>();
    private final List<File> allSourceFolders = new ArrayList<>();

    private File familyFolder;
    private File outputFolder;
    private File templatesFolder;
    private File inboxFolder;
    private File unusedFolder;

    public ExportFolders(final MainWindow application) {

        this.application = application;

        // Registered from construction on, so the folders follow every document state event and
        // family tree settings change without being asked.
        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(DocumentStateEvent.class);
        eventClasses.add(PropertyChangeEvent.class);
        application.getEventSupport().addListener(this, eventClasses);

    }

    @Override
    public void handleEvent(final EventObject object) {
        // Only the FamilyTreeSettings property triggers a recompute; other property changes are
        // ignored, while any document state event triggers one.
        if(object instanceof PropertyChangeEvent event) {
            if(event.getPropertyName().equals("FamilyTreeSettings")) {
                updateFolders();
            }
        } else if(object instanceof DocumentStateEvent) {
            updateFolders();
        }
    }

    /**
     * Returns the family folder with the family tree data.
     */
    public File getFamilyFolder() {
        return familyFolder;
    }

    /**
     * Returns the output folder where the web pages reside.
     */
    public File getOutputFolder() {
        return outputFolder;
    }

    /**
     * Returns the folder with custom templates.
     */
    public File getTemplatesFolder() {
        return templatesFolder;
    }

    /**
     * Returns the inbox folder.
     */
    public File getInboxFolder() {
        return inboxFolder;
    }

    /**
     * Returns the unused folder.
     */
    public File getUnusedFolder() {
        return unusedFolder;
    }

    /**
     * Returns the home page file.
     */
    public File getIndexPage() {
        // Like the other output getters this returns null while there is no output folder, because
        // cachedFile returns null for a null folder.
        return cachedFile(outputFolder, "index.html");
    }

    /**
     * Returns the folder with all person pages.
     */
    public File getPersonsFolder() {
        return cachedFile(outputFolder, "Persons");
    }

    /**
     * Returns the folder with ancestor pages.
     */
    public File getAncestorsFolder() {
        return cachedFile(outputFolder, "Ancestors");
    }

    /**
     * Returns the folder with all index pages.
     */
    public File getIndexFolder() {
        return cachedFile(outputFolder, "Index");
    }

    /**
     * Returns the folder with all report pages.
     */
    public File getReportsFolder() {
        return cachedFile(outputFolder, "Reports");
    }

    /**
     * Returns the folder with all pictures.
     */
    public File getPicturesFolder() {
        return cachedFile(outputFolder, "Pictures");
    }

    /**
     * Lists all existing source folders.
     */
    public List<File> listSourceFolders() {
        final List<File> folders = new ArrayList<>();
        // Empty when the output folder is unset or is not an existing directory. Any directory
        // starting with "Sources-" counts, including one named exactly "Sources-".
        if(outputFolder != null && outputFolder.isDirectory()) {
            for(File file : FileNames.listFiles(outputFolder)) {
                if(file.isDirectory() && file.getName().startsWith("Sources-")) {
                    folders.add(file);
                }
            }
        }
        return folders;
    }

    /**
     * Resolves a folder in the inbox for the given file, named after the file's folder relative to
     * the output folder and made unique when a file with the same name already exists there.
     */
    public File resolveInboxFolder(final File file) {
        List<File> list = new ArrayList<>();
        list.add(file);
        return uniqueFolder(list, getInboxFolder());
    }

    /**
     * Resolves a folder in the inbox for the given files. Returns the inbox folder itself for an
     * empty list and null when the files are not all in the same folder.
     */
    public File resolveInboxFolder(final List<File> list) {
        return uniqueFolder(list, getInboxFolder());
    }

    /**
     * Resolves a folder in the unused folder for the given file, named after the file's folder
     * relative to the output folder and made unique when a file with the same name already exists
     * there.
     */
    public File resolveUnusedFolder(final File file) {
        List<File> list = new ArrayList<>();
        list.add(file);
        return uniqueFolder(list, getUnusedFolder());
    }

    /**
     * Resolves a folder in the unused folder for the given files. Returns the unused folder itself
     * for an empty list and null when the files are not all in the same folder.
     */
    public File resolveUnusedFolder(final List<File> list) {
        return uniqueFolder(list, getUnusedFolder());
    }

    // Returns a subfolder of the base folder named after the common parent folder of the files,
    // adding a "-#n" suffix until none of the files would collide with an existing file.
    private File uniqueFolder(final List<File> list, final File baseFolder) {

        // With no files nothing can collide, so the base folder itself is the target.
        if(list.isEmpty()) {
            return baseFolder;
        }

        final File folder = list.get(0).getParentFile();

        // All files must share one parent folder; otherwise there is no single target and null is
        // returned.
        for(File file : list) {
            if(!folder.equals(file.getParentFile())) {
                return null;
            }
        }

        String path = getRelativePath(folder);
        // An empty relative path is replaced by "Base" so the target is still a named subfolder of
        // the base folder.
        if(path.isEmpty()) {
            path = "Base";
        }

        String suffix = "";
        int i = 1;

        while(true) {
            final File targetFolder = new File(baseFolder, path + suffix);
            boolean conflict = false;
            for(File file : list) {
                if(new File(targetFolder, file.getName()).exists()) {
                    conflict = true;
                    break;
                }
            }
            if(conflict) {
                // The post-increment makes the candidates "Persons", "Persons-#1", "Persons-#2"
                // and so on for relative path "Persons". The loop ends only when none of the file
                // names exists in the candidate.
                suffix = "-#" + i++;
            } else {
                return targetFolder;
            }
        }

    }

    /**
     * Returns the folder with material for the miscellaneous items.
     */
    public File getMiscellaneousFolder() {
        return cachedFile(outputFolder, "Miscellaneous");
    }

    /**
     * Returns the style folder.
     */
    public File getStyleFolder() {
        return cachedFile(outputFolder, "Style");
    }

    /**
     * Returns the pictures page file.
     */
    public File getPicturesPage() {
        return cachedFile(getIndexFolder(), "Pictures.html");
    }

    /**
     * Returns the slideshow page file.
     */
    public File getSlideshowPage() {
        return cachedFile(getIndexFolder(), "Slideshow.html");
    }

    /**
     * Returns the stories page file.
     */
    public File getStoriesPage() {
        return cachedFile(getIndexFolder(), "Stories.html");
    }

    /**
     * Returns a content page file.
     *
     * @param number the number of the content page
     */
    public File getContentPage(final int number) {
        // For number 3 this is "Content3.html" in the index folder; every distinct number adds its
        // own cache entry.
        return cachedFile(getIndexFolder(), "Content" + number + ".html");
    }

    /**
     * Returns the Gendex file.
     */
    public File getGendexFile() {
        return cachedFile(getOutputFolder(), "Gendex.txt");
    }

    /**
     * Returns the file for the specified page type by first looking in the templates folder and
     * then in the built-in templates.
     */
    public File getPageFile(final PageType pageType) {
        return resolveTemplate(pageType.getFileName());
    }

    /**
     * Returns the list of source folders.
     */
    public List<File> getSourceFolders() {
        // Built once per family folder, in the order of FileTypes.SOURCE_FOLDER_NAMES, as
        // "Sources-" plus each name. The same list instance is returned until updateFolders clears
        // it.
        if(sourceFolders.isEmpty()) {
            for(String name : FileTypes.SOURCE_FOLDER_NAMES) {
                sourceFolders.add(resolveOutputFile("Sources-" + name));
            }
        }
        return sourceFolders;
    }

    public List<File> getAllSourceFolders() {
        // The source folders followed by the bare "Sources-" folder, which is always last. Filling
        // this list also fills the list of getSourceFolders.
        if(allSourceFolders.isEmpty()) {
            allSourceFolders.addAll(getSourceFolders());
            allSourceFolders.add(resolveOutputFile("Sources-"));
        }
        return allSourceFolders;
    }

    //<editor-fold defaultstate="collapsed" desc="Media object and file">

    /**
     * Converts a file to a media object using a path relative to the output folder.
     */
    public Material toMediaObject(final File file) {
        return new Material(getRelativePath(file));
    }

    /**
     * Returns the file for the media object.
     */
    public File getMediaFile(final Material material) {
        return resolveOutputFile(material.getPath());
    }

    /**
     * Resolves the output file from the relative path.
     */
    public File resolveOutputFile(final String relativePath) {
        // With a null output folder, java.io.File treats the relative path on its own.
        return new File(outputFolder, relativePath);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="File and path utilities">

    /**
     * Returns the path to the given file relative to the output folder, or its display path when
     * there is no output folder.
     */
    public String getRelativePath(final File file) {
        // Without an output folder there is nothing to relativize against, so the display path is
        // returned.
        if(outputFolder == null) {
            return getDisplayPath(file);
        } else {
            return relativize(outputFolder, file);
        }
    }

    /**
     * Returns the path of the second file relative to the first file.
     */
    public static String relativize(final File file1, final File file2) {
        return FileNames.relativePath(file1, file2);
    }

    /**
     * Returns the normalized extension of the given file, including the dot, in lower case.
     */
    public static String getFileExtension(final File file) {
        return normalizeExtension(file.getName());
    }

    /**
     * Normalizes the extension. If the extension is ".htm" then it is changed to ".html". If the
     * extension is ".jpeg" or ".jp2" then is is changed to ".jpg".
     */
    public static String normalizeExtension(final String extension) {
        // The argument is a file name: everything from the last dot on is taken and lower-cased
        // before mapping, so "Scan.JPEG" gives ".jpg", "a.tar.gz" gives ".gz" and a name without a
        // dot gives "".
        String ext = "";
        int dotPosition = extension.lastIndexOf(".");
        if(dotPosition != -1) {
            ext = extension.substring(dotPosition).toLowerCase();
        }
        if(ext.equals(".jpeg") || ext.equals(".jp2")) {
            ext = ".jpg";
        } else if(ext.equals(".htm")) {
            ext = ".html";
        }
        return ext;
    }

    /**
     * Returns the material state of the given object.
     */
    public MaterialState getMaterialState(final Material object) {
        final File file = resolveOutputFile(object.getPath());
        // A missing file is reported before any case comparison.
        if(!file.isFile()) {
            return MaterialState.MISSING;
        } else if(Environment.isCaseSensitive()) {
            return MaterialState.NORMAL;
        } else {
            try {
                // The canonical file carries the spelling stored on disk, which here can differ
                // from the stored path in case only.
                String path = getRelativePath(file.getCanonicalFile());
                if(path.equals(object.getPath())) {
                    return MaterialState.NORMAL;
                } else {
                    // The stored path is split at its last "/" and the same index is applied to
                    // the on-disk path, which has the same length when only case differs. Stored
                    // "Pictures/Photo.jpg" against disk "pictures/Photo.jpg" gives
                    // FOLDER_CASE_MISMATCH.
                    final int i = object.getPath().lastIndexOf("/");
                    if(i != -1) {
                        String path1 = object.getPath().substring(0, i);
                        String path2 = path.substring(0, i);
                        String name1 = object.getPath().substring(i + 1);
                        String name2 = path.substring(i + 1);
                        boolean folderMismatch = !path1.equals(path2);
                        boolean fileMismatch = !name1.equals(name2);
                        if(folderMismatch && fileMismatch) {
                            return MaterialState.PATH_CASE_MISMATCH;
                        } else if(folderMismatch) {
                            return MaterialState.FOLDER_CASE_MISMATCH;
                        } else {
                            return MaterialState.FILE_CASE_MISMATCH;
                        }
                    } else {
                        // Without a "/" there is no folder part to compare, so any difference
                        // counts as a whole-path mismatch.
                        return MaterialState.PATH_CASE_MISMATCH;
                    }
                }
            } catch(Exception ex) {
                // Any failure, including canonical resolution or an index beyond the on-disk path,
                // is reported as a path mismatch instead of being thrown.
                if(log.isDebugEnabled()) {
                    log.debug("Failed to determine material state of " + object, ex);
                }
                return MaterialState.PATH_CASE_MISMATCH;
            }
        }
    }

    //</editor-fold>

    /**
     * Prepares the export folder. Creates the required folder and copies the style folder. If the
     * style folder does not exist then the standard style is created.
     *
     * @return the export folder
     */
    public File prepareExportFolder()
            throws AppException, IOException {

        // Create the required folders and copy the style folder or just the default CSS file
        final File baseFolder = new File(FileNames.getWorkFolder(), application.getProgramName());
        // The export is assembled in a folder named after the program inside the work folder, not
        // in the output folder.
        FileNames.createDirectories(baseFolder);

        // A style folder in the output is copied as it is; the built-in style and CSS steps below
        // run only without one.
        if(getStyleFolder().exists()) {
            FileNames.copyDirectory(getStyleFolder(), baseFolder);
        } else {
            // The built-in style directory is copied first so the default flavor's CSS files can
            // then overwrite same-named files in it.
            FileNames.copyDirectory(AppPaths.getStyleDirectory(), baseFolder);
            // Copy style files
            final File folder = new File(baseFolder, AppPaths.getStyleDirectory().getName());
            for(File source : FileNames.listAll(AppPaths.getCssDirectory(CssFlavor.getDefault()))) {
                final File target = new File(folder, source.getName());
                FileNames.copyFile(source, target);
            }
            // Rename Atm.xxx.css to default Atm.css
            final File targetFile = new File(folder, "Atm.css");
            // The default layout flavor's file becomes Atm.css and the files of every other flavor
            // are deleted, leaving one layout stylesheet.
            for(LayoutFlavor layoutFlavor : LayoutFlavor.class.getEnumConstants()) {
                final File cssFile = new File(folder, layoutFlavor.getFileName());
                if(layoutFlavor == LayoutFlavor.getDefault()) {
                    cssFile.renameTo(targetFile);
                } else {
                    cssFile.delete();
                }
            }
        }

        return baseFolder;

    }

    //<editor-fold defaultstate="collapsed" desc="Static utilities">
    public static String relativeLink(final File baseFolder, final File targetFile)
            throws IllegalArgumentException {
        // Path.relativize throws IllegalArgumentException when one path is absolute and the other
        // is not. From folder Persons to Pictures/a.jpg under the same root it gives
        // "../Pictures/a.jpg".
        return toUrlPath(baseFolder.toPath().relativize(targetFile.toPath()).toString());
    }

    public static String getDisplayPath(final File file) {
        return FileNames.displayPath(file);
    }

    public static String toUrlPath(final String urlPath) {
        return FileNames.toUrlPath(urlPath);
    }

    /**
     * Matches FileTypes.IMAGE_SUFFIXES, whereas isImageFile and the Material overload match
     * FileTypes.PICTURE_SUFFIXES. Anything that is not an existing regular file gives false
     * regardless of its name.
     */
    public static boolean hasImageExtension(final File file, final boolean ignoreCase) {
        if(!file.isFile()) {
            return false;
        } else {
            if(ignoreCase) {
                final String name = file.getName().toLowerCase();
                for(String extension : FileTypes.IMAGE_SUFFIXES_LOWER_CASE) {
                    if(name.endsWith(extension)) {
                        return true;
                    }
                }
            } else {
                final String name = file.getName();
                for(String extension : FileTypes.IMAGE_SUFFIXES) {
                    if(name.endsWith(extension)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static boolean hasImageExtension(final Material material, final boolean ignoreCase) {
        // Looks at the stored path only; unlike the File overloads it does not consult the file
        // system.
        return endsWithImageSuffix(material.getPath(), ignoreCase);
    }

    public static boolean isImageFile(final File file, final boolean ignoreCase) {
        if (!file.isFile()) {
            return false;
        } else {
            return endsWithImageSuffix(file.getName(), ignoreCase);
        }
    }

    private static boolean endsWithImageSuffix(final String name, final boolean ignoreCase) {
        String fileName = name;
        String[] extensions = FileTypes.PICTURE_SUFFIXES;
        if (ignoreCase) {
            fileName = fileName.toLowerCase();
            extensions = FileTypes.PICTURE_SUFFIXES_LOWER_CASE;
        }
        for (String extension : extensions) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static String toBaseLetter(final char letter) {
        // Only upper-case letters are mapped: 'É' gives "E", 'Æ' gives "A", 'Ç' gives "C", while
        // lower-case letters and all other characters give an empty string.
        if(letter >= 'A' && letter <= 'Z') {
            return "" + letter;
        }
        String accent = "" + letter;
        for(String testLetter : groupAAccents) {
            if(accent.equals(testLetter)) {
                return "A";
            }
        }
        for(String testLetter : groupEAccents) {
            if(accent.equals(testLetter)) {
                return "E";
            }
        }
        for(String testLetter : groupIAccents) {
            if(accent.equals(testLetter)) {
                return "I";
            }
        }
        for(String testLetter : groupOAccents) {
            if(accent.equals(testLetter)) {
                return "O";
            }
        }
        for(String testLetter : groupUAccents) {
            if(accent.equals(testLetter)) {
                return "U";
            }
        }
        for(String testLetter : cedilla) {
            if(accent.equals(testLetter)) {
                return "C";
            }
        }
        return "";
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Helpers">
    private void updateFolders() {

        File newFamilyFolder = null;
        if(application.getFamilyTree() != null) {
            newFamilyFolder = application.getFamilyTree().getFamilyTreeSettings().getFolder();
        }

        // A null new folder always resets, even when the folder was already null; an unchanged
        // non-null folder keeps the caches.
        if(newFamilyFolder == null || !newFamilyFolder.equals(familyFolder)) {

            familyFolder = newFamilyFolder;

            if(familyFolder != null) {
                outputFolder = new File(familyFolder, "Output");
                templatesFolder = new File(familyFolder, "Templates");
                inboxFolder = new File(familyFolder, "Inbox");
                unusedFolder = new File(familyFolder, "Unused");
                log.info(Messages.translate("Info|FamilyTreeFolder", familyFolder));
            } else {
                outputFolder = null;
                templatesFolder = null;
                inboxFolder = null;
                unusedFolder = null;
            }

            // The cached files and source folder lists point into the previous output folder, so
            // they must be dropped with every change.
            fileCache.clear();
            sourceFolders.clear();
            allSourceFolders.clear();

        }

    }

    private File resolveTemplate(final String fileName) {
        // A custom template is used only when the templates folder is a directory that contains
        // the file; otherwise the built-in templates directory supplies it.
        if(templatesFolder != null && templatesFolder.isDirectory()) {
            final File file = cachedFile(templatesFolder, fileName);
            if(file.exists()) {
                return file;
            }
        }
        return cachedFile(AppPaths.getTemplatesDirectory(), fileName);
    }

    /**
     * Returns the requested file from the cache.
     */
    private File cachedFile(final File folder, final String fileName) {
        // Returning null here is how every output getter yields null while no family folder is
        // set.
        if(folder == null) {
            return null;
        }
        // For folder "Tree/Output" and "index.html" the key is "Tree/Output/index.html"; the same
        // File instance is returned until the cache is cleared.
        final String key = folder.getPath() + "/" + fileName;
        File file = fileCache.get(key);
        if(file == null) {
            file = new File(folder, fileName);
            fileCache.put(key, file);
        }
        return file;
    }
    //</editor-fold>

}
