/*
 * Handles files dropped onto the portrait panel and turns each one into a portrait of the selected
 * person. It accepts only file-list transfers and first checks that every dropped file is a
 * supported material. The first file decides the mode for the whole batch: if it lies under the
 * inbox folder, all files are moved; otherwise all are copied. The portrait manager chooses each
 * target file name. Each successful move or copy adds a Portrait whose path comes from the folder
 * helper, and all of them fall inside one begin/end edit on the document.
 */
package nl.oblano.atm.editor.lifeevent;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.List;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.PortraitFolder;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.material.PortraitManager;
import nl.oblano.atm.text.Labels;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

/**
 * This class takes care of the process when files are dropped on a portrait panel.
 * Files from the inbox are moved, all other files are copied into the family tree directory structure.
 */
public class PortraitDropHandler extends DropTargetAdapter {

    /**
     * The main window supplies the document, the view model, the file handler and the parent for
     * every dialog shown during a drop.
     */
    private final MainWindow application;
    private final FamilyTreeFolders portraitFiles;
    private final PortraitManager fileNamer;

    public PortraitDropHandler(final MainWindow application) {
        this.application = application;
        portraitFiles = application.getFileHandler().getFolders();
        fileNamer = application.getFileHandler().getPortraitManager();
    }

    /**
     * The drag-phase callbacks do nothing, so no drag-under feedback is given; acceptance is
     * decided only in drop.
     */
    @Override
    public void dragEnter(final DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(final DropTargetEvent dte) {
    }

    @Override
    public void dragOver(final DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(final DropTargetDragEvent dtde) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void drop(final DropTargetDropEvent dtde) {
        // Records whether acceptDrop has already been called, so the catch block rejects the drop
        // only when it was never accepted.
        boolean accepted = false;
        try {
            final Transferable tr = dtde.getTransferable();
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                accepted = true;
                final List<File> fileList = (List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor);
                // Completion is signalled as soon as the file list is read, before validation and
                // import, so a later warning or failed copy does not mark the transfer itself as
                // failed.
                dtde.dropComplete(true);
                // Only the first file decides between inbox (move) and miscellaneous (copy); an
                // empty list throws here and ends in the generic error dialog.
                final PortraitFolder targetFolder = getTargetFolder(fileList.get(0));
                // Every file is validated before any import starts, so one unsupported file
                // cancels the whole drop with a warning that names it.
                final Translatable unsupportedFile = checkFilesSupported(fileList, targetFolder);
                if (unsupportedFile != null) {
                    MessageDialogs.showWarning(application, unsupportedFile);
                } else {
                    importFiles(fileList, targetFolder);
                }
            } else {
                dtde.rejectDrop();
            }
        } catch (final Exception e) {
            if (!accepted) {
                dtde.rejectDrop();
            }
            MessageDialogs.showError(application, Literals.literal("Msg|UnexpectedError"));
        }
    }

    /**
     * Returns INBOX when the file lies anywhere below the configured inbox folder, and
     * MISCELLANEOUS in every other case.
     */
    private PortraitFolder getTargetFolder(final File file) {
        if (FileUtils.isDescendant(portraitFiles.getInboxFolder(), file)) {
            return PortraitFolder.INBOX;
        } else {
            return PortraitFolder.MISCELLANEOUS;
        }
    }

    private void importFiles(final List<File> fileList, final PortraitFolder targetFolder) {

        // Import goes ahead only when isFamilyTreeLocked returns true; otherwise the drop ends
        // here without any message.
        if (!application.isFamilyTreeLocked()) {
            return;
        }

        final Person person = application.getViewModel().getSelectedPerson();

        // The target file names are built from the person's name, so a name that cannot be split
        // stops the import with a warning that points to the file conventions manual item.
        if (!NameUtils.hasSplittableName(person)) {
            MessageDialogs.showWarning(application, Labels.standardFileNameProblem, ActionType.FILE_CONVENTIONS.getManualItem());
            return;
        }

        final FamilyTreeDocument familyTree = application.getDocument();

        // Every portrait added in the loop belongs to this one edit, which endEdit closes after
        // the last file.
        familyTree.beginEdit("Edit|Portrait|Connect", person);

        // Each file is handled on its own: a failed move or copy, or an AppException while naming
        // the target, is reported and the loop continues with the remaining files.
        for (final File source: fileList) {
            try {
                final File destination = fileNamer.getTargetFile(person, source);
                final Portrait portrait = new Portrait(portraitFiles.toMediaPath(destination));
                if (targetFolder == PortraitFolder.INBOX) {
                    if (familyTree.getMaterials().moveFile(source, destination)) {
                        person.addPortrait(portrait);
                    } else {
                        MessageDialogs.showError(application, new MessageKey("Msg|FailedToMoveAToB", source, destination));
                    }
                } else {
                    if (familyTree.getMaterials().copyFile(source, destination)) {
                        person.addPortrait(portrait);
                    } else {
                        MessageDialogs.showError(application, new MessageKey("Msg|FailedToCopyAToB", source, destination));
                    }
                }
            } catch (final AppException e) {
                MessageDialogs.showWarning(application, e.getError());
            }
        }

        familyTree.endEdit();
    }

    /**
     * Returns a message for the first unsupported file in list order, or null when all files pass.
     */
    private static Translatable checkFilesSupported(final List<File> files, final PortraitFolder targetFolder) {

        for (final File file: files) {
            if (!MaterialUtils.isSupportedFile(file, true)) {
                return new MessageKey("Msg|FileNotSupported", file);
            }
        }

        return null;
    }

}
