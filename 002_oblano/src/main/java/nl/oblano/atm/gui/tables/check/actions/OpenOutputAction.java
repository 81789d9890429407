package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.messages.Literals;

/**
 * Action to open an output file of a person.
 */
public final class OpenOutputAction extends ParentAwareAction implements Reloadable {

    private final MainWindow application;
    private final RecordTable<? extends TableRow> selection;
    private final String folderName;
    private final int materialIndex;

    /**
     * Creates the action.
     *
     * @param application the parent window
     * @param selection   the selection container containing the person records
     */
    public OpenOutputAction(
            final MainWindow application,
            final RecordTable<? extends TableRow> selection) {
        this(application, selection, "Output");
    }

    /**
     * Creates the action which will open the files in the given folder.
     *
     * @param application the parent window
     * @param selection   the selection container containing the person records
     * @param folderName  the name of the folder assumed to contain the files
     */
    public OpenOutputAction(
            final MainWindow application,
            final RecordTable<? extends TableRow> selection,
            final String folderName) {
        super(selection);
        this.application = application;
        this.selection = selection;
        this.folderName = folderName;
        // The column position is looked up once here, so the table's column order must not change
        // after construction.
        materialIndex = selection.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        setName(Literals.literal("Action|Show"));
        setTooltip(Literals.literal("Action|Show"));
        setIcons(IconLibrary.IconName.ZOOM);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // This runs only when reload() has enabled the action: exactly one selected row, a
        // non-null material value, and an existing file.
        final File outputFile = getOutputFile(selection.getSelectedItem().getValue(materialIndex).toString());
        try {
            // Supported files go through a confirmation dialog first. Any other file is handed
            // straight to the system opener.
            if(MaterialUtils.isSupportedFile(outputFile, true)) {
                MessageDialogs.confirmFile(getOwnerFrame(), outputFile);
            }
            else {
                MessageDialogs.openFile(outputFile);
            }
        }
        catch(Exception e) {
            MessageDialogs.showException(getOwnerFrame(), e);
        }
    }

    @Override
    public void reload() {
        if(selection.getSelectedItems().size() == 1) {
            final Object value = selection.getSelectedItem().getValue(materialIndex);
            if(value != null) {
                // The action is enabled only when the path is an existing regular file, so a
                // missing file or a folder with that name keeps it disabled.
                setEnabled(getOutputFile(value.toString()).isFile());
            }
            else {
                setEnabled(false);
            }
        }
        else {
            setEnabled(false);
        }
    }

    private File getOutputFile(final String name) {
        // The root folder is read on every call. Example: root "/tree", folder "Output" and value
        // "a.pdf" give "/tree/Output/a.pdf".
        final File outputFolder = new File(application.getFileHandler().getFolders().getFamilyTreeFolder(), folderName);
        return new File(outputFolder, name);
    }


}
