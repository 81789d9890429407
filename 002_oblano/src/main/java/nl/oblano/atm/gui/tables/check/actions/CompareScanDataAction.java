/*
 * For the single selected row, shows the material stored in the genealogy source record beside the
 * material parsed from that record's legacy scan page file. The two appear in read-only, non-modal
 * ScanDataModifyDialog windows. Both are reached through the MaterialView in the EVENT_INFO
 * column. The windows are created on first use and reused afterwards. reload enables the action
 * only for exactly one selected row whose source record has a legacy scan page, and
 * actionPerformed relies on that state.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.dialog.ScanDataModifyDialog;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialConverter;
import nl.oblano.atm.material.MaterialView;
import nl.oblano.atm.material.ScanPageParser;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Action class to compare the data saved with the scan with the data from
 * the genealogy tree.
 */
public final class CompareScanDataAction extends ParentAwareAction implements Reloadable {

    /**
     * Both windows are 600 by 450 at y 200; the second starts at x 820, 20 pixels to the right of
     * the first one's edge at 200 + 600 = 800.
     */
    private static final Rectangle FIRST_BOUNDS  = new Rectangle(200, 200, 600, 450);
    private static final Rectangle SECOND_BOUNDS = new Rectangle(820, 200, 600, 450);

    private final RecordTable<PersonRow> selection;
    private final FamilyTreeFolders archive;
    private final MaterialConverter materials;
    private final int eventInfoIndex;
    private final int materialIndex;
    private ScanDataModifyDialog firstWindow;
    private ScanDataModifyDialog secondWindow;

    /**
     * Creates the action.
     *
     * @param application the parent application
     * @param selection   the selection container containing the person records
     */
    public CompareScanDataAction(
            final MainWindow application,
            final RecordTable<PersonRow> selection) {
        super(selection);
        this.selection = selection;
        eventInfoIndex = selection.getConfig().getColumnIndex(ColumnKey.EVENT_INFO);
        materialIndex = selection.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        archive = application.getFileHandler().getFolders();
        materials = application.getFileHandler().getMaterialConverter();
        setName(Literals.literal("Action|Material|CompareScanData"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Assumes the state that reload checked: exactly one selected row, whose EVENT_INFO cell
        // is a MaterialView with a legacy scan page.
        final MaterialView materialView = ((MaterialView)selection.getSelectedItem().getValue(eventInfoIndex));
        final SourceMaterial sourceMaterial = materialView.getEvent().getSource().getSourceMaterial();
        // The first window shows the genealogy side, converted from the source record by
        // MaterialConverter.
        final Material material = materials.fromGenealogy(sourceMaterial.getSourceRecord());
        if(firstWindow == null) {
            firstWindow = new ScanDataModifyDialog(getOwnerFrame());
            firstWindow.setEditMode(false);
            firstWindow.setModal(false);
        }
        firstWindow.showMaterial(material);
        firstWindow.setBounds(FIRST_BOUNDS);
        final File materialFile = archive.getMediaFile(sourceMaterial.getSourceRecord().getLegacyScanPage());
        try {
            // Any failure while parsing the scan page file or filling the second window ends in an
            // error naming the file. By then the first window is already filled, and the second
            // keeps whatever it showed before.
            final Material scanPageMaterial = ScanPageParser.parse(materialFile);
            if(secondWindow == null) {
                secondWindow = new ScanDataModifyDialog(getOwnerFrame());
                secondWindow.setEditMode(false);
                secondWindow.setModal(false);
                secondWindow.setDialogTitle(
                        Literals.literal("Title|ScanPageContents"));
            }
            secondWindow.showMaterial(scanPageMaterial);
            secondWindow.setBounds(SECOND_BOUNDS);
        }
        catch(Exception e) {
            MessageDialogs.showError(getOwnerFrame(),
                    new MessageKey("Msg|FailedToLoad", materialFile));
        }
    }

    @Override
    public void reload() {
        // Enabled only for exactly one selected row; with none or several there is no single pair
        // to compare.
        boolean valid = selection.getSelectedItems().size() == 1;
        if(valid) {
            final MaterialView materialView =
                    ((MaterialView)selection.getSelectedItem().getValue(eventInfoIndex));
            final SourceMaterial sourceMaterial = materialView.getEvent().getSource().getSourceMaterial();
            valid = sourceMaterial.getSourceRecord().getLegacyScanPage() != null;
        }
        setEnabled(valid);
    }

}
