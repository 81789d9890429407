/*
 * Accepts files dropped onto a component and attaches them as portraits of the currently selected
 * person. drop accepts only file lists and completes the drop protocol at once. It then checks the
 * type of every file, and copyPortraits moves files out of the store's inbox, or copies files from
 * anywhere else, into the store under one logged action. The other drag callbacks do nothing, so
 * no feedback is given before the drop. Failures are reported through dialogs instead of being
 * thrown to the caller.
 */
package nl.oblano.atm.editor.family;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.List;

import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.general.FolderType;
import nl.oblano.atm.data.general.ListType;
import nl.oblano.atm.material.FileTypes;
import nl.oblano.atm.material.PortraitFileNamer;
import nl.oblano.atm.message.Messages;
import nl.oblano.atm.util.FileStore;
import nl.oblano.atm.util.PersonValidator;
import nl.oblano.application.util.Dialogs;
import nl.oblano.exception.ApplicationException;
import nl.oblano.file.FileUtils;
import nl.oblano.text.MessageText;
import nl.oblano.text.Text;
import nl.oblano.text.Translator;

/**
 * This drop handler makes it possible to drop a list of files onto the person editor panel.
 */
public class PortraitDropHandler extends DropTargetAdapter {

    private final Application app;
    private final FileStore portraitStore;
    private final PortraitFileNamer portraitNamer;

    /**
     * The store and the namer are fetched once here and used for every later drop.
     */
    public PortraitDropHandler(final Application app) {
        this.app = app;
        this.portraitStore = app.getServices().getFileStore();
        this.portraitNamer = app.getServices().getPortraitFileNamer();
    }

    @Override
    public void dragEnter(final DropTargetDragEvent event) {
        // Empty method. We have nothing to do here.
    }

    @Override
    public void dragExit(final DropTargetEvent event) {
        // Empty method. We have nothing to do here.
    }

    @Override
    public void dragOver(final DropTargetDragEvent event) {
        // Empty method. We have nothing to do here.
    }

    @Override
    public void dropActionChanged(final DropTargetDragEvent event) {
        // Empty method. We have nothing to do here.
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void drop(final DropTargetDropEvent event) {
        // These flags record how far the drop protocol got, so the catch block can end it the
        // right way: reject if never accepted, report failure if accepted but not completed, and
        // do nothing more if already completed.
        boolean accepted = false;
        boolean completed = false;
        try {
            final Transferable tr = event.getTransferable();
            if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                accepted = true;
                final List<File> response = (List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor);
                // The drop is completed as soon as the data is read, before checks and copying, so
                // later problems show only as dialogs.
                event.dropComplete(true);
                completed = true;
                // All dropped files are assumed to be in the same folder as the first one
                final FolderType folderTag = folderOf(response.get(0));
                // The whole list is checked before anything is copied, so one unsupported file
                // stops the entire drop.
                final Text errorMsg = checkFiles(response, folderTag);
                if(errorMsg != null) {
                    Dialogs.showWarning(app, errorMsg);
                } else {
                    copyPortraits(response, folderTag);
                }
            } else {
                // Reject all other flavors
                event.rejectDrop();
            }
        } catch(final Exception e) {
            if(!accepted) {
                event.rejectDrop();
            } else if(!completed) {
                event.dropComplete(false);
            }
            Dialogs.showError(app, Translator.get("Msg|UnexpectedError"));
        }
    }

    /**
     * Files inside the store's inbox folder are tagged INBOX, and this tag decides between move
     * and copy.
     */
    private FolderType folderOf(final File file) {
        if(FileUtils.isInFolder(portraitStore.getInboxFolder(), file)) {
            return FolderType.INBOX;
        } else {
            return FolderType.MISCELLANEOUS;
        }
    }

    private void copyPortraits(final List<File> sources, final FolderType folderTag) {
        // Without edit access it returns silently, with no dialog.
        if(!app.getServices().getEditAccess().isGranted()) {
            return;
        }
        final Person person = app.getSelection().getPerson();
        if(!PersonValidator.isValid(person)) {
            Dialogs.showHelpMessage(app, Messages.PERSON_NOT_VALID, ListType.FILE_CONVENTIONS.getTopic());
            return;
        }
        final ActionLogger logger = app.getActionLogger();
        // All files of one drop are logged as a single action between startAction and
        // finishAction.
        logger.startAction("Edit|Portrait|Connect", person);
        for(final File source: sources) {
            try {
                // Each file is handled on its own. An ApplicationException shows a warning and
                // moves on to the next file, and a failed move or copy shows an error without
                // adding the portrait.
                final File target = portraitNamer.getTargetFile(person, source);
                final Portrait portrait = new Portrait(portraitStore.getRelativePath(target));
                // Inbox files are moved out of the inbox; other files are copied, so the source
                // stays in place.
                if(folderTag == FolderType.INBOX) {
                    if(logger.getFileHandler().moveFile(source, target)) {
                        person.addPortrait(portrait);
                    } else {
                        Dialogs.showError(app, new MessageText("Msg|FailedToMoveAToB", source, target));
                    }
                } else {
                    if(logger.getFileHandler().copyFile(source, target)) {
                        person.addPortrait(portrait);
                    } else {
                        Dialogs.showError(app, new MessageText("Msg|FailedToCopyAToB", source, target));
                    }
                }
            } catch(final ApplicationException ex) {
                Dialogs.showWarning(app, ex.getText());
            }
        }
        logger.finishAction();
    }

    /**
     * Returns the message for the first unsupported file, or null when every file passes,
     * including for an empty list.
     */
    private static Text checkFiles(final List<File> files, final FolderType folderTag) {
        for(final File file: files) {
            if(!FileTypes.isSupported(file, true)) {
                return new MessageText("Msg|FileNotSupported", file);
            }
        }
        return null;
    }

}
