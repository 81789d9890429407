package nl.oblano.atm.kinship;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.EditSession;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.CssFlavor;
import nl.oblano.atm.data.general.ImageFlavor;
import nl.oblano.atm.data.general.LayoutFlavor;
import nl.oblano.atm.data.general.StyleFlavors;
import nl.oblano.atm.gui.dialogs.FamilyTreeFolderDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.exception.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that checks the structure of an application family tree and prepares it.
 */
public final class FamilyTreeSetup {

    private static final Logger logger = LoggerFactory.getLogger(FamilyTreeSetup.class);

    private final MainWindow application;
    private final Map<File, Long> fileSizes;
    private final ExportFolders paths;
    private FamilyTreeFolderDialog setupDialog;

    /**
     * Constructor.
     * @param application the parent frame for any dialogs
     */
    public FamilyTreeSetup(final MainWindow application) {
        this.application = application;
        fileSizes = new HashMap<>();
        paths = application.getFamilyTreeController().getExportFolders();
    }

    public static String readCssVersion() {
        final File directory = AppPaths.getCssDirectory(CssFlavor.getDefault());
        final File cssFile = new File(directory, "Atm-1.css");
        try {
            return parseVersion(FileNames.readText(cssFile,
                                StandardCharsets.UTF_8), "7.1");
        } catch(final IOException e) {
            logger.error(Messages.translate("Msg|FailedToDetermineCssFlavor"), e);
        }
        return "7.1";
    }

    /**
     * Creates the base directories of the application.
     * @return true if directories have been created or already exist
     */
    public static boolean createBaseDirectories() {
        boolean success = true;
        final File[] directories = new File[]{AppPaths.getDataDirectory(),
                                              AppPaths.getGedcomDirectory()};
        for(final File directory: directories) {
            if(!directory.isDirectory()) {
                try {
                    Files.createDirectories(directory.toPath());
                } catch(final IOException e) {
                    success = false;
                    logger.error(Messages.translate("Msg|FailedToCreateDirectory", directory), e);
                }
            }
        }

        return success;
    }

    /**
     * Checks the family tree.
     * @return true if the family tree can be used
     */
    public boolean checkFamilyTree() {
        return prepareFamilyTree(false);
    }

    /**
     * Prepares the family tree.
     * @param selectFamilyTree indicates that a new family tree must be selected
     * @return true if the family tree can be used
     */
    public boolean prepareFamilyTree(final boolean selectFamilyTree) {

        final EditSession editSession = application.getEditSession();
        File familyFolder = paths.getFamilyFolder();

        // Ask for changing the family tree directory:
        if(selectFamilyTree
                && familyFolder.isDirectory()
                && !FileNames.listFiles(familyFolder).isEmpty()) {
            if(Dialogs.confirm(application,
                               new KeyedMessage("Question|SelectDifferentFamilyTreeDirectory",
                                                editSession.getName(), familyFolder))) {
                application.getStatusManager().selectFolder();
                familyFolder = paths.getFamilyFolder();
            }
        }

        // Check for legacy folders:
        if(hasLegacyFolders(familyFolder)) {
            return false;
        }

        // Check for output folder:
        if(!paths.getOutputFolder().isDirectory()) {
            if(setupDialog == null) {
                setupDialog = new FamilyTreeFolderDialog(application);
            }
            setupDialog.setVisible(true);
            if(!setupDialog.isConfirmed() && !setupDialog.isApplied()) {
                return false;
            }
            familyFolder = paths.getFamilyFolder();
            if(!familyFolder.isDirectory()) {
                try {
                    Files.createDirectories(familyFolder.toPath());
                    logger.info(Messages.translate("Info|DirectoryCreated", familyFolder));
                } catch(final IOException e) {
                    Dialogs.showError(
                            application,
                            new KeyedMessage("Msg|FailedToCreateDirectory", familyFolder));
                    logger.error(Messages.translate("Msg|FailedToCreateDirectory", familyFolder), e);
                    return false;
                }
            }
            if(editSession.hasData()) {
                editSession.setModified(true);
            }
        }

        // Create the base directories:
        final List<File> baseDirectories = new ArrayList<>();
        baseDirectories.add(paths.getOutputFolder());
        baseDirectories.add(paths.getTemplatesFolder());
        baseDirectories.add(paths.getInboxFolder());
        baseDirectories.add(paths.getUnusedFolder());
        createDirectories(baseDirectories);

        // Create the directories if the output folder exists:
        final File outputFolder = paths.getOutputFolder();
        if(!outputFolder.isDirectory()) {
            return false;
        }

        final List<File> directories = new ArrayList<>();
        directories.add(paths.getPersonsFolder());
        directories.add(paths.getAncestorsFolder());
        directories.add(paths.getIndexFolder());
        directories.add(paths.getReportsFolder());
        directories.add(paths.getMiscellaneousFolder());
        directories.add(paths.getPicturesFolder());
        directories.addAll(paths.getSourceFolders());

        // Add Pictures/Import directory if it is used:
        if(usesImportedMaterial(application.getGenealogyData())) {
            directories.add(new File(paths.getOutputFolder(), "Pictures/Import"));
        }

        createDirectories(directories);

        // Install a default style if there is no style:
        try {
            final File styleFolder = paths.getStyleFolder();
            if(!styleFolder.exists()) {
                FileNames.copyContents(AppPaths.getStyleDirectory(), outputFolder);
                if(!styleFolder.exists()) {
                    Dialogs.showError(
                            application,
                            new KeyedMessage("Msg|FailedToCreateDirectory", styleFolder));
                    return false;
                }
                logger.info(Messages.translate("Info|InstalledBaseStyleIn", styleFolder));
                // Install the default style flavors:
                installStyle(new StyleFlavors());
            }

            // Create the index page if it is missing:
            if(!paths.getIndexPage().exists()) {
                application.getFamilyTreeController().getIndexPageWriter().write();
            }

            return true;
        } catch(final Exception ex) {
            Dialogs.showException(application, ex);
            return false;
        }
    }

