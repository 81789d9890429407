package nl.oblano.atm.e.f.c.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.material.MaterialRef;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Action to show a person file.
 */
public final class ShowMaterialAction extends ParentAwareAction implements Reloadable {

    private final MainWindow application;
    private final RecordTable<? extends TableRow> selection;
    private final int materialIndex;
    private final FamilyTreeFolders archive;

    /**
     * Creates the action.
     *
     * @param application the parent window
     * @param selection   the selection container containing the person records
     */
    public ShowMaterialAction(
            final MainWindow application,
            final RecordTable<? extends TableRow> selection) {
        super(selection);
        this.application = application;
        this.selection = selection;
        // The column position is fixed here. Every row must keep the material in this column.
        materialIndex = selection.getColumnKeys().indexOf(ColumnKey.MATERIAL);
        setLabel(Literals.literal("Action|Show"));
        setToolTip(Literals.literal("Action|Show"));
        setIcon(IconLibrary.IconName.ZOOM);
        // The folders object is fetched once and reused for every invocation.
        archive = application.getFileHandler().getFolders();
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // This cast relies on reload(), which enables the action only for a single selected row
        // whose value is a MaterialRef.
        final MaterialRef materialReference = ((MaterialRef)selection.getSelectedRecord().getValue(materialIndex));
        try {
            // A multi-material that has a source takes precedence. The single material is used
            // only otherwise.
            if(materialReference.getMultiMaterial() != null && materialReference.getMultiMaterial().getSource() != null) {
                final File multiMaterialFile = application.getFileHandler().getMultiMaterialFiles()
                        .getFile(materialReference.getMultiMaterial());
                // If no file is found for the multi-material, nothing happens and no warning is
                // shown.
                if(multiMaterialFile != null) {
                    MessageDialogs.openFile(multiMaterialFile);
                }
            }
            else {
                final File materialFile = archive.getFile(materialReference.getMaterial());
                if(materialFile.exists()) {
                    // Whether to confirm is decided per material, not by file type.
                    if(materialReference.getMaterial().isConfirmationRequired()) {
                        MessageDialogs.confirmFile(getParentComponent(), materialFile);
                    }
                    else {
                        MessageDialogs.openFile(materialFile);
                    }
                }
                else {
                    // A missing single-material file gives a warning, not an exception dialog.
                    MessageDialogs.showWarning(getParentComponent(), 
                            new MessageKey("Msg|FileNotFound", materialFile));
                }
            }
        }
        catch(Exception e) {
            MessageDialogs.showException(getParentComponent(), e);
        }
    }

    @Override
    public void reload() {
        if(selection.getSelectedRecords().size() == 1) {
            final Object o = selection.getSelectedRecord().getValue(materialIndex);
            setEnabled(o instanceof MaterialRef);
        }
        else {
            setEnabled(false);
        }
    }

}
