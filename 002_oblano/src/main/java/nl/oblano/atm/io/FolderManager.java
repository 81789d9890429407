/*
 * Prepares the folder layout of a family tree document on disk and keeps the report style files in
 * its style folder consistent. setUpFamilyTreeDirectory is the main path. It can offer to pick
 * another folder, and it stops when legacy folders are present. When the output folder is missing
 * it shows a setup dialog, then creates two groups of subfolders, and finally copies the base
 * style and installs the colour, layout and header image files when they are absent. loadStyleData
 * works the other way round: it infers the installed flavors from the version comment lines in the
 * CSS files and from CRC32 checksums of the header images. The install methods copy bundled or
 * user theme files over the fixed names AtmTheme.css, Atm.css, HeaderLeft.png and HeaderRight.png.
 */
package nl.oblano.atm.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.dialog.FamilyTreeDirectoryDialog;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.reporting.ColorChoice;
import nl.oblano.atm.reporting.ColorFlavor;
import nl.oblano.atm.reporting.FlavorFiles;
import nl.oblano.atm.reporting.ImageFlavor;
import nl.oblano.atm.reporting.LayoutFlavor;
import nl.oblano.atm.reporting.ReportFlavors;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the required folders and installs the report style files.
 */
public final class FolderManager {

    private static final Logger logger = LoggerFactory.getLogger(FolderManager.class);

    private final MainWindow app;
    /**
     * Caches CRC32 checksums of bundled flavor images, keyed by file. matchesImageFlavor fills it
     * lazily, so each bundled image is read at most once for the life of this instance.
     */
    private final Map<File, Long> fileTimestamps;
    /**
     * Captured once in the constructor, but its getters are queried again after the navigator
     * reset and after the setup dialog, so later steps always use the folder that is current at
     * that point.
     */
    private final FamilyTreeFolders paths;

    /**
     * Created lazily on first need and then reused by later setup calls.
     */
    private FamilyTreeDirectoryDialog setupDialog;

    /**
     * app.getFileHandler() must already be usable here, because the folder resolver is taken from
     * it immediately.
     */
    public FolderManager(final MainWindow app) {
        this.fileTimestamps = new HashMap<>();
        this.app = app;
        paths = app.getFileHandler().getFolders();
    }

    /**
     * Creates the application data and settings directories when needed.
     *
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean createAppDirectories() {
        // Both directories are attempted even if the first one fails. Failures are only logged,
        // and any single failure makes the result false.
        boolean error = false;
        for (final File directory : new File[] { AppEnvironment.getDataDir(), AppEnvironment.getHomeDir() }) {
            if (!directory.isDirectory()) {
                try {
                    Files.createDirectories(directory.toPath());
                } catch (final IOException ex) {
                    error = true;
                    logger.error(Messages.getText("Msg|FailedToCreateDirectory", directory), ex);
                }
            }
        }
        return !error;
    }

    /**
     * Sets up the family tree directory without asking for a different directory.
     *
     * @return <code>true</code> on success
     */
    public boolean setUpFamilyTree() {
        return setUpFamilyTreeDirectory(false);
    }

