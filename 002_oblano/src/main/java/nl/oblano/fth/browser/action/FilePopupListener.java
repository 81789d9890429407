/*
 * Shows context menus for the remote file table and opens directories on double-click. The
 * constructor builds two popup menus from actions looked up by command name in FileActionManager,
 * adds cut, copy and paste only in developer mode, and registers both menus with the shared popup
 * registry. Every mouse callback goes through handlePopup, which chooses between the folder menu,
 * the file menu and navigation.
 */
package nl.oblano.fth.browser.action;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.fth.util.FileTransferPaths;

/**
 * This listener checks if a popup menu has to be shown.
 */
public final class FilePopupListener extends MouseAdapter {

    private final RemoteTablePanel owner;

    /**
     * folderMenu holds the navigation and folder actions shown for empty space; fileMenu holds the
     * actions on selected entries.
     */
    private final ActionPopupMenu folderMenu;
    private final ActionPopupMenu fileMenu;

    public FilePopupListener(final RemoteTablePanel owner, final FileActionManager manager) {
        this.owner = owner;
        folderMenu = new ActionPopupMenu();
        folderMenu.add(manager.getAction("FolderBackAction"));
        folderMenu.add(manager.getAction("FolderForwardAction"));
        folderMenu.add(manager.getAction("FolderLevelUpAction"));
        folderMenu.add(manager.getAction("FolderHomeAction"));
        folderMenu.addSeparator();
        if (FileTransferPaths.isDeveloper()) {
            folderMenu.add(manager.getAction("FilePasteAction"));
            folderMenu.addSeparator();
        }
        folderMenu.add(manager.getAction("FolderNewAction"));
        folderMenu.addSeparator();
        folderMenu.add(manager.getAction("ViewRefreshAction"));
        folderMenu.add(manager.getAction("ViewTableColumnsAction"));
        PopupMenuRegistry.getInstance().register(folderMenu);
        fileMenu = new ActionPopupMenu();
        fileMenu.add(manager.getAction("FolderOpenAction"));
        fileMenu.addSeparator();
        if (FileTransferPaths.isDeveloper()) {
            fileMenu.add(manager.getAction("FileCutAction"));
            fileMenu.add(manager.getAction("FileCopyAction"));
            fileMenu.add(manager.getAction("FilePasteAction"));
            fileMenu.addSeparator();
        }
        fileMenu.add(manager.getAction("FileDeleteAction"));
        fileMenu.add(manager.getAction("FileRenameAction"));
        fileMenu.addSeparator();
        fileMenu.add(manager.getAction("FileMoveAction"));
        fileMenu.addSeparator();
        fileMenu.add(manager.getAction("FileDownloadAction"));
        fileMenu.add(manager.getAction("FileCompressAction"));
        fileMenu.add(manager.getAction("FileExtractAction"));
        PopupMenuRegistry.getInstance().register(fileMenu);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        handlePopup(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        handlePopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        handlePopup(e);
    }

    /**
     * Right-clicking an unselected row replaces the selection with that row. Right-clicking inside
     * an existing selection keeps all selected rows, so the menu acts on all of them. Empty space,
     * or a row that yields no selected item, shows the folder menu. Outside the table only the
     * folder menu can appear.
     */
    private void handlePopup(MouseEvent e) {
        if (e.getSource() instanceof RemoteFileTable) {
            RemoteFileTable table = (RemoteFileTable) e.getSource();
            if (e.isPopupTrigger()) {
                int row = table.rowAtPoint(e.getPoint());
                if (row == -1) {
                    folderMenu.showAt(e);
                } else {
                    // Select row if it is not selected
                    boolean selected = false;
                    for (int i: table.getSelectedRows()) {
                        if (i == row) {
                            selected = true;
                            break;
                        }
                    }
                    if (!selected) {
                        table.getSelectionModel().setSelectionInterval(row, row);
                    }
                    if (table.getSelectedItem() == null) {
                        folderMenu.showAt(e);
                    } else {
                        fileMenu.showAt(e);
                        e.consume();
                    }
                }
            } else {
                // A double-click on a directory navigates into it and consumes the event; a
                // double-click on a file does nothing here.
                if (KeyboardShortcuts.isDoubleClick(e)) {
                    FileEntry entry = table.getSelectedItem();
                    if (entry != null && entry.getFile().isDirectory()) {
                        owner.setCurrentDirectory(entry.getFile().getPath());
                        e.consume();
                    }
                }
            }
        } else {
            if (e.isPopupTrigger()) {
                folderMenu.showAt(e);
            }
        }
    }

}
