package nl.oblano.fth.components;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.TransferHandler;

import nl.oblano.fth.data.LocalFileList;
import nl.oblano.fth.data.RemoteFileList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the transfer handlers of the local and the remote file table. Local files travel as a
 * LocalFileList and remote files as a RemoteFileList, both within this program only, by drag and
 * drop or over the system clipboard.
 */
public abstract class FileTransferSupport extends TransferHandler {

    protected static final Logger logger = LoggerFactory.getLogger(FileTransferSupport.class);

    protected static final DataFlavor localFilesFlavor = createFlavor(LocalFileList.class);
    protected static final DataFlavor remoteFilesFlavor = createFlavor(RemoteFileList.class);

    protected static boolean hasLocalFileFlavor(final DataFlavor[] flavors) {
        return hasFlavor(flavors, localFilesFlavor);
    }

    protected static boolean hasRemoteFileFlavor(final DataFlavor[] flavors) {
        return hasFlavor(flavors, remoteFilesFlavor);
    }

    /**
     * False also when the clipboard cannot be read at this moment.
     */
    protected static boolean isClipboardFlavorAvailable(final DataFlavor flavor) {
        try {
            return getSystemClipboard().isDataFlavorAvailable(flavor);
        } catch (final IllegalStateException e) {
            return false;
        }
    }

    protected static void setClipboardContents(final Transferable transferable) {
        getSystemClipboard().setContents(transferable, null);
    }

    protected static Transferable getClipboardContents() {
        return getSystemClipboard().getContents(null);
    }

    /**
     * Empties the clipboard, so files that were cut are pasted only once.
     */
    public void clear() {
        getSystemClipboard().setContents(new StringSelection(""), null);
    }

    private static Clipboard getSystemClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    private static boolean hasFlavor(final DataFlavor[] flavors, final DataFlavor flavor) {
        for (final DataFlavor f: flavors) {
            if (flavor.equals(f)) {
                return true;
            }
        }
        return false;
    }

    private static DataFlavor createFlavor(final Class<?> type) {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + type.getName());
        } catch (final ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

}
