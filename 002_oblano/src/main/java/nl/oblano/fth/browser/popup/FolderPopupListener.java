/*
 * Shows context menus for the local file table and navigates into directories on double-click,
 * following the same steps as the remote table's listener. The menus are built by command name
 * from a FileActionSet, with upload in place of move and download, and with cut, copy and paste
 * only in developer mode. Every mouse callback goes through handlePopup, which picks the menu from
 * the row under the pointer and the current selection.
 */
package nl.oblano.fth.browser.popup;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.fth.util.FileTransferPaths;

/**
 * This listener checks if a popup menu has to be shown.
 */
public final class FolderPopupListener extends MouseAdapter {

    /**
     * Target for double-click navigation, which takes the directory's file object rather than a
     * path string.
     */
    private final LocalFilePanel panel;

    private final ActionPopupMenu folderMenu;
    private final ActionPopupMenu fileMenu;

    public FolderPopupListener(final LocalFilePanel panel, final FileActionSet actions) {
        this.panel = panel;
        folderMenu = new ActionPopupMenu();
        folderMenu.add(actions.getAction("FolderBackAction"));
        folderMenu.add(actions.getAction("FolderForwardAction"));
        folderMenu.add(actions.getAction("FolderLevelUpAction"));
        folderMenu.add(actions.getAction("FolderHomeAction"));
        folderMenu.addSeparator();
        if (FileTransferPaths.isDeveloper()) {
            folderMenu.add(actions.getAction("FilePasteAction"));
            folderMenu.addSeparator();
        }
        folderMenu.add(actions.getAction("FolderNewAction"));
        folderMenu.addSeparator();
        folderMenu.add(actions.getAction("ViewRefreshAction"));
        folderMenu.add(actions.getAction("ViewTableColumnsAction"));
        PopupMenuRegistry.getInstance().register(folderMenu);
        fileMenu = new ActionPopupMenu();
        fileMenu.add(actions.getAction("FolderOpenAction"));
        fileMenu.addSeparator();
        if (FileTransferPaths.isDeveloper()) {
            fileMenu.add(actions.getAction("FileCutAction"));
            fileMenu.add(actions.getAction("FileCopyAction"));
            fileMenu.add(actions.getAction("FilePasteAction"));
            fileMenu.addSeparator();
        }
        fileMenu.add(actions.getAction("FileDeleteAction"));
        fileMenu.add(actions.getAction("FileRenameAction"));
        fileMenu.addSeparator();
        fileMenu.add(actions.getAction("FileUploadAction"));
        fileMenu.add(actions.getAction("FileCompressAction"));
        fileMenu.add(actions.getAction("FileExtractAction"));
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
     * Example: right-clicking row 4 while rows 2 and 3 are selected selects only row 4 and shows
     * the file menu, while right-clicking row 3 keeps both rows selected. A click below the last
     * row gives row -1 and shows the folder menu.
     */
    private void handlePopup(MouseEvent e) {
        if (e.getSource() instanceof FileTable) {
            FileTable table = (FileTable) e.getSource();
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
                        // The event is consumed only after the file menu is shown, so other
                        // listeners still see events that opened the folder menu.
                        e.consume();
                    }
                }
            } else {
                // Only directories are opened; a double-click on a file leaves the event to other
                // listeners.
                if (KeyboardShortcuts.isDoubleClick(e)) {
                    FileEntry entry = table.getSelectedItem();
                    if (entry != null && entry.getFile().isDirectory()) {
                        panel.navigateTo(entry.getFile());
                        e.consume();
                    }
                }
            }
        } else if (e.isPopupTrigger()) {
            folderMenu.showAt(e);
        }
    }

}