    /**
     * Determines the style flavors that are used by the family tree.
     * @return the style
     */
    public StyleFlavors detectStyle() {
        LayoutFlavor layoutFlavor = null;
        CssFlavor cssFlavor = null;
        String cssVersion = null;

        final File cssFile = new File(paths.getStyleFolder(), "Atm.css");
        if(cssFile.exists()) {
            try {
                final String content = FileNames.readText(cssFile, StandardCharsets.UTF_8);
                layoutFlavor = detectLayoutFlavor(content);
                cssFlavor = detectCssFlavor(content);
                cssVersion = parseVersion(content, "1.0");
            } catch(final IOException e) {
                logger.error(Messages.translate("Msg|FailedToDetermineCssFlavor"), e);
            }
        }

        final StyleFlavors style = new StyleFlavors(cssFlavor, layoutFlavor, detectImageFlavor());
        style.setCssVersion(cssVersion);
        return style;
    }

    /**
     * Installs flavors of a style. Layouts are updated and images optionally.
     * @param style the style flavors
     * @throws AppException if the style cannot be installed
     * @throws IOException if images cannot be copied
     */
    public void installStyle(final StyleFlavors style) throws AppException, IOException {
        installFlavors(style.getCssFlavor(), style.getLayoutFlavor());
        copyHeaderImages(style.getImageFlavor());
    }

    /**
     * Installs the CSS and layout flavors of the style.
     * @param cssFlavor the CSS flavor to use
     * @param layoutFlavor the layout flavor to use
     * @throws AppException if the style files cannot be installed
     * @throws IOException if the file cannot be saved
     */
    public void installFlavors(final CssFlavor cssFlavor, final LayoutFlavor layoutFlavor)
            throws AppException, IOException {
        final File styleDir = paths.getStyleFolder();

        // Update style sheets:
        final File[] cssFiles = FileNames.getFiles(AppPaths.getCssDirectory(cssFlavor));
        for(final File cssFile : cssFiles) {
            FileNames.copyFile(cssFile, new File(styleDir, cssFile.getName()));
        }

        // Delete old "Atm.css":
        final File cssFile = new File(styleDir, "Atm.css");
        if(cssFile.exists()) {
            cssFile.delete();
        }

        // Rename the active layout file to Atm.css and delete the rest:
        final LayoutFlavor[] layouts = LayoutFlavor.class.getEnumConstants();
        for(final LayoutFlavor layout : layouts) {
            final File layoutFile = new File(styleDir, layout.getFileName());
            if(layout == layoutFlavor) {
                layoutFile.renameTo(cssFile);
            } else {
                layoutFile.delete();
            }
        }
    }

