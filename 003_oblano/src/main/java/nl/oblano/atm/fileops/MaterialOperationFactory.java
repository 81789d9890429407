/*
 * Builds MaterialOperation objects and derives their target files in the export folders from a
 * base name. The single-file overloads wrap the file in a list and pass it on to the list version.
 * That version gives every source file a target that keeps the source's extension, numbering the
 * targets when there is more than one file. When a scan page is given, it also places an HTML file
 * under the same base name and gives the page every target.
 */
package nl.oblano.atm.fileops;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ScanPage;
import nl.oblano.atm.kinship.ExportFolders;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates MaterialOperation instances using MainWindow to get reference to services and data.
 */
public final class MaterialOperationFactory {

    private final static Logger LOGGER = LoggerFactory.getLogger(MaterialOperationFactory.class);

    private final MainWindow app;
    private final ExportFolders fileLocator;

    public MaterialOperationFactory(final MainWindow app) {
        this.app = app;
        fileLocator = app.getFamilyTreeController().getExportFolders();
    }

    public MaterialOperation create(final MaterialOperation.OperationType type, final File sourceFile,
                                    final String targetFileName) {
        // Passes no scan page, so no HTML file is created; the name is still used as a base, and
        // the source file's extension is appended to it.
        return create(type, sourceFile, null, targetFileName);
    }

    public MaterialOperation create(final MaterialOperation.OperationType type, final File sourceFile,
                                    final ScanPage scanPage, final String targetFileNameBase) {
        final List<File> sourceFiles = new ArrayList<>();
        sourceFiles.add(sourceFile);
        return create(type, sourceFiles, scanPage, targetFileNameBase);
    }

    public MaterialOperation create(final MaterialOperation.OperationType type, final List<File> sourceFiles,
                                    final ScanPage scanPage, final String targetFileNameBase) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Create MaterialOperation " + type + "  " + targetFileNameBase);
        }

        final List<FileTransfer> filesToCopy = new ArrayList<>();

        // Prepare HTML file
        final File htmlFile;
        final ScanPage scanPage2;
        if (scanPage != null) {
            // The HTML page shares the base name, so "letter" gives "letter.html" in the output
            // folder.
            htmlFile = fileLocator.resolveOutputFile(targetFileNameBase + ".html");
            // The files added below go to this new ScanPage, built from the one passed in, and not
            // to the passed instance.
            scanPage2 = new ScanPage(scanPage);
        } else {
            htmlFile = null;
            scanPage2 = null;
        }

        // Starts at 1 and only advances in the numbered branch.
        int count = 1;
        for (final File sourceFile : sourceFiles) {
            final String ext = ExportFolders.getFileExtension(sourceFile);
            final File targetFile;
            // Decided by the size of the whole list. One file named with base "letter" keeps that
            // name plus its extension, while two files become "letter-1" and "letter-2", each
            // followed by its own extension. An empty list gives an operation with no transfers.
            if (sourceFiles.size() == 1) {
                targetFile = fileLocator.resolveOutputFile(targetFileNameBase + ext);
            } else {
                targetFile = fileLocator.resolveOutputFile(targetFileNameBase + "-" + count++ + ext);
            }
            filesToCopy.add(new FileTransfer(sourceFile, targetFile));
            if (scanPage2 != null) {
                // Targets are added to the page in the order of the source list.
                scanPage2.addFile(targetFile);
            }
        }

        // Create operation
        final MaterialOperation operation = new MaterialOperation(app, type, filesToCopy);
        operation.setHtmlFile(htmlFile);
        operation.setScanPage(scanPage2);
        return operation;
    }

}
