/*
 * Renders a file entry as a table cell: its relative path as text, plus an icon for its kind.
 * Directories and files get the look-and-feel icons, and links get a forward icon. The icons are
 * built once in static fields and shared by all renderer instances.
 */
package nl.oblano.fth.components;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.OverlayIcon;
import nl.oblano.fth.data.FileEntry;

/**
 * List cell renderer for a list of files.
 */
public class FileCellRenderer extends DefaultTableCellRenderer {

    private static final Icon directoryIcon = UIManager.getIcon("FileView.directoryIcon");
    private static final Icon fileIcon = UIManager.getIcon("FileView.fileIcon");
    private static final Icon forwardIcon = IconLibrary.getSmallIcon(IconLibrary.IconName.GO_FORWARD);
    private static final Icon linkOverlay = IconLibrary.getSmallIcon(IconLibrary.IconName.OVERLAY_LINK);
    private static final Icon directoryLinkIcon =
            new OverlayIcon(directoryIcon, linkOverlay, OverlayIcon.Anchor.UPPER_LEFT);
    private static final Icon fileLinkIcon =
            new OverlayIcon(fileIcon, linkOverlay, OverlayIcon.Anchor.UPPER_LEFT);

    /**
     * The background is the current look and feel's list background colour, read when the renderer
     * is created.
     */
    public FileCellRenderer() {
        this.setBackground(UIManager.getColor("List.background"));
    }

    /**
     * A null value clears both text and icon. Any other value must be a FileEntry, or the cast
     * fails. Directory is tested before file and file before link, so an entry that answers true
     * to several gets the first matching icon.
     */
    @Override
    public void setValue(final Object value) {

        if (value == null) {
            setText(null);
            setIcon(null);
        } else {

            final FileEntry element = (FileEntry)value;
            setText(element.getRelativePath());

            if (element.isDirectory()) {
                setIcon(directoryIcon);
            } else if (element.isFile()) {
                setIcon(fileIcon);
            } else if (element.isLink()) {
                setIcon(forwardIcon);
            }

        }
    }

}