    /**
     * Copies the header images to the Style folder.
     * @param imageFlavor the image flavor
     * @throws AppException if the header images cannot be copied
     * @throws IOException if the files cannot be saved
     */
    private void copyHeaderImages(final ImageFlavor imageFlavor) throws AppException, IOException {

        if(imageFlavor == ImageFlavor.USER_SPECIFIC) {
            return;
        }

        FileNames.copyFile(new File(AppPaths.getImagesDirectory(), imageFlavor.getImageLeft()),
                        new File(paths.getStyleFolder(), "HeaderLeft.png"));
        FileNames.copyFile(new File(AppPaths.getImagesDirectory(), imageFlavor.getImageRight()),
                        new File(paths.getStyleFolder(), "HeaderRight.png"));
    }

    /** Detects which header images are used in the Style folder. */
    private ImageFlavor detectImageFlavor() {

        final File leftHeaderFile = new File(paths.getStyleFolder(), "HeaderLeft.png");
        final File rightHeaderFile = new File(paths.getStyleFolder(), "HeaderRight.png");

        if(!leftHeaderFile.exists() || !rightHeaderFile.exists()) {
            return ImageFlavor.NONE;
        }

        try {

            final long leftSize = FileNames.getFileSize(leftHeaderFile);
            final long rightSize = FileNames.getFileSize(rightHeaderFile);

            if(matchesImageFlavor(leftSize, rightSize, ImageFlavor.CRADLE_CROSS)) {
                return ImageFlavor.CRADLE_CROSS;
            } else if(matchesImageFlavor(leftSize, rightSize, ImageFlavor.RING_FONT)) {
                return ImageFlavor.RING_FONT;
            } else if(matchesImageFlavor(leftSize, rightSize, ImageFlavor.NONE)) {
                return ImageFlavor.NONE;
            } else {
                return ImageFlavor.USER_SPECIFIC;
            }

        } catch(final Exception ex) {
            logger.error(Messages.translate("Msg|FailedToDetermineImageFlavor"), ex);
        }

        return null;
    }

    /** Detects which CSS flavor is used for a style sheet. */
    private static CssFlavor detectCssFlavor(final String content) {
        for(final CssFlavor cssFlavor : CssFlavor.class.getEnumConstants()) {
            // Look for the CSS flavor alone:
            if(content.contains(cssFlavor.getIndicator() + " Version ")) {
                return cssFlavor;
            }
            // Look for the CSS flavor combined with a layout flavor:
            for(final LayoutFlavor layoutFlavor : LayoutFlavor.class.getEnumConstants()) {
                if(content.contains(cssFlavor.getIndicator() + " " + layoutFlavor.getIndicator()
                        + " Version ")) {
                    return cssFlavor;
                }
            }
        }
        return null;
    }

    /** Detects which layout flavor is used for an "Atm.css" file. */
    private static LayoutFlavor detectLayoutFlavor(final String content) {
        for(final LayoutFlavor layoutFlavor : LayoutFlavor.class.getEnumConstants()) {
            if(content.contains(layoutFlavor.getIndicator() + " Version ")) {
                return layoutFlavor;
            }
        }
        return null;
    }

    private static String parseVersion(final String content, final String defaultVersion) {
        final int idx = content.indexOf("Version ");
        if(idx != -1) {
            final String tmpVersion = content.substring(idx + "Version ".length()).trim();
            final int testIdx = tmpVersion.indexOf(" ");
            if(testIdx != -1) {
                return tmpVersion.substring(0, testIdx);
            }
        }
        return defaultVersion;
    }

