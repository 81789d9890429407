package nl.oblano.fth.browser.action;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.LocalFileList;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.RemoteFileList;
import nl.oblano.fth.data.TransferType;
import nl.oblano.fth.components.FileTransferSupport;
import nl.oblano.messages.Messages;

/**
 * Manages the copying and moving of files in the remote folder.
 */
public final class RemoteFileTransferHandler extends FileTransferSupport {

    private final RemoteTablePanel panel;

    /**
     * Creates a remote file handler.
     * @param panel the owner of this handler
     */
    public RemoteFileTransferHandler(final RemoteTablePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean importData(final JComponent c, final Transferable t) {
        if (logger.isDebugEnabled()) {
            logger.debug(this + " import data to component " + c);
        }
        // Stays null unless the drop lands on a row holding a directory. Then the files go into
        // that folder instead of the current directory.
        RemoteFile host = null;
        if (c instanceof RemoteFileTable) {
            final RemoteFileTable table = (RemoteFileTable)c;
            final JTable.DropLocation location = table.getDropLocation();
            // getRow() is -1 when the drop falls outside every row. The current directory is then
            // the target.
            if (location != null && location.getRow() != -1) {
                final FileEntry entry = table.getItemAtRow(location.getRow());
                if (entry != null && entry.getFile().isDirectory()) {
                    host = entry.getFile();
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Drop target on host: " + host);
        }
        boolean result = false;
        try {
            // Only the local flavor is imported here. A transferable that carries just the remote
            // flavor makes this return false, even though canImport accepts it.
            if (!t.isDataFlavorSupported(localFilesFlavor)) {
                return false;
            }
            final String targetPath;
            if (host != null) {
                targetPath = host.getPath();
            } else {
                targetPath = panel.getCurrentDirectory();
            }
            // The flavor check above means this cast meets the type of transferable built for
            // local files.
            final LocalFileList list = (LocalFileList)t.getTransferData(localFilesFlavor);
            // The navigator performs the transfer into targetPath. This handler only works out
            // where the drop landed.
            panel.getNavigator().transferFiles(list.getList(), targetPath);
            result = true;
        } catch (final Exception e) {
            logger.error(Messages.getText("Msg|DragAndDropFailed"), e);
        }
        return result;
    }

    @Override
    public boolean canImport(final JComponent c, final DataFlavor[] flavors) {
        // The local flavor is tested first. A drop that offers both flavors is therefore judged by
        // the local rule, and the panel itself is refused.
        if (hasLocalFileFlavor(flavors)) {
            return c instanceof RemoteFileTable;
        } else if (hasRemoteFileFlavor(flavors)) {
            // Remote files may also be dropped on the panel area outside the table.
            return c instanceof RemoteFileTable || c instanceof RemoteTablePanel;
        } else {
            return false;
        }
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        if (c instanceof RemoteFileTable) {
            final RemoteFileTable table = (RemoteFileTable)c;
            // Drags from the table are always tagged as DND. The clipboard path passes the
            // caller's transfer type instead.
            return buildTransferable(table, TransferType.DND);
        } else {
            return null;
        }
    }

    @Override
    public int getSourceActions(final JComponent c) {
        // Only copy is offered as a drag source action, never move.
        return COPY;
    }

    /**
     * Prints a text representation of this object.
     * @return a text representation of this object
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Copies the selected files to the clipboard.
     * @param transferType the transfer type
     */
    public void copyToClipboard(final TransferType transferType) {
        setClipboardContents(buildTransferable(panel.getTable(), transferType));
    }

    /**
     * Returns the files from the clipboard, or null when the clipboard holds no remote files.
     * @return the files from the clipboard, or null when the clipboard holds no remote files
     */
    public RemoteFileList getClipboardFiles() {
        try {
            // A clipboard without remote files gives null without reading it.
            if (!hasClipboardFiles()) {
                return null;
            }
            final Transferable t = getClipboardContents();
            if (t == null) {
                return null;
            }
            return (RemoteFileList)t.getTransferData(remoteFilesFlavor);
        } catch (final Exception e) {
            logger.error(Messages.getText("Msg|UnexpectedError"), e);
        }
        return null;
    }

    /**
     * Pastes the remote files of the clipboard into the current folder: files that were cut are
     * moved there. The server has no copy command, so copied files are not pasted on the server.
     */
    public void paste() {
        final RemoteFileList files = getClipboardFiles();
        if (files != null && files.getTransferType() == TransferType.MOVE) {
            final MainWindow owner = (MainWindow) SwingUtilities.getWindowAncestor(panel);
            new FileMover(owner, panel).moveFiles(new ArrayList<>(files.getList()), panel.getCurrentDirectory());
            clear();
        }
    }

    /**
     * Checks the clipboard if it contains remote files.
     * @return true when the clipboard contains remote files, otherwise false
     */
    public boolean hasClipboardFiles() {
        return isClipboardFlavorAvailable(remoteFilesFlavor);
    }

    /**
     * Returns the transferable for the selected files of the specified table.
     * @param table the selected table
     * @param transferType the transfer type
     * @return the transferable
     */
    private Transferable buildTransferable(final RemoteFileTable table, final TransferType transferType) {
        // Files are added in the order the table reports them. An empty selection yields an empty
        // list, not null.
        final List<RemoteFile> list = new ArrayList<>();
        for (final FileEntry entry : table.getSelectedItems()) {
            list.add(entry.getFile());
        }
        return new RemoteFileTransferable(new RemoteFileList(list, transferType));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Defines the transferable for remote files.
     */
    private class RemoteFileTransferable implements Transferable {

        private final RemoteFileList files;

        /**
         * Creates a transferable.
         * @param files the remote files of this transferable
         */
        public RemoteFileTransferable(final RemoteFileList files) {
            this.files = files;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            // This transferable offers exactly one flavor, the remote one.
            return new DataFlavor[] {remoteFilesFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return remoteFilesFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
            // The Transferable contract requires this exception for any other flavor, null
            // included.
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return files;
        }

    }

}