    /**
     * Sets up the family tree directory. If needed it asks whether the user wants to create or
     * select a different directory for the current document. If it needs to be created it will
     * be created.
     *
     * @param askDirectory if <code>true</code> it asks if the user wants to create or select
     *                     a different directory
     * @return <code>true</code> on success
     */
    public boolean setUpFamilyTreeDirectory(final boolean askDirectory) {
        if (logger.isDebugEnabled()) {
            logger.debug("FolderManager - setUpFamilyTreeDirectory - firstTime " + askDirectory);
        }
        FamilyTreeDocument document = app.getDocument();
        File familyTreeKeyFolder = paths.getFamilyTreeFolder();
        // The offer to switch folders is made only when askDirectory is set and the current folder
        // exists and has at least one entry. An empty or missing folder is used as it is.
        if (askDirectory && familyTreeKeyFolder.isDirectory() && !FileUtils.listChildren(familyTreeKeyFolder).isEmpty()) {
            MessageKey messageKey = new MessageKey("Confirm|SelectDifferentFamilyTreeDirectory", document.getTitle(), familyTreeKeyFolder);
            if (MessageDialogs.confirm(app, messageKey)) {
                app.getNavigator().reset();
                // Re-read after the reset so that the legacy check and the later steps use the
                // folder that is current now.
                familyTreeKeyFolder = paths.getFamilyTreeFolder();
            }
        }
        // A legacy layout stops setup before any folder is created or any style file is copied.
        if (reportLegacyFolders(familyTreeKeyFolder)) {
            return false;
        }
        // A missing output folder triggers the setup dialog. Its result is read right after
        // setVisible, and setup continues only if the user either confirmed or asked for creation.
        if (!paths.getOutputFolder().isDirectory()) {
            if (setupDialog == null) {
                setupDialog = new FamilyTreeDirectoryDialog(app);
            }
            setupDialog.setVisible(true);
            if (!setupDialog.isConfirmed() && !setupDialog.isCreateRequested()) {
                return false;
            }
            // The dialog may have changed the family tree directory; create it when missing
            File familyTreeFolder = paths.getFamilyTreeFolder();
            if (!familyTreeFolder.isDirectory()) {
                try {
                    Files.createDirectories(familyTreeFolder.toPath());
                    logger.info(Messages.getText("Info|DirectoryCreated", familyTreeFolder));
                } catch (IOException ex) {
                    final MessageKey messageKey = new MessageKey("Msg|FailedToCreateDirectory", familyTreeFolder);
                    MessageDialogs.showError(app, messageKey);
                    logger.error(Messages.getText("Msg|FailedToCreateDirectory", familyTreeFolder), ex);
                    return false;
                }
            }
            // A document that has no file yet is flagged as modified after the folder has been set
            // up.
            if (document.getFile() == null) {
                document.setModified(true);
            }
        }
        // The first group is created before the output folder is checked. createDirectories only
        // logs failures, so the isDirectory test below is what actually stops setup when the
        // output folder could not be made.
        final List<File> partOneKeyFolders = new ArrayList<>();
        partOneKeyFolders.add(paths.getOutputFolder());
        partOneKeyFolders.add(paths.getPicturesFolder());
        partOneKeyFolders.add(paths.getThemesFolder());
        partOneKeyFolders.add(paths.getPersonsFolder());
        partOneKeyFolders.add(paths.getIndexFolder());
        createDirectories(partOneKeyFolders);
        File dataDirectory = paths.getOutputFolder();
        if (!dataDirectory.isDirectory()) {
            return false;
        }
        // The second group is created only once the output folder exists. The pictures import
        // folder is added only when hasUnlinkedMaterial finds material that is not outside the
        // import folder.
        final List<File> partTwoKeyFolders = new ArrayList<>();
        partTwoKeyFolders.addAll(paths.getSourceFolders());
        partTwoKeyFolders.add(paths.getReportsFolder());
        partTwoKeyFolders.add(paths.getTemplatesFolder());
        partTwoKeyFolders.add(paths.getMiscellaneousFolder());
        partTwoKeyFolders.add(paths.getScanPagesFolder());
        partTwoKeyFolders.add(paths.getInboxFolder());
        partTwoKeyFolders.add(paths.getUnusedFolder());
        if (hasUnlinkedMaterial(app.getGenealogyData())) {
            partTwoKeyFolders.add(paths.getPicturesImportFolder());
        }
        createDirectories(partTwoKeyFolders);
        try {
            File styleDir = paths.getStyleFolder();
            if (!styleDir.exists()) {
                // The style folder is expected to appear inside the output folder as a result of
                // copying the application's style directory into it. The existence check that
                // follows verifies this.
                FileUtils.copyDirectory(AppEnvironment.getStyleDir(), dataDirectory);
                if (!styleDir.exists()) {
                    final MessageKey messageKey = new MessageKey("Msg|FailedToCreateDirectory", styleDir);
                    MessageDialogs.showError(app, messageKey);
                    return false;
                }
                logger.info(Messages.getText("Info|InstalledBaseStyleIn", styleDir));
                // A fresh style folder gets the default flavors from a new ReportFlavors.
                // AtmTheme.css then normally exists, so the repair step below is skipped.
                installStyleData(new ReportFlavors());
            }
            // If the theme file is missing from an existing style folder, the current flavors are
            // inferred from the remaining files and reinstalled. An undetermined colour is
            // replaced by the default colour, while the layout and image flavors that were found
            // are kept.
            if (!new File(styleDir, "AtmTheme.css").exists()) {
                ReportFlavors styleData = loadStyleData();
                if (styleData.getColorFlavor() == null) {
                    styleData = new ReportFlavors(new ReportFlavors().getColorFlavor(),
                            styleData.getLayoutFlavor(), styleData.getImageFlavor());
                }
                installStyleData(styleData);
            }
            return true;
        } catch (Exception ex) {
            MessageDialogs.showException(app, ex);
            return false;
        }
    }

