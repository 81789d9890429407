/*
 * Moves the media files of selected rows into the inbox or the unused folder; the constructor's
 * Destination fixes which one per instance. For each movable row, actionPerformed resolves the
 * file from the material path and asks FamilyTreeFolders for the matching target folder. It then
 * moves the file there under the same name with MaterialFileManager and removes the row if the
 * move succeeded. A row is movable only when it has a NullPerson and its file exists. When the
 * table config is a MaterialLinkCheckPopupFactory, the row's state must also be the unused-file
 * label. reload enables the action when the tree is locked and at least one selected row is
 * movable.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.check.tabs.MaterialLinkCheckPopupFactory;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.material.MaterialFileManager;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

/**
 * This action moves all selected materials in the list to the inbox or to the unused folder.
 */

public final class MoveMaterialAction extends ParentAwareAction implements Reloadable {

    /**
     * Selects both the action's name and the target folder.
     */
    public enum Destination {INBOX, UNUSED}

    private final MainWindow controller;
    private final RecordTable<PersonRow> list;
    private final Destination destination;
    @SuppressWarnings("FieldCanBeLocal")
    private final int materialIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private final int stateIndex;
    /**
     * Resolves media paths to files and supplies the inbox and unused target folders.
     */
    private final FamilyTreeFolders fileManager;
    /**
     * Performs the moves; its boolean result decides whether a row leaves the table.
     */
    private final MaterialFileManager mover;

    /**
     * Constructor.
     *
     * @param controller  The main controller
     * @param list        The list in which the entries are
     * @param destination The destination of the materials
     */
    public MoveMaterialAction(final MainWindow controller, final RecordTable<PersonRow> list, Destination destination) {
        super(list);
        this.controller = controller;
        this.list = list;
        this.destination = destination;
        materialIndex = list.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        stateIndex = list.getConfig().getColumnIndex(ColumnKey.STATE);
        fileManager = controller.getFileHandler().getFolders();
        mover = new MaterialFileManager(controller);
        if (destination == Destination.INBOX) {
            setName(Literals.literal("Action|Move|ToInbox"));
        } else {
            setName(Literals.literal("Action|Move|ToUnused"));
        }
        // Starts disabled; only reload switches it on.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        for (PersonRow row : list.getSelectedItems()) {
            // Rows that fail the check are skipped without any message.
            if (!isMovable(row)) {
                continue;
            }
            File file = fileManager.getMediaFile(new MediaPath(row.getValue(materialIndex).toString()));
            File folder;
            if (destination == Destination.INBOX) {
                // The target folder is derived from the file itself.
                folder = fileManager.getInboxFolderFor(file);
            } else {
                folder = fileManager.getUnusedFolderFor(file);
            }
            // A failed move leaves the row in the table.
            if (mover.moveFile(file, new File(folder, file.getName()))) {
                list.removeItem(row);
            }
        }
        list.clearSelection();
        list.refreshData();
    }

    @Override
    public void reload() {
        if (!controller.isFamilyTreeLocked()) {
            setEnabled(false);
            return;
        }
        boolean flag = false;
        for (PersonRow row : list.getSelectedItems()) {
            if (isMovable(row)) {
                flag = true;
                break;
            }
        }
        setEnabled(flag);
    }

    private boolean isMovable(final PersonRow personRow) {
        if (personRow.getPerson() instanceof NullPerson) {
            // This extra state check applies only to this config; in other tables any NullPerson
            // row whose file exists counts as movable.
            if (list.getConfig() instanceof MaterialLinkCheckPopupFactory) {
                if (personRow.getValue(stateIndex) != Labels.fileUnused) {
                    return false;
                }
            }
            // A file that is already gone makes the row non-movable.
            return fileManager.getMediaFile(new MediaPath(personRow.getValue(materialIndex).toString())).exists();
        } else {
            return false;
        }
    }

}
