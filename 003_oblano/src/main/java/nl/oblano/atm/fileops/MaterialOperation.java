/*
 * Copies or moves one or more files into the managed folders, can write an HTML scan page that
 * lists them, and then supplies a Source that points at the result. The caller sets the optional
 * HTML file, scan page and file to remove, calls execute with a FileManager, and only after it
 * succeeds can getSource build anything. execute validates every file before it transfers any of
 * them. It then transfers the files, writes the scan page, removes the extra file, and for moves
 * deletes source folders that are left empty, but only inside managed locations.
 */
package nl.oblano.atm.fileops;

import java.io.File;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.ScanPage;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.core.AppException;
import nl.oblano.zip.FileNames;
import nl.oblano.text.KeyedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operations on material files and source material data.
 */
public final class MaterialOperation {

    public enum OperationType {
        COPY,
        MOVE
    }

    private static final Logger logger = LoggerFactory.getLogger(MaterialOperation.class);
    private final OperationType type;

    /**
     * Source and target pairs; when there is no scan page, the first target becomes the material
     * that the Source points to.
     */
    private final List<FileTransfer> files;

    private File htmlFile;
    private ScanPage scanPage;

    private File removeFile;

    private Source source;

    /**
     * Set only at the very end of a fully successful execute; until then getSource returns null.
     */
    private boolean executed;

    private final ExportFolders fileLocator;
    private final SimpleViewerPage sourceCreator;

    public MaterialOperation(final MainWindow application, final OperationType type, final List<FileTransfer> files) {
        super();
        this.type = type;
        this.files = files;
        fileLocator = application.getFamilyTreeController().getExportFolders();
        sourceCreator = application.getFamilyTreeController().getSimpleViewerPage();
    }

    /**
     * Builds the Source once and caches it. With a scan page it comes from the HTML file and page
     * through the viewer page creator; without one it comes from the first target file.
     */
    public Source getSource() {
        if (executed) {
            if (source == null) {
                final SourceMaterial sourceMaterial;
                if (hasScanPage()) {
                    sourceMaterial = sourceCreator.createSource(htmlFile, scanPage);
                } else {
                    sourceMaterial = new SourceMaterial(fileLocator.toMediaObject(getTargetFile()));
                }
                source = new Source(sourceMaterial);
            }
        }
        return source;
    }

    public void setHtmlFile(final File htmlFile) {
        this.htmlFile = htmlFile;
    }

    public void setScanPage(final ScanPage scanPage) {
        this.scanPage = scanPage;
    }

    public void setRemoveFile(final File removeFile) {
        this.removeFile = removeFile;
    }

    /**
     * Both values are required; an HTML file without a page, or a page without an HTML file,
     * counts as no scan page.
     */
    public boolean hasScanPage() {
        return htmlFile != null && scanPage != null;
    }

    /**
     * Prefers the HTML page, then the first transfer target, and otherwise returns null.
     */
    public File getTargetFile() {
        if (hasScanPage()) {
            return htmlFile;
        } else if (!files.isEmpty()) {
            return files.get(0).getTargetFile();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Operation " + type + ", files " + files + ", HTML file " + htmlFile + ", remove file " + removeFile;
    }

    public boolean execute(final FileManager fileManager) throws AppException {
        if (logger.isDebugEnabled()) {
            logger.debug("MaterialOperation - execute");
        }

        // Check source file and destination file
        if (htmlFile != null && htmlFile.exists()) {
            throw new AppException(new KeyedMessage("Msg|FileAlreadyExists", htmlFile));
        }
        // Every pair is checked before any transfer, so a validation error leaves the disk
        // unchanged. A source must exist even when it needs no transfer, but a clash with an
        // existing target only matters when a transfer is required.
        for (final FileTransfer copy : files) {
            if (!copy.getSourceFile().exists()) {
                throw new AppException(new KeyedMessage("Msg|FileNotFound", copy.getSourceFile()));
            } else if (copy.isTransferRequired() && copy.getTargetFile().exists()) {
                throw new AppException(new KeyedMessage("Msg|FileAlreadyExists", copy.getTargetFile()));
            }
        }

        // Transfer files
        for (final FileTransfer copy : files) {
            if (copy.isTransferRequired()) {
                final boolean result;
                if (type == OperationType.MOVE) {
                    result = fileManager.moveFile(copy.getSourceFile(), copy.getTargetFile());
                } else {
                    result = fileManager.copyFile(copy.getSourceFile(), copy.getTargetFile());
                }
                // Returns at the first failed transfer. Files handled earlier keep their new
                // location and executed stays false, so getSource keeps returning null.
                if (!result) {
                    return false;
                }
            }
        }

        // Add scan page
        if (hasScanPage()) {
            if (!fileManager.createScanPage(htmlFile, scanPage)) {
                return false;
            }
        }

        // Remove a file
        if (removeFile != null) {
            // The result of the removal is not checked and does not change the return value.
            fileManager.removeFile(removeFile);
        }

        // Remove empty folders
        if (type == OperationType.MOVE) {
            for (final FileTransfer copy : files) {
                final File sourceFolder = copy.getSourceFile().getParentFile();
                if (sourceFolder != null && sourceFolder.exists()) {
                    // A folder is deleted only when it lists no files and lies inside a managed
                    // location.
                    if (FileNames.listFiles(sourceFolder).isEmpty()) {
                        if (isInManagedFolder(sourceFolder)) {
                            fileManager.removeDirectory(sourceFolder);
                        }
                    }
                }
            }
        }

        executed = true;
        return true;
    }

    /**
     * Prefix checks against the source folders, the unused folder and two name prefixes under the
     * inbox. The separator appended to the source and unused folders stops, for example,
     * "/media/src" from matching "/media/src2". The inbox checks end in "Pictures" and "Sources-"
     * with no trailing separator, so "Pictures2" or "Sources-x" below the inbox also match.
     */
    private boolean isInManagedFolder(final File folder) {
        final String path = folder.getPath();

        // Source folder
        for (final File folder2 : fileLocator.listSourceFolders()) {
            if (path.startsWith(folder2.getPath() + File.separator)) {
                return true;
            }
        }

        // Unused folder
        if (path.startsWith(fileLocator.getUnusedFolder() + File.separator)) {
            return true;
        }

        // Inbox folder
        if (path.startsWith(fileLocator.getInboxFolder() + File.separator + "Pictures")) {
            return true;
        }
        if (path.startsWith(fileLocator.getInboxFolder() + File.separator + "Sources-")) {
            return true;
        }

        // No managed folder
        return false;
    }

}