    /**
     * Creates the GEDCOM import directory for the given family tree.
     *
     * @param familyTree the family tree
     */
    public void createGedcomImportDirectory(final FamilyTree familyTree) {
        if (logger.isDebugEnabled()) {
            logger.debug("FolderManager -  createGedcomImportDirectory");
        }
        // Does nothing until the tree's output folder exists. After that, the import folder is
        // created only when the tree has material that needs it.
        if (!paths.getOutputFolder().isDirectory()) {
            return;
        }
        if (hasUnlinkedMaterial(familyTree)) {
            createDirectories(Collections.singletonList(paths.getPicturesImportFolder()));
        }
    }

    /**
     * Loads the style data from the files in the style directory if possible.
     *
     * @return the style data
     */
    public ReportFlavors loadStyleData() {
        // The colour flavor and its version come from the first " Version " line of AtmTheme.css.
        // Without a version line the version falls back to "1.0". If the file is missing, both
        // stay null.
        File file = new File(paths.getStyleFolder(), "AtmTheme.css");
        ColorChoice colorChoice = null;
        String colorVersion = null;
        if (file.exists()) {
            try {
                String importantLine = findVersion(Files.readAllLines(file.toPath()));
                colorChoice = determineColorFlavor(importantLine, listInstalledColorFlavors());
                colorVersion = extractVersion(importantLine, "1.0");
            } catch (IOException ex) {
                logger.error(Messages.getText("Msg|FailedToDetermineColorFlavor", new Object[0]), ex);
            }
        }
        File atmCssFile = new File(paths.getStyleFolder(), "Atm.css");
        LayoutFlavor layoutFlavor = null;
        String layoutVersion = null;
        if (atmCssFile.exists()) {
            try {
                String importantLine = findVersion(Files.readAllLines(atmCssFile.toPath()));
                layoutFlavor = determineLayoutFlavor(importantLine);
                layoutVersion = extractVersion(importantLine, "1.0");
                // When AtmTheme.css gave no colour, the Atm.css version line is matched against
                // the colour names as well. In that case the colour version is fixed at "1.0"
                // rather than read from the line.
                if (colorChoice == null) {
                    colorChoice = determineColorFlavor(importantLine, listInstalledColorFlavors());
                    colorVersion = "1.0";
                }
            } catch (IOException ex) {
                logger.error(Messages.getText("Msg|FailedToDetermineLayoutFlavor", new Object[0]), ex);
            }
        }
        // Can be null when the header image checksums could not be computed. That null ends up in
        // the returned ReportFlavors.
        ImageFlavor imageFlavor = determineImageFlavor();
        ReportFlavors reportFlavors = new ReportFlavors(colorChoice, layoutFlavor, imageFlavor);
        reportFlavors.setColorVersion(colorVersion);
        reportFlavors.setLayoutVersion(layoutVersion);
        if (logger.isDebugEnabled()) {
            logger.debug("Installed StyleData: " + reportFlavors);
        }
        return reportFlavors;
    }

    /**
     * Reads the version of a color flavor.
     *
     * @param colorFlavorName the color flavor name
     * @return the color flavor version
     */
    public String readColorFlavorVersion(final String colorFlavorName) {
        // Returns null when the theme file is absent or cannot be read, and "1.0" when the file
        // has no version line.
        File directory = app.getFileHandler().getFolders().getThemesFolder();
        File flavorFile = new File(directory, FlavorFiles.getThemeFileName(colorFlavorName));
        if (flavorFile.isFile()) {
            try {
                return extractVersion(findVersion(Files.readAllLines(flavorFile.toPath())), "1.0");
            } catch (IOException ex) {
                logger.error(Messages.getText("Msg|FailedToDetermineColorFlavor", new Object[0]), ex);
            }
        }
        return null;
    }

