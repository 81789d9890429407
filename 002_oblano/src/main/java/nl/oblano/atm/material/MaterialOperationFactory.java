/*
 * Builds a MaterialOperation by computing a target file for each source file, from one target path
 * given without extension. Each source keeps its own extension. When several files are given, the
 * targets are numbered -1, -2 and so on, in list order. When a Material is passed, a new Material
 * built from it collects the target files, and the operation uses it to create its Source.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.filter.FamilyTreeFolders;

/**
 * This class creates operations on material.
 *
 */
public final class MaterialOperationFactory {

    private final MainWindow application;
    private final FamilyTreeFolders repository;

    public MaterialOperationFactory(final MainWindow application) {
        this.application = application;
        this.repository = application.getFileHandler().getFolders();
    }

    public MaterialOperation create(final MaterialOperation.OperationType operationType, final File file,
            final Material source, final String targetPathWithoutExtension) {
        // Wraps the single file in a list, so it gets the plain target path without a number.
        return create(operationType, Collections.singletonList(file), source, targetPathWithoutExtension);
    }

    public MaterialOperation create(final MaterialOperation.OperationType operationType, final List<File> files,
            final Material source, final String targetPathWithoutExtension) {
        // create list of files with new path's
        final List<FileRename> fileMovements = new ArrayList<>();
        final Material targetMaterial;
        // Without a source Material, the operation later builds its Source from the first target
        // file alone.
        if (source != null) {
            targetMaterial = new Material(source);
        } else {
            targetMaterial = null;
        }
        int n = 1;
        for (final File sourceFile : files) {
            final String extension = MaterialUtils.getExtension(sourceFile);
            final File targetFile;
            // For example, a target path Sources/x with two files a and b, in that order, gives
            // Sources/x-1 and Sources/x-2, each followed by its own extension.
            if (files.size() == 1) {
                targetFile = repository.getMediaFile(new MediaPath(targetPathWithoutExtension + extension));
            } else {
                targetFile = repository.getMediaFile(new MediaPath(targetPathWithoutExtension + ("-" + n++) + extension));
            }
            fileMovements.add(new FileRename(sourceFile, targetFile));
            if (targetMaterial != null) {
                targetMaterial.addFile(targetFile);
            }
        }
        // create the operation
        final MaterialOperation operation = new MaterialOperation(application, operationType, fileMovements);
        // Passing null here is allowed, and it selects the first-target fallback in createSource.
        operation.setSourceData(targetMaterial);
        return operation;
    }

}
