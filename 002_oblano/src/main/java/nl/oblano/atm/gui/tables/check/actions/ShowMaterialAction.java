/*
 * Opens the file behind the MaterialRef in the selected row's MATERIAL column. When the reference
 * carries source material with a source record, the first file of that source material is opened
 * directly. Otherwise the reference's own media file is opened, after a confirmation dialog for
 * supported types; if that file does not exist, a warning is shown instead. reload enables the
 * action only for exactly one selected row whose MATERIAL cell is a MaterialRef. Any exception
 * while opening is shown in a dialog.
 */
package nl.oblano.atm.gui.tables.check.actions;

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
import nl.oblano.atm.material.MaterialUtils;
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
        materialIndex = selection.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        setName(Literals.literal("Action|Show"));
        setTooltip(Literals.literal("Action|Show"));
        setIcons(IconLibrary.IconName.ZOOM);
        archive = application.getFileHandler().getFolders();
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final MaterialRef materialReference = ((MaterialRef)selection.getSelectedItem().getValue(materialIndex));
        try {
            // Source-record case: only a null file is skipped, and the file is not checked for
            // existence before it is opened.
            if(materialReference.getSourceMaterial() != null && materialReference.getSourceMaterial().getSourceRecord() != null) {
                final File multiMaterialFile = archive.getMediaFile(materialReference.getSourceMaterial().getFirstFile());
                if(multiMaterialFile != null) {
                    MessageDialogs.openFile(multiMaterialFile);
                }
            }
            else {
                final File materialFile = archive.getMediaFile(materialReference.getMaterial());
                // A missing file gives a warning naming its path instead of an attempt to open it.
                if(materialFile.exists()) {
                    // Supported files go through the confirmation dialog first, as in OpenOutputAction.
                    if(MaterialUtils.isSupportedFile(materialFile, true)) {
                        MessageDialogs.confirmFile(getOwnerFrame(), materialFile);
                    }
                    else {
                        MessageDialogs.openFile(materialFile);
                    }
                }
                else {
                    MessageDialogs.showWarning(getOwnerFrame(), 
                            new MessageKey("Msg|FileNotFound", materialFile));
                }
            }
        }
        catch(Exception e) {
            MessageDialogs.showException(getOwnerFrame(), e);
        }
    }

    @Override
    public void reload() {
        if(selection.getSelectedItems().size() == 1) {
            final Object o = selection.getSelectedItem().getValue(materialIndex);
            // instanceof is also false for null, so an empty cell keeps the action disabled.
            setEnabled(o instanceof MaterialRef);
        }
        else {
            setEnabled(false);
        }
    }

}
