package nl.oblano.atm.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.reporting.ColorChoice;
import nl.oblano.atm.reporting.FlavorFiles;
import nl.oblano.atm.reporting.ImageFlavor;
import nl.oblano.atm.reporting.LayoutFlavor;
import nl.oblano.atm.reporting.PageTemplate;
import nl.oblano.atm.reporting.ReportFlavors;
import nl.oblano.atm.reporting.ThemeVersion;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to upgrade the style folder for the current version.
 */
public final class StyleUpgrader {

    private static final Logger LOG = LoggerFactory.getLogger(StyleUpgrader.class);

    private final MainWindow app;
    private final FamilyTreeFolders folders;

    /**
     * Creates the upgrader.
     * @param app the main window
     */
    public StyleUpgrader(final MainWindow app) {
        this.app = app;
        this.folders = app.getFileHandler().getFolders();
    }


    /**
     * Updates the style folder for the current version of ATM.
     * @return null in case nothing needs to be updated, else the new line to show
     */
    public UpgradeResult upgrade() {

        if(LOG.isDebugEnabled()) {
            LOG.debug("Upgrade report style");
        }

        // Start with renaming the report pages:
        renameLegacyPages();

        // Check whether the style folder exists:
        File styleFolder = folders.getStyleFolder();
        // Legacy pages have already been renamed by this point, even when there is no style
        // folder. Null means there is nothing to report.
        if(!styleFolder.isDirectory()) {
            return null;
        }

        // Continue with the update:
        if(isLegacyLayout(styleFolder)) {
            // A style folder that lacks the Images or Tools subfolder is replaced as a whole.
            // Otherwise it is updated entry by entry.
            return upgradeRevampedStyle(styleFolder);
        } else {
            return upgradeStyleFolder(styleFolder);
        }

    }


    /**
     * Rename report pages to current naming scheme.
     */
    private void renameLegacyPages() {
        File legacyFolder = folders.getTemplatesFolder();
        if(!legacyFolder.isDirectory()) {
            return;
        }
        Map<String, String> pages = new HashMap<>();
        pages.put("Pictures.html", PageTemplate.PORTRAITS.getFileName());
        pages.put("Person.html", PageTemplate.PERSON_PAGE.getFileName());
        pages.put("Home.html", PageTemplate.HOME_PAGE.getFileName());
        pages.put("User.html", PageTemplate.USER_PAGE.getFileName());
        for(File file: FileUtils.listChildren(legacyFolder)) {
            // Only the four known page names are renamed. Other files are left alone.
            String newName = pages.get(file.getName());
            if(newName != null) {
                File newFile = new File(file.getParentFile(), newName);
                try {
                    // An existing file with the new name is never overwritten, and a failed move
                    // leaves the old page where it is.
                    if(!newFile.exists()) {
                        Files.move(file.toPath(), newFile.toPath());
                    }
                } catch(Exception ignored) {}
            }
            // If not, the file is no report page, so ignore
        }
    }


    /**
     * Returns true if the given Style folder is the legacy structure.
     * @param styleFolder the style folder
     * @return true if the Style folder is in the legacy layout
     */
    private boolean isLegacyLayout(final File styleFolder) {
        // Missing either subfolder counts as the legacy layout.
        if(!new File(styleFolder, "Images").isDirectory()) {
            return true;
        }
        if(!new File(styleFolder, "Tools").isDirectory()) {
            return true;
        }
        return false;
    }


