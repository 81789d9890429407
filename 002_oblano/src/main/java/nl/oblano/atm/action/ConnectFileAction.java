/*
 * Attaches files chosen by the user to a life event or fact as a new material source.
 * actionPerformed picks the selected person or family according to the event type, lets the user
 * choose files, opens an undo mark and calls createSource. createSource may route the files
 * through a material editor and then moves them to the convention path with a MaterialOperation. A
 * null source cancels the edit. Otherwise the source is stored on the life event, or on the source
 * editor for FACT, and the edit is ended.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.SourceStatus;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.HelpKeys;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialOperation;
import nl.oblano.atm.material.MaterialOperationFactory;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.material.ScanPageParser;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;
import nl.oblano.util.InvalidInputException;

public final class ConnectFileAction extends AppAction {

    private final MainWindow window;
    private final SourceStatus sourceEditor;
    /**
     * Fixed at construction from the source editor. It decides person versus family, the help key,
     * the target path and where the new source is stored.
     */
    private final EventType eventType;
    private final FamilyTreeFolders fileLocator;
    private final MaterialOperationFactory sourceBuilder;

    public ConnectFileAction(final MainWindow window,
                             final SourceStatus sourceEditor) {
        this.window = window;
        this.sourceEditor = sourceEditor;
        this.eventType = sourceEditor.getEventType();
        setIcons(IconLibrary.IconName.LINK);
        setTooltip(Literals.literal("Title|ConnectFile"));
        this.fileLocator = window.getFileHandler().getFolders();
        this.sourceBuilder = window.getFileHandler().getMaterialOperationFactory();
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        // Get the selected person or family
        final GenealogyEntity modelItem;
        if (eventType.isPersonal()) {
            modelItem = window.getViewModel().getSelectedPerson();
        } else {
            modelItem = window.getViewModel().getSelectedFamily();
        }

        // Choose the source files
        final List<File> sourceFiles = window.getFileHandler().getSourceFileChooser().chooseFiles();
        // An empty list ends the action, and this check also guarantees that createSource can read
        // the first file.
        if (sourceFiles.isEmpty()) {
            return;
        }

        final FamilyTreeDocument document = window.getDocument();
        document.beginEdit(HelpKeys.getSourceHelpKey(eventType), modelItem);

        // Create source
        final Source source = createSource(modelItem, sourceFiles, document);
        // Each null path in createSource either showed a message first or followed a cancelled
        // material edit, so the undo mark is simply discarded.
        if (source == null) {
            document.cancelEdit();
            return;
        }

        // A life event receives the source through GenealogyUtil, while a fact's source is held by
        // the editor itself.
        if (eventType != EventType.FACT) {
            GenealogyUtil.updateLifeEventSource(modelItem, eventType, source);
        } else {
            sourceEditor.setSource(source);
        }

        document.endEdit();
    }

    /**
     * Builds the source for the chosen files, or returns null. A scan-page HTML file is parsed
     * into a material whose existing files replace the chosen ones. Several files, or one
     * supported file, get a fresh material named by the event prefix. A material, when present, is
     * edited by the user before a MOVE operation places the files at the target path.
     */
    private Source createSource(final GenealogyEntity modelItem,
                                final List<File> sourceFiles,
                                final FamilyTreeDocument document) {

        final String targetBasePath = MaterialPaths.getEventBasePath(modelItem, eventType);

        // If the new directory is problematic
        if (targetBasePath.equals("???")) {
            MessageDialogs.showInformation(window, Labels.standardFileNameProblem, ActionType.FILE_CONVENTIONS.getManualItem());
            return null;
        }

        // Check if the source is an ATM-scan-page
        List<File> files = new ArrayList<>(sourceFiles);
        Material initialMaterial = null;
        if (sourceFiles.get(0).getName().toLowerCase().endsWith(".html")) {
            try {
                final Material material = ScanPageParser.parse(sourceFiles.get(0));
                if (material != null) {
                    files.clear();
                    for (final File file: material.getFiles()) {
                        // Only files listed in the scan page that exist as regular files are kept.
                        if (file.isFile()) {
                            files.add(file);
                        }
                    }
                    // If none of the listed files exist, all their names are listed one per line
                    // in the warning and no source is made.
                    if (files.isEmpty()) {
                        String fileList = "";
                        for (final File file: material.getFiles()) {
                            fileList += "\n" + file.getName();
                        }
                        MessageDialogs.showWarning(window, new MessageKey("Msg|ScanPageContentMissing", fileList));
                        return null;
                    }
                    // The new material keeps the scan page's title and texts; its files are set
                    // below from the filtered list.
                    initialMaterial = new Material(material.getTitle());
                    initialMaterial.setTexts(material.getTexts());
                }
            } catch (final Exception e) {
                // If no material, pass to next
            }
        } else if (sourceFiles.size() > 1 || MaterialUtils.isSupportedFile(files.get(0), true)) {
            initialMaterial = new Material(MaterialPaths.getEventNamePrefix(modelItem, eventType));
        }

        // If editing is needed
        if (initialMaterial != null) {
            initialMaterial.setFiles(files);
            final Material modifiedMaterial = window.getNavigator().editMaterial(initialMaterial);
            if (modifiedMaterial == null) {
                return null;
            }
            // The edited file list is taken out of the material and then cleared from it, so the
            // files reach the operation separately from the material.
            files = new ArrayList<>(modifiedMaterial.getFiles());
            modifiedMaterial.clearFiles();
            initialMaterial = modifiedMaterial;
        }

        try {
            final String targetPath;
            if (eventType == EventType.FACT) {
                // Only facts get their path through getSafePath; life events use the base path
                // directly.
                targetPath = window.getFileHandler().getMaterialPaths().getSafePath(targetBasePath);
            } else {
                targetPath = targetBasePath;
            }
            final Material material = initialMaterial == null ? null : initialMaterial;
            final MaterialOperation operation = sourceBuilder.create(
                    MaterialOperation.OperationType.MOVE, files, material, targetPath);
            final Source source = operation.execute(document.getMaterials());
            // A null source from the operation is reported here and still returned, so the caller
            // cancels its edit.
            if (source == null) {
                MessageDialogs.showWarning(window, Literals.literal("Msg|FailedToCreateSource"));
            }
            return source;
        } catch (final InvalidInputException e) {
            MessageDialogs.showWarning(window, e.getError());
            return null;
        }
    }

}
