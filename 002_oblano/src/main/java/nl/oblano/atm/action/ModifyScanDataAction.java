/*
 * Shows or edits the scan data of the material source in a source reference field. When the family
 * tree is not locked, the material is only displayed. Otherwise the user edits it inside one undo
 * mark: files removed from the material are moved to an unused folder, and added files are moved
 * and renamed under the source's path. On success the source is rebuilt from the edited material
 * and replaced in the genealogy data; if any move fails, the edit is cancelled. updateState
 * switches the label between modify and show to match the lock state.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.editor.field.SourceReferenceField;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialConverter;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

public final class ModifyScanDataAction extends TextComponentAction {

    private final MainWindow window;
    private final SourceReferenceField sourceView;
    private final FamilyTreeFolders fileLocator;
    private final MaterialConverter materialFactory;

    public ModifyScanDataAction(final MainWindow window,
                                final SourceReferenceField sourceView) {
        this.window = window;
        this.sourceView = sourceView;
        this.fileLocator = window.getFileHandler().getFolders();
        this.materialFactory = window.getFileHandler().getMaterialConverter();
        setName(new EllipsisMessage("Action|Material|ModifyScanData"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        final Source source = sourceView.getSource();
        final SourceMaterial sourceMaterial = source.getSourceMaterial();
        // The editor works on a Material converted from the stored record, and toGenealogy
        // converts the edited result back at the end.
        final Material initialMaterial = materialFactory.fromGenealogy(sourceMaterial.getSourceRecord());

        // If the familyTree is not locked
        if (!window.isFamilyTreeLocked()) {
            // Show the material.
            window.getNavigator().showMaterial(initialMaterial);
            return;
        }

        final EventType eventType = sourceView.getEventType();
        final GenealogyEntity modelItem;
        if (eventType.isPersonal()) {
            modelItem = window.getViewModel().getSelectedPerson();
        } else {
            modelItem = window.getViewModel().getSelectedFamily();
        }

        // Get the modified material
        final Material modifiedMaterial = window.getNavigator().editMaterial(initialMaterial);
        // Cancelling the edit, or returning an equal material, ends the action without touching
        // any file.
        if (modifiedMaterial == null || modifiedMaterial.equals(initialMaterial)) {
            return;
        }

        // The record's own reference is preferred, and only a record without one falls back to the
        // conventional event path.
        String pathPrefix = sourceMaterial.getSourceRecord().getReference();
        if (pathPrefix == null) {
            pathPrefix = MaterialPaths.getEventBasePath(modelItem, eventType);
        }

        // If the new directory is problematic
        if (pathPrefix.equals("???")) {
            MessageDialogs.showInformation(window, Labels.standardFileNameProblem, ActionType.FILE_CONVENTIONS.getManualItem());
            return;
        }

        // Get the target directory
        final String targetDirectory = fileLocator.getFile(pathPrefix).getPath();

        // Determine which files are added and/or removed
        final List<File> addedFiles = new ArrayList<>();
        final List<File> removedFiles = new ArrayList<>();
        for (final File file: modifiedMaterial.getFiles()) {
            if (!initialMaterial.getFiles().contains(file)) {
                addedFiles.add(file);
            }
        }
        for (final File file: initialMaterial.getFiles()) {
            if (!modifiedMaterial.getFiles().contains(file)) {
                removedFiles.add(file);
            }
        }

        final FamilyTreeDocument document = window.getDocument();
        document.beginEdit("Edit|ModifyScanData", sourceMaterial.getFirstFile());

        boolean success = true;

        // Remove obsolete files
        for (final File file: removedFiles) {
            // The loop stops at the first failed move, and the edit is then cancelled below.
            if (!success) {
                break;
            }
            // Files no longer on disk are skipped and do not change success.
            if (file.exists()) {
                final File directory = fileLocator.getUnusedFolderFor(file);
                success = document.getMaterials().moveFile(file, new File(directory, file.getName()));
            }
        }

        // Insert new files
        for (final File file: addedFiles) {
            if (!success) {
                break;
            }
            // With prefix P, a one-file material gets P plus the extension, for example P.jpg.
            // Otherwise each added file starts at P-1.jpg, and if that exists the loop tries
            // P-2.jpg, P-3.jpg and so on. For a single file whose P.jpg exists, the loop tries
            // P-1.jpg next because counter is still 1.
            final String extension = MaterialUtils.getExtension(file);
            int counter = 1;
            final File target;
            if (modifiedMaterial.getFiles().size() == 1) {
                target = new File(targetDirectory + extension);
            } else {
                target = new File(targetDirectory + "-" + counter + extension);
                counter++;
            }
            File testFile = target;
            while (testFile.exists()) {
                testFile = new File(targetDirectory + "-" + counter + extension);
                counter++;
            }
            // The material is pointed at the new location before the move, so the source built
            // below refers to the renamed file.
            modifiedMaterial.replaceFile(file, testFile);
            success = document.getMaterials().moveFile(file, testFile);
        }

        if (success) {
            final Source modifiedSource =
                    new Source(materialFactory.toGenealogy(modifiedMaterial));
            // The old source is swapped for the new one in the genealogy data, and a fact's event
            // model is given the new source separately below.
            GenealogyUtil.replaceSource(window.getGenealogyData(), source, modifiedSource);
            document.endEdit();
            if (sourceView.getEventType() == EventType.FACT) {
                sourceView.getEventModel().setSource(modifiedSource);
            }
            MessageDialogs.showInformation(window, Literals.literal("Msg|ScanDataModified"));
        } else {
            document.cancelEdit();
            MessageDialogs.showError(window, Literals.literal("Msg|FailedToModifyScanData"));
        }
    }

    @Override
    public boolean isAlwaysEnabled() {
        return false;
    }

    @Override
    public void updateState(final JTextComponent textComponent) {
        final Source source = sourceView.getSource();
        final boolean hasSourceRecord =
                source != null && source.hasMaterial() &&
                source.getSourceMaterial().getSourceRecord() != null;
        // Both branches enable the action under the same condition; only the label differs, modify
        // when locked and show when not.
        if (window.isFamilyTreeLocked()) {
            setName(new EllipsisMessage("Action|Material|ModifyScanData"));
            setEnabled(hasSourceRecord);
        } else {
            setName(new EllipsisMessage("Action|Material|ShowScanData"));
            setEnabled(hasSourceRecord);
        }
    }

}