    /**
     * Replaces the complete Style folder with the new one.
     * @param styleFolder the Style folder
     * @return the new line to show, or null in case nothing has to be updated
     */
    private UpgradeResult upgradeRevampedStyle(final File styleFolder) {

        if(LOG.isDebugEnabled()) {
            LOG.debug("Handle revamp of Style folder");
        }

        // Load the relevant data from the existing Style folder:
        FolderManager folderManager = app.getFileHandler().getFolderManager();
        // The style data is read before the folder is moved to the backup. Missing flavors get
        // defaults, so the new folder is installed with a complete set.
        ReportFlavors flavors = folderManager.loadStyleData();
        if(flavors.getColorFlavor() == null) {
            flavors.setColorFlavor(ColorChoice.getDefault());
        }
        if(flavors.getLayoutFlavor() == null) {
            flavors.setLayoutFlavor(LayoutFlavor.getDefault());
        }
        if(flavors.getImageFlavor() == null) {
            flavors.setImageFlavor(ImageFlavor.getDefault());
        }

        // Set the name of the backup folder:
        File backupFolder = createBackupFile(styleFolder);

        if(LOG.isDebugEnabled()) {
            LOG.debug("Style data " + flavors);
            LOG.debug("backup directory " + backupFolder);
        }

        // Move the current folder to the backup folder:
        try {
            // renameTo returns false instead of throwing. In that case nothing is installed and
            // the failure result at the end is returned.
            if(styleFolder.renameTo(backupFolder)) {

                // Install a new Style folder:
                FileUtils.copyDirectory(AppEnvironment.getStyleDir(), styleFolder.getParentFile());
                folderManager.installStyleData(flavors);

                LOG.warn(Messages.getText("Msg|UpgradeStyleSheetsPerformed"));

                // Reuse the user specific images:
                if(flavors.getImageFlavor() == ImageFlavor.USER_SPECIFIC) {
                    // With user specific images, the header images from the backup are copied into
                    // the new folder.
                    FileUtils.copyFile(new File(backupFolder, "HeaderLeft.png"),
                            new File(styleFolder, "HeaderLeft.png"));
                    FileUtils.copyFile(new File(backupFolder, "HeaderRight.png"),
                            new File(styleFolder, "HeaderRight.png"));
                }

                // Structure the result
                MessageKey changedKey = new MessageKey("Msg|StyleMapChanged", backupFolder);
                Translatable changedMessage = Literals.literal("Msg|StyleSheetsChanged");
                return new UpgradeResult(new FormattedMessage("{0}\n\n{1}", changedKey, changedMessage));

            } else {
                LOG.error(Messages.getText("Msg|FailedToMoveAToB", styleFolder, backupFolder));
            }
        } catch(Exception ex) {
            // An exception here can come after the rename, leaving the backup folder in place next
            // to an incomplete new folder.
            LOG.error(Messages.getText("Msg|FailedToUpgrade", styleFolder), ex);
            return new UpgradeResult(new MessageKey("Msg|FailedToUpgrade", styleFolder));
        }

        return new UpgradeResult(new MessageKey("Msg|FailedToUpgrade", styleFolder));
    }