    /**
     * Installs the given style data.
     *
     * @param styleData the style data
     */
    public void installStyleData(final ReportFlavors styleData) throws AppException, IOException {
        // The installs run in the order colour, layout, images. An exception in one step skips the
        // later steps.
        installColorFlavor(styleData.getColorFlavor());
        installLayoutFlavor(styleData.getLayoutFlavor());
        installImageFlavor(styleData.getImageFlavor());
    }

    /**
     * Installs a color flavor.
     *
     * @param colorChoice the color flavor choice
     */
    public void installColorFlavor(final ColorChoice colorChoice) throws AppException, IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Install color flavor: " + colorChoice);
        }
        File flavorFile;
        // A built-in flavor is copied from the bundled CSS file. Otherwise the user theme named by
        // the choice's text is taken from the themes folder. In both cases the result overwrites
        // AtmTheme.css.
        if (colorChoice.getFlavor() != null) {
            flavorFile = AppEnvironment.getColorCssFile(colorChoice.getFlavor());
        } else {
            flavorFile = new File(paths.getThemesFolder(), FlavorFiles.getThemeFileName(colorChoice.getText()));
        }
        FileUtils.copyFile(flavorFile, new File(paths.getStyleFolder(), "AtmTheme.css"));
    }

    /**
     * Installs a layout flavor.
     *
     * @param layoutFlavor the layout flavor
     */
    public void installLayoutFlavor(final LayoutFlavor layoutFlavor) throws AppException, IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Install layout flavor: " + layoutFlavor);
        }
        // Overwrites Atm.css with the bundled layout CSS for the flavor.
        File layoutFile = AppEnvironment.getLayoutCssFile(layoutFlavor);
        File atmCssFile = new File(paths.getStyleFolder(), "Atm.css");
        FileUtils.copyFile(layoutFile, atmCssFile);
    }

    /**
     * Installs a new color theme.
     *
     * @param themeFile the AtmTheme.css file
     */
    public void installColorTheme(final File themeFile) throws AppException, IOException {
        // Copies any given file over AtmTheme.css without inspecting it. loadStyleData later
        // derives the colour flavor from that file's version line.
        File cssFile = new File(paths.getStyleFolder(), "AtmTheme.css");
        FileUtils.copyFile(themeFile, cssFile);
    }

    /**
     * Collects the theme names of the regular files in the themes folder that
     * FlavorFiles.getThemeName recognises, in listing order. Returns an empty list when the folder
     * does not exist.
     */
    public List<String> listInstalledColorFlavors() {
        final List<String> inflatedFlavorNames = new ArrayList<>();
        File colorFlavorDirectory = app.getFileHandler().getFolders().getThemesFolder();
        if (colorFlavorDirectory.isDirectory()) {
            for (File file : FileUtils.listChildren(colorFlavorDirectory)) {
                if (file.isFile()) {
                    String flavorName = FlavorFiles.getThemeName(file);
                    if (flavorName != null) {
                        inflatedFlavorNames.add(flavorName);
                    }
                }
            }
        }
        return inflatedFlavorNames;
    }

    private void installImageFlavor(final ImageFlavor imageFlavor) throws AppException, IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Install image flavor: " + imageFlavor);
        }
        // USER_SPECIFIC keeps whatever header images are already installed. Every other flavor
        // overwrites both images with its bundled pair.
        if (imageFlavor == ImageFlavor.USER_SPECIFIC) {
            // Leave images as they are
            return;
        }
        File leftSourceImage = new File(AppEnvironment.getImagesDir(), imageFlavor.getImageLeft());
        File leftTargetImage = new File(paths.getStyleFolder(), "HeaderLeft.png");
        FileUtils.copyFile(leftSourceImage, leftTargetImage);
        File rightSourceImage = new File(AppEnvironment.getImagesDir(), imageFlavor.getImageRight());
        File rightTargetImage = new File(paths.getStyleFolder(), "HeaderRight.png");
        FileUtils.copyFile(rightSourceImage, rightTargetImage);
    }

    /**
     * Returns NONE when either header image is missing. Otherwise the image checksums are compared
     * with CRADLE_CROSS, then RING_FONT, then NONE, and the first full match wins. Images that
     * match none of them are USER_SPECIFIC, and null is returned if a checksum cannot be computed.
     */
    private ImageFlavor determineImageFlavor() {
        File leftImage = new File(paths.getStyleFolder(), "HeaderLeft.png");
        File rightImage = new File(paths.getStyleFolder(), "HeaderRight.png");
        if ((!leftImage.exists()) || (!rightImage.exists())) {
            return ImageFlavor.NONE;
        }
        try {
            long leftChecksum = FileUtils.computeCrc32(leftImage);
            long rightChecksum = FileUtils.computeCrc32(rightImage);
            if (matchesImageFlavor(leftChecksum, rightChecksum, ImageFlavor.CRADLE_CROSS)) {
                return ImageFlavor.CRADLE_CROSS;
            }
            if (matchesImageFlavor(leftChecksum, rightChecksum, ImageFlavor.RING_FONT)) {
                return ImageFlavor.RING_FONT;
            }
            if (matchesImageFlavor(leftChecksum, rightChecksum, ImageFlavor.NONE)) {
                return ImageFlavor.NONE;
            }
            return ImageFlavor.USER_SPECIFIC;
        } catch (Exception ex) {
            logger.error(Messages.getText("Msg|FailedToDetermineImageFlavor", new Object[0]), ex);
        }
        return null;
    }

    /**
     * Built-in flavors are tried before the user theme names, and the first match wins. The
     * required trailing space stops a name from matching a longer word that starts with it. For
     * example, "Ocean Version 2.0" matches "Ocean " but not "Oce ".
     */
    private static ColorChoice determineColorFlavor(final String importantLine,
            final List<String> inflatedFlavorNames) {
        for (ColorFlavor flavor : ColorFlavor.values()) {
            if (importantLine.contains(flavor.getIndicator() + " ")) {
                return new ColorChoice(flavor);
            }
        }
        for (String inflatedFlavorName : inflatedFlavorNames) {
            if (importantLine.contains(inflatedFlavorName + " ")) {
                return new ColorChoice(inflatedFlavorName);
            }
        }
        return null;
    }

    /**
     * The indicator must be followed directly by " Version ". For example, "Ocean Version 2.0"
     * matches only the flavor whose indicator is "Ocean".
     */
    private static LayoutFlavor determineLayoutFlavor(final String importantLine) {
        for (final LayoutFlavor layoutFlavor : LayoutFlavor.values()) {
            if (importantLine.contains(layoutFlavor.getIndicator() + " Version ")) {
                return layoutFlavor;
            }
        }
        return null;
    }

    /**
     * Takes the trimmed text after the first " Version ". For example, "Ocean Version 2.0" gives
     * "2.0". An empty line or a line without the marker gives the fallback.
     */
    private static String extractVersion(final String importantLine,
            final String fallbackVersion) {
        int position = importantLine.indexOf(" Version ");
        if (position != -1) {
            return importantLine.substring(position + " Version ".length()).trim();
        }
        return fallbackVersion;
    }

    private static String findVersion(final List<String> lines) {
        for (String line : lines) {
            if (line.contains(" Version ")) {
                line = line.trim();
                if (line.startsWith("/*")) {
                    line = line.substring("/*".length());
                }
                if (line.endsWith("*/")) {
                    line = line.substring(0, line.length() - "*/".length());
                }
                return line.trim();
            }
        }
        return "";
    }

    /**
     * The left image is checked first, and the right image is read only when the left one matches.
     * The cached Long is unboxed for the comparison, so the checksums are compared by value.
     */
    private boolean matchesImageFlavor(final long leftChecksum,
            final long rightChecksum,
            final ImageFlavor imageFlavor)
            throws IOException {
        File imageFileForFlavor = new File(AppEnvironment.getImagesDir(), imageFlavor.getImageLeft());
        Long checksum = fileTimestamps.get(imageFileForFlavor);
        if (checksum == null) {
            checksum = FileUtils.computeCrc32(imageFileForFlavor);
            fileTimestamps.put(imageFileForFlavor, checksum);
        }
        if (checksum != leftChecksum) {
            return false;
        }
        imageFileForFlavor = new File(AppEnvironment.getImagesDir(), imageFlavor.getImageRight());
        checksum = fileTimestamps.get(imageFileForFlavor);
        if (checksum == null) {
            checksum = FileUtils.computeCrc32(imageFileForFlavor);
            fileTimestamps.put(imageFileForFlavor, checksum);
        }
        return checksum == rightChecksum;
    }

    /**
     * Creates the given directories if needed.
     *
     * @param directories the directories to create
     */
    private static void createDirectories(final List<File> directories) {
        // Failures are only logged and the remaining directories are still attempted. Callers must
        // check afterwards whether the folders they need exist.
        if (logger.isDebugEnabled()) {
            logger.debug("FolderManager - create directories " + directories);
        }
        for (final File directory : directories) {
            if (!directory.isDirectory()) {
                try {
                    Files.createDirectories(directory.toPath());
                } catch (IOException ex) {
                    logger.error(Messages.getText("Msg|FailedToCreateDirectory", directory), ex);
                }
            }
        }
    }

    /**
     * Checks whether the given family tree contains unlinked material
     * for which a GEDCOM import directory is needed.
     *
     * @param familyTree the family tree
     * @return <code>true</code> if there is unlinked material
     */
    private static boolean hasUnlinkedMaterial(final FamilyTree familyTree) {
        // Returns on the first hit. It checks person portraits, then the first source file of
        // person life events and facts that have material, then family life events. The
        // hasMaterial test guards the chained getSource calls.
        for (Person person : familyTree.getPersons()) {
            for (Portrait portrait : person.getPortraits()) {
                if (!portrait.getMaterial().isOutsideImportFolder()) {
                    return true;
                }
            }
            for (LifeEvent lifeEvent : person.getLifeEvents()) {
                if (lifeEvent.hasMaterial() && !lifeEvent.getSource().getSourceMaterial().getFirstFile().isOutsideImportFolder()) {
                    return true;
                }
            }
            for (Fact fact : person.getFacts()) {
                if (fact.hasMaterial() && !fact.getSource().getSourceMaterial().getFirstFile().isOutsideImportFolder()) {
                    return true;
                }
            }
        }
        for (Family family : familyTree.getFamilies()) {
            for (LifeEvent lifeEvent : family.getLifeEvents()) {
                if (lifeEvent.hasMaterial() && !lifeEvent.getSource().getSourceMaterial().getFirstFile().isOutsideImportFolder()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if there are legacy folders in the base folder.
     *
     * @param baseFolder the base directory
     * @return <code>true</code> if there are legacy directories in the base folder
     */
    private boolean reportLegacyFolders(final File baseFolder) {
        // Collects the entries named Style, Pictures, Persons, Index or Reports, and any entry
        // whose name starts with "Sources-", each on a new bulleted line. If any are found it
        // shows one warning linked to the folders manual item and returns true, which makes setup
        // abort.
        StringBuilder stringBuilder = new StringBuilder();
        String prefix = "\n\u2022  ";
        if (baseFolder.isDirectory()) {
            for (File item : FileUtils.listChildren(baseFolder)) {
                if (item.equals(new File(baseFolder, "Style"))) {
                    stringBuilder.append(prefix).append(item.getName());
                } else if (item.equals(new File(baseFolder, "Pictures"))) {
                    stringBuilder.append(prefix).append(item.getName());
                } else if (item.equals(new File(baseFolder, "Persons"))) {
                    stringBuilder.append(prefix).append(item.getName());
                } else if (item.equals(new File(baseFolder, "Index"))) {
                    stringBuilder.append(prefix).append(item.getName());
                } else if (item.equals(new File(baseFolder, "Reports"))) {
                    stringBuilder.append(prefix).append(item.getName());
                } else if (item.getName().startsWith("Sources-")) {
                    stringBuilder.append(prefix).append(item.getName());
                }
            }
        }
        if (stringBuilder.length() > 0) {
            final MessageKey messageKey = new MessageKey("Msg|LegacyBaseFolderProblem", baseFolder, stringBuilder.toString());
            MessageDialogs.showWarning(app, messageKey, ActionType.FOLDERS.getManualItem());
            return true;
        }
        return false;
    }

}