    /**
     * Checks if a pair of file sizes match those of an image flavor.
     * @param leftSize file size of the left file
     * @param rightSize file size of the right file
     * @param imageFlavor the candidate image flavor
     * @return true if the flavor is suspected
     */
    private boolean matchesImageFlavor(
            final long leftSize, final long rightSize, final ImageFlavor imageFlavor)
            throws IOException {

        final File leftFile = new File(AppPaths.getImagesDirectory(), imageFlavor.getImageLeft());
        Long leftFileSize = fileSizes.get(leftFile);
        if(leftFileSize == null) {
            leftFileSize = FileNames.getFileSize(leftFile);
            fileSizes.put(leftFile, leftFileSize);
        }
        if(leftFileSize != leftSize) {
            return false;
        }

        final File rightFile = new File(AppPaths.getImagesDirectory(), imageFlavor.getImageRight());
        Long rightFileSize = fileSizes.get(rightFile);
        if(rightFileSize == null) {
            rightFileSize = FileNames.getFileSize(rightFile);
            fileSizes.put(rightFile, rightFileSize);
        }
        return rightFileSize == rightSize;
    }

    /**
     * Creates the directories in the family tree.
     * @param directories a list with directories
     */
    private static void createDirectories(final List<File> directories) {
        for(final File directory: directories) {
            if(!directory.isDirectory()) {
                try {
                    Files.createDirectories(directory.toPath());
                } catch(final IOException e) {
                    logger.error(Messages.translate("Msg|FailedToCreateDirectory", directory), e);
                }
            }
        }
    }

    /**
     * Checks if the data of a genealogy contains material in the directory "Pictures/Import".
     * @param genealogy the genealogy data
     * @return true if it does
     */
    private static boolean usesImportedMaterial(final FamilyTree genealogy) {

        for(final Person person: genealogy.getPersons()) {

            for(final Portrait fs: person.getPortraits()) {
                if(isImportedPicture(fs.getMaterial())) {
                    return true;
                }
            }

            for(final LifeEvent lifeEvent: person.getLifeEvents()) {
                if(lifeEvent.hasMaterial()
                        && isImportedPicture(lifeEvent.getSource().getMaterial())) {
                    return true;
                }
            }

            for(final Fact fact: person.getFacts()) {
                if(fact.hasMaterial() && isImportedPicture(fact.getSource().getMaterial())) {
                    return true;
                }
            }

        }

        for(final Family family: genealogy.getFamilies()) {
            for(final LifeEvent lifeEvent: family.getLifeEvents()) {
                if(lifeEvent.hasMaterial()
                        && isImportedPicture(lifeEvent.getSource().getMaterial())) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isImportedPicture(final Material material) {
        return material.getPath().startsWith("Pictures/Import/");
    }

    /**
     * Checks if the family tree folder contains legacy folder from older
     * versions of this application.
     * @param familyFolder the Family tree folder
     * @return true if there are legacy folders
     */
    private boolean hasLegacyFolders(final File familyFolder) {
        final StringBuilder sb = new StringBuilder();
        final String listSeparator = "\n\u2022  ";
        if(familyFolder.isDirectory()) {
            for(final File f: FileNames.listFiles(familyFolder)) {
                if(f.equals(new File(familyFolder, "Style"))) {
                    sb.append(listSeparator).append(f.getName());
                } else if(f.equals(new File(familyFolder, "Pictures"))) {
                    sb.append(listSeparator).append(f.getName());
                } else if(f.equals(new File(familyFolder, "Persons"))) {
                    sb.append(listSeparator).append(f.getName());
                } else if(f.equals(new File(familyFolder, "Ancestors"))) {
                    sb.append(listSeparator).append(f.getName());
                } else if(f.equals(new File(familyFolder, "Index"))) {
                    sb.append(listSeparator).append(f.getName());
                } else if(f.equals(new File(familyFolder, "Reports"))) {
                    sb.append(listSeparator).append(f.getName());
                } else if(f.getName().startsWith("Sources-")) {
                    sb.append(listSeparator).append(f.getName());
                }
            }
        }
        if(sb.length() > 0) {
            Dialogs.showWarning(
                    application,
                    new KeyedMessage("Msg|LegacyBaseFolderProblem", familyFolder, sb.toString()),
                    CheckKind.FOLDERS.getKey());
            return true;
        } else {
            return false;
        }
    }

}