    /**
     * Updates the files in the given Style folder.
     * @param styleFolder the Style folder
     * @return null in case nothing has to be updated, else the new line as a Translatable
     */
    private UpgradeResult upgradeStyleFolder(final File styleFolder) {

        if(LOG.isDebugEnabled()) {
            LOG.debug("Handle upgrade of Style folder");
        }

        // Remove obsolete files and folders
        removeObsoleteFiles();

        // Copy / replace files and folders if needed
        for(File newFile: FileUtils.listChildren(AppEnvironment.getStyleDir())) {

            if(LOG.isDebugEnabled()) {
                LOG.debug("Checking: " + newFile);
            }

            // Each entry of the bundled style directory is compared with the entry of the same
            // name in the user's style folder.
            File oldFile = new File(styleFolder, newFile.getName());
            try {

                // Check if the file should be replaced
                if(oldFile.isDirectory()) {
                    // A differing folder is deleted before the bundled one is copied in. An
                    // identical folder or file is left as it is.
                    if(sameTree(newFile, oldFile)) {
                        continue;
                    } else {
                        FileUtils.deleteDirectory(oldFile);
                    }
                }
                if(oldFile.isFile() && sameContent(newFile, oldFile)) {
                    continue;
                }

                if(LOG.isDebugEnabled()) {
                    LOG.debug("Updating: " + newFile);
                }

                // Do the replacement
                if(newFile.isDirectory()) {
                    FileUtils.copyDirectory(newFile, styleFolder);
                } else {
                    FileUtils.copyFile(newFile, oldFile);
                }
            } catch(Exception ex) {
                // A failure on one entry is logged, and the loop goes on with the next entry.
                LOG.error(Messages.getText("Msg|FailedToUpgrade", oldFile), ex);
            }

        }

        FolderManager folderManager = app.getFileHandler().getFolderManager();
        ReportFlavors flavors = folderManager.loadStyleData();
        if(flavors.getColorFlavor() != null) {
            LOG.info(Messages.getText("Info|InstalledColorStyle",
                    flavors.getColorFlavor(), flavors.getColorVersion()));
            if(!ThemeVersion.isSupported(flavors.getColorVersion())) {
                LOG.info(Messages.getText("Info|IncompatibleColorStyle"));
            }
        }
        if(flavors.getLayoutFlavor() != null) {
            LOG.info(Messages.getText("Info|InstalledLayoutStyle",
                    Messages.getText(flavors.getLayoutFlavor()), flavors.getLayoutVersion()));
            if(!ThemeVersion.isSupported(flavors.getLayoutVersion())) {
                LOG.info(Messages.getText("Info|IncompatibleLayoutStyle"));
            }
        }

        // Check if the style sheets are compatible with this version of ATM:
        boolean colorChangeRequired =
                !ThemeVersion.isSupported(flavors.getColorVersion()) ||
                        flavors.getColorFlavor() == null;
        // A missing flavor also requires a change, and in that case the default flavor is
        // installed.
        boolean layoutChangeRequired =
                !ThemeVersion.isSupported(flavors.getLayoutVersion()) ||
                        flavors.getLayoutFlavor() == null;
        try {
            if(colorChangeRequired || layoutChangeRequired) {

                // Install a supported color style if required
                if(colorChangeRequired) {
                    if(flavors.getColorFlavor() != null) {
                        String colorStyleName = flavors.getColorFlavor().getText();
                        if(colorStyleName != null) {
                            String availableVersion = folderManager.readColorFlavorVersion(colorStyleName);
                            // If the installed color flavor is not available in a compatible
                            // version, the method returns here, before any layout flavor is
                            // installed.
                            if(availableVersion == null) {
                                LOG.warn(Messages.getText("Msg|MissingColorStyle", colorStyleName));
                                return new UpgradeResult(new MessageKey("Msg|MissingColorStyle", colorStyleName));
                            } else if(!ThemeVersion.isSupported(availableVersion)) {
                                LOG.warn(Messages.getText("Msg|AvailableColorStyleIncompatible",
                                        colorStyleName, availableVersion));
                                return new UpgradeResult(new MessageKey("Msg|AvailableColorStyleIncompatible",
                                        colorStyleName, availableVersion));
                            }
                        }
                        folderManager.installColorFlavor(flavors.getColorFlavor());
                    } else {
                        folderManager.installColorFlavor(ColorChoice.getDefault());
                    }
                }

                // Install a supported layout style if required
                if(layoutChangeRequired) {
                    if(flavors.getLayoutFlavor() != null) {
                        folderManager.installLayoutFlavor(flavors.getLayoutFlavor());
                    } else {
                        folderManager.installLayoutFlavor(LayoutFlavor.getDefault());
                    }
                }

                LOG.info(Messages.getText("Msg|UpgradeStyleSheetsPerformed"));
                // Returned when any flavor was installed. The null at the end means no change was
                // required.
                return new UpgradeResult(Literals.literal("Msg|StyleSheetsChanged"));

            }
        } catch(Exception ex) {
            LOG.error(Messages.getText("Msg|FailedToUpgradeStyleSheets"), ex);
            return new UpgradeResult(Literals.literal("Msg|FailedToUpgradeStyleSheets"));
        }

        return null;
    }


