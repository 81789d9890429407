/*
 * Renames the media file of the selected portrait and repoints every portrait that shares that
 * file, as one undoable edit. It refuses when the shared material group is mixed, when the
 * extension would change, or when a different file with the new name already exists. The file is
 * moved through the document's materials, and only if that succeeds is each sharing portrait
 * replaced with a copy carrying the new media path. Fact editor updates stay blocked from before
 * beginEdit until after endEdit.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.material.MaterialEntry;
import nl.oblano.atm.material.MaterialGroup;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * Renames the portrait file.
 */
public final class PortraitRenameAction extends AppAction {


    private final MainWindow window;
    private final FamilyTreeFolders materialManager;


    /**
     * Created on first use and then reused for later renames.
     */
    private FileNameDialog fileDialog;


    public PortraitRenameAction(final MainWindow window) {
        this.window = window;
        materialManager = window.getFileHandler().getFolders();
        setName(new EllipsisMessage("Action|Portrait|Rename"));
        setIcons(IconLibrary.IconName.PENCIL);
        setTooltip(Literals.literal("Action|Portrait|Rename"));
        setActionCommand("PortraitRenameAction");
        setAccelerators(null, window.getSettings().getShortcut("PortraitRenameAction"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        final Person person = window.getViewModel().getSelectedPerson();
        final Portrait portrait = window.getViewModel().getSelectedPortrait();
        final File oldFile = materialManager.getMediaFile(portrait.getMaterial());
        // Collects every entry in the genealogy data that uses this material; each one receives a
        // replacement portrait after the move.
        final List<MaterialEntry> material= MaterialUtils.getSharedWith(
                window.getGenealogyData(), portrait.getMaterial());
        final MaterialGroup media = new MaterialGroup(portrait.getMaterial(), material);
        if(media.isMixed()) {
            MessageDialogs.showWarning(window, Literals.literal("Msg|MixedMaterialRestriction"));
            return;
        }

        // Open file dialog
        if(fileDialog == null) {
            fileDialog = new FileNameDialog(window);
        }
        fileDialog.setFileName(oldFile.getName());
        fileDialog.setVisible(true);
        if(fileDialog.isCancelled()) {
            return;
        }
        final String newName = fileDialog.getFileName();
        // An unchanged name ends the action without opening an edit.
        if(oldFile.getName().equals(newName)) {
            return;
        }
        final File newFile = new File(oldFile.getParentFile(), newName);
        // The extension is not allowed to change
        if(!FileUtils.getFileExtension(oldFile).equals(FileUtils.getFileExtension(newFile))) {
            MessageDialogs.showWarning(window, Literals.literal("Msg|FileExtensionChangeRestriction"));
            return;
        }
        // File.equals follows the platform's rules, so on a file system that ignores case,
        // renaming "photo.jpg" to "Photo.jpg" gives an equal file and is not refused.
        if(newFile.isFile() && !newFile.equals(oldFile)) {
            MessageDialogs.showWarning(window, new MessageKey("Msg|FileAlreadyExists", newFile));
            return;
        }
        // Update
        window.getFactEditor().setUpdatesBlocked(true);
        final FamilyTreeDocument treeDocument = window.getDocument();
        treeDocument.beginEdit("Edit|Portrait|Rename", person);
        // The new media path is computed once and shared by every replaced portrait.
        final MediaPath newMediaPath = materialManager.toMediaPath(newFile);
        if(treeDocument.getMaterials().moveFile(oldFile, newFile)) {
            for(final MaterialEntry mediaEntry: material) {
                // A copy is built and swapped in with replacePortrait, so the old portrait object
                // itself is left unchanged; each owner is treated as a Person.
                final Portrait newPortrait = new Portrait(mediaEntry.getPortrait());
                newPortrait.setMaterial(newMediaPath);
                ((Person)mediaEntry.getOwner()).replacePortrait(mediaEntry.getPortrait(), newPortrait);
            }
        }
        else {
            // If the move fails, the edit is still closed below, with no portrait changed.
            MessageDialogs.showError(window, new MessageKey("Msg|FailedToMoveAToB", oldFile, newFile));
        }
        treeDocument.endEdit();
        window.getFactEditor().setUpdatesBlocked(false);
    }


}
