/*
 * Handles drag and drop and the clipboard for the local file table. Dragging, cutting or copying
 * wraps the selected local files and a TransferType in a LocalFileList offered only under the
 * local files flavor. Dropping accepts only remote files, which are passed to the panel's
 * getHistory().uploadTo with the directory under the drop row or the current folder as target.
 * startTransfer, getClipboardFiles and hasClipboardFiles serve the browser's cut, copy and paste
 * commands and its paste enablement.
 */
package nl.oblano.fth.browser.popup;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import nl.oblano.fth.data.LocalFileList;
import nl.oblano.fth.data.RemoteFileList;
import nl.oblano.fth.data.TransferType;
import nl.oblano.fth.components.FileTransferSupport;
import nl.oblano.messages.Messages;

public final class FileTransferHandler extends FileTransferSupport {

    private final LocalFilePanel panel;

    public FileTransferHandler(final LocalFilePanel panel) {

        this.panel = panel;

    }

    @Override
    public boolean importData(final JComponent target, final Transferable transferable) {

        if(logger.isDebugEnabled())
            logger.debug(this + " import data to component " + target);

        // Get drop target directory on local computer
        File targetPath = null;
        // The target folder is the directory under the drop row; a drop on a file row, below the
        // last row or on another component leaves it null.
        if(target instanceof FileTable) {
            final FileTable table = (FileTable)target;
            final JTable.DropLocation dropLocation = table.getDropLocation();
            if(dropLocation != null) {
                final int index = dropLocation.getRow();
                if(index != -1) {
                    final FileEntry listEntry = table.getItemAtRow(index);
                    if(listEntry != null && listEntry.getFile().isDirectory())
                        targetPath = listEntry.getFile();
                }
            }
        }
        if(logger.isDebugEnabled())
            logger.debug("Drop target on local computer: " + targetPath);

        try {

            // Only remote files are imported; any other flavor returns false before the target
            // folder is settled.
            if(!transferable.isDataFlavorSupported(remoteFilesFlavor))
                return false;

            // Without a directory under the drop point the files go to the folder the panel shows.
            if(targetPath == null)
                targetPath = panel.getCurrentDirectory();

            final RemoteFileList fileList = (RemoteFileList)transferable.getTransferData(remoteFilesFlavor);
            panel.getHistory().uploadTo(fileList.getList(), targetPath);

            return true;

        } catch(final Exception ex) {
            // Any failure while reading or passing on the files is logged and reported as a failed
            // import by returning false.
            logger.error(Messages.getText("Msg|DragAndDropFailed"), ex);
        }

        return false;

    }

    /**
     * A flavor set holding both local and remote files is refused because the local check comes
     * first, and a set with neither is refused too.
     */
    @Override
    public boolean canImport(final JComponent target, final DataFlavor[] flavors) {

        // Local files are not accepted. Remote files may be dropped on the table or on the
        // panel itself.
        if(hasLocalFileFlavor(flavors))
            return false;
        else if(hasRemoteFileFlavor(flavors))
            return target instanceof FileTable || target instanceof LocalFilePanel;

        return false;

    }

    @Override
    protected Transferable createTransferable(final JComponent target) {

        // Drags start only from the file table and are marked DND; for any other component null is
        // returned and no drag begins.
        if(target instanceof FileTable)
            return buildTransferable((FileTable)target, TransferType.DND);

        return null;

    }

    @Override
    public int getSourceActions(final JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    /**
     * Gets the class as a string.
     *
     * @return the class name
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Puts the table's current selection on the clipboard with the given type, MOVE for cut and
     * COPY for copy.
     */
    public void startTransfer(final TransferType transferType) {
        final FileTable table = panel.getFileTable();
        setClipboardContents(buildTransferable(table, transferType));
    }

    /**
     * Returns null when the clipboard holds no local files, has no contents, or reading them
     * fails, the failure also being logged.
     */
    public LocalFileList getClipboardFiles() {
        try {
            if(!hasClipboardFiles())
                return null;
            final Transferable contents = getClipboardContents();
            if(contents == null)
                return null;
            return (LocalFileList)contents.getTransferData(localFilesFlavor);
        } catch(final Exception ex) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ex);
            return null;
        }
    }

    public boolean hasClipboardFiles() {
        return isClipboardFlavorAvailable(localFilesFlavor);
    }

    //
    // Private methods
    //

    private Transferable buildTransferable(final FileTable table, final TransferType transferType) {
        // The selection is copied into a new list at this moment, so later selection changes do
        // not alter what was cut, copied or dragged.
        final List<File> fileList = new ArrayList<>();
        for(final FileEntry e: table.getSelectedItems())
            fileList.add(e.getFile());
        return new FileTransferable(new LocalFileList(fileList, transferType));
    }

    //
    // Inner classes
    //

    private class FileTransferable implements Transferable {

        private final LocalFileList data;

        public FileTransferable(final LocalFileList data) {
            this.data = data;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            // Only the local files flavor is offered, and getTransferData throws
            // UnsupportedFlavorException for any other.
            return new DataFlavor[] {localFilesFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return localFilesFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
            if(!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);
            return data;
        }

    }

}