    // Removes obsolete files and folders from the style folders.
    private void removeObsoleteFiles() {

        // Remove the 'Viewer.css' files and move away the 'AtmTheme' folders in the color style folders:
        File colorStylesFolder = folders.getThemesFolder();
        if(colorStylesFolder.isDirectory()) {
            for(File colorStyleFolder: FileUtils.listChildren(colorStylesFolder)) {
                // Folders that already carry the ".#old#" suffix were moved away on an earlier run
                // and are skipped.
                if(colorStyleFolder.isDirectory() && !colorStyleFolder.getName().endsWith(".#old#")) {
                    try {

                        // Replace the color style folder with a single file if it has an AtmTheme.css:
                        boolean replaced = false;
                        File viewerCss = new File(colorStyleFolder, "Viewer.css");
                        if(viewerCss.exists()) {
                            // The result of delete is not checked.
                            viewerCss.delete();
                        }
                        File atmTheme = new File(colorStyleFolder, "AtmTheme.css");
                        // A color style folder with an AtmTheme.css becomes a single file named by
                        // FlavorFiles.fileNameFor. An existing file of that name is kept, and the
                        // folder is then renamed with the ".#old#" suffix.
                        if(atmTheme.exists()) {
                            replaced = true;
                            String colorStyle = colorStyleFolder.getName();
                            File colorStyleFile = new File(colorStylesFolder, FlavorFiles.getThemeFileName(colorStyle));
                            if(!colorStyleFile.exists()) {
                                FileUtils.copyFile(atmTheme, colorStyleFile);
                            }
                        }
                        if(replaced) {
                            FileUtils.moveFile(colorStyleFolder, new File(colorStyleFolder.getPath() + ".#old#"));
                        }
                    } catch(Exception ex) {
                        LOG.error(Messages.getText("Msg|FailedToUpgrade", colorStyleFolder), ex);
                    }
                }
            }
        }

        // Remove files in Style folder:
        File styleFolder = folders.getStyleFolder();
        if(styleFolder.isDirectory()) {

            // Remove Viewer.css:
            File viewerCss = new File(styleFolder, "Viewer.css");
            if(viewerCss.exists()) {
                viewerCss.delete();
            }

            // Remove SimpleViewer.js:
            File simpleViewerJs = new File(styleFolder, "SimpleViewer.js");
            if(simpleViewerJs.exists()) {
                simpleViewerJs.delete();
            }
            File simpleViewer_old = new File(styleFolder, "Tools/SimpleViewer.js");
            if(simpleViewer_old.exists()) {
                simpleViewer_old.delete();
            }

            // Remove Background-2.jpg:
            File background_old = new File(styleFolder, "Background-2.jpg");
            if(background_old.exists()) {
                background_old.delete();
            }

            // Remove the D3 folder:
            File d3Folder = new File(styleFolder, "D3");
            try {
                if(d3Folder.isDirectory()) {
                    // Failures while deleting the D3 or Bootstrap folders are ignored.
                    FileUtils.deleteDirectory(d3Folder);
                }
            } catch(Exception ignored) {}

            // Remove the Bootstrap folder:
            File boostrapFolder = new File(styleFolder, "Bootstrap");
            try {
                if(boostrapFolder.isDirectory()) {
                    FileUtils.deleteDirectory(boostrapFolder);
                }
            } catch(Exception ignored) {}

        }

    }


    // Returns 'true' if the content of the two given files is the same.
    private static boolean sameContent(final File file1, final File file2) throws IOException {
        // Files count as equal when their CRC32 checksums match. Length and bytes are not
        // compared.
        return FileUtils.computeCrc32(file1) == FileUtils.computeCrc32(file2);
    }


    // Returns true if the content of two trees is the same.
    private static boolean sameTree(final File tree1, final File tree2) throws IOException {
        // Only the entries of tree1 are checked. An entry that is missing in tree2 or is of
        // another kind makes the trees differ, while entries found only in tree2 are ignored.
        for(File child1: FileUtils.listChildren(tree1)) {
            File child2 = new File(tree2, child1.getName());
            if((child1.isFile() && child2.isFile() && sameContent(child1, child2)) ||
                    (child1.isDirectory() && child2.isDirectory() && sameTree(child1, child2))) {
                // same file or folder
            } else {
                return false;
            }
        }
        return true;
    }


    // Creates a unique backup folder
    private static File createBackupFile(final File folder) {
        // The folder path gets the date formatted as SHORT_YMD as a suffix. " (1)", " (2)" and so
        // on are appended until the name is unused, e.g. "Style-D" and then "Style-D (1)".
        String name = folder.getPath() + "-" + new HistoricalDate().format(DateFormat.SHORT_YMD);
        File file = new File(name);
        int count = 0;
        while(file.exists()) {
            count++;
            file = new File(name + " (" + count + ")");
        }
        return file;
    }

}
