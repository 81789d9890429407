/*
 * Combo box listing the chain of folders from the file system root down to a chosen folder, plus
 * the other file system roots, each drawn with its icon indented by depth. setFolder rebuilds the
 * model's entry list and depth table, then selects the folder. The renderer reads the depth for
 * each index from the same model.
 */
package nl.oblano.application.filechooser;

import java.awt.Component;
import java.awt.Graphics;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;

public final class FolderComboBox extends JComboBox<File> {

    private final FolderListModel model;

    public FolderComboBox() {
        super();

        model = new FolderListModel();
        setModel(model);
        setRenderer(new FolderCellRenderer(model));
        setMaximumRowCount(8);
    }

    public void setFolder(final File folder) {
        model.setPath(folder);
    }

    private static class FolderListModel extends AbstractListModel implements ComboBoxModel {

        private final List<File> entries;

        private File selectedFolder;

        private int[] depths;

        private FolderListModel() {
            super();
            entries = new ArrayList<>();
            selectedFolder = null;
            depths = null;
        }

        @Override
        public void setSelectedItem(final Object item) {
            selectedFolder = (File)item;
            // The index pair -1, -1 is the combo model convention for a selection change and makes
            // the combo redraw the shown item.
            fireContentsChanged(this, -1, -1);
        }

        @Override
        public Object getSelectedItem() {
            return selectedFolder;
        }

        @Override
        public int getSize() {
            return entries.size();
        }

        @Override
        public Object getElementAt(final int i) {
            return getEntryAt(i);
        }

        public File getEntryAt(final int i) {
            return entries.get(i);
        }

        public void setPath(final File path) {
            // A null path leaves the current entries and selection unchanged.
            if(path == null) {
                return;
            }

            entries.clear();

            final File absoluteFile = path.getAbsoluteFile();
            File current = absoluteFile;
            while(current != null) {
                // Inserting each parent at index 0 leaves the list ordered from the root down to
                // the folder.
                entries.add(0, current);
                current = current.getParentFile();
            }

            // Roots not already in the chain are placed in front of it. For C:\Users\me with roots
            // C:\ and D:\, the list becomes D:\, C:\, C:\Users, C:\Users\me.
            for(final Path root: absoluteFile.toPath().getFileSystem().getRootDirectories()) {
                final File rootFile = root.toFile();
                if(!entries.contains(rootFile)) {
                    entries.add(0, rootFile);
                }
            }

            depths = computeDepths(entries);
            setSelectedItem(absoluteFile);
        }

        public int getDepth(final int index) {
            // Index -1 falls back to depth 0; the combo uses that index when drawing the selected
            // item in its closed box. Any call made before setPath also gets 0.
            return depths != null && index >= 0 && index < depths.length ? depths[index] : 0;
        }

        private static int[] computeDepths(final List<File> files) {

            final int[] depths = new int[files.size()];
            for(int i = 0; i < depths.length; i++) {
                //noinspection ObjectAllocationInLoop
                File parent = files.get(i).getParentFile();
                depths[i] = 0;
                if(parent == null) {
                    continue;
                }
                // An entry's depth is one more than that of the nearest earlier entry equal to its
                // parent. Roots, and entries whose parent is not listed, stay at 0. The example
                // above gives 0, 0, 1 and 2.
                for(int j = i - 1; j >= 0; j--) {
                    if(parent.equals(files.get(j))) {
                        depths[i] = depths[j] + 1;
                        break;
                    }
                }
            }
            return depths;
        }

    }

    private static class FolderCellRenderer extends DefaultListCellRenderer {

        private final FolderListModel modelRef;

        private final IndentedIcon iconHolder;

        FolderCellRenderer(final FolderListModel modelRef) {
            super();
            this.modelRef = modelRef;
            iconHolder = new IndentedIcon();
        }

        @Override
        public Component getListCellRendererComponent(
                final JList<?> list, final Object value, final int index,
                final boolean isSelected, final boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(value instanceof File) {
                final File file = (File)value;
                setText(FileIcons.getDisplayName(file));
                // One IndentedIcon is changed and reused for every cell. This works because each
                // rendered cell is painted before the next call.
                iconHolder.baseIcon = FileIcons.getIcon(file);
                iconHolder.indent = modelRef.getDepth(index);
                setIcon(iconHolder);
            } else {
                setText("");
            }
            return this;
        }

        private static class IndentedIcon implements Icon {

            private static final int INDENT_SIZE = 10;

            Icon baseIcon;

            int indent;

            IndentedIcon() {
                super();
                baseIcon = null;
                indent = 0;
            }

            @Override
            public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
                if(component.getComponentOrientation().isLeftToRight()) {
                    // In left-to-right layouts the base icon is shifted right by 10 pixels per
                    // level, so depth 2 gives a 20-pixel indent. In right-to-left layouts it is
                    // painted at x, and the extra width falls after it.
                    baseIcon.paintIcon(component, graphics, x + indent * INDENT_SIZE, y);
                } else {
                    baseIcon.paintIcon(component, graphics, x, y);
                }
            }

            @Override
            public int getIconWidth() {
                // The width includes the indent, so the label text is placed past it.
                return baseIcon.getIconWidth() + indent * INDENT_SIZE;
            }

            @Override
            public int getIconHeight() {
                return baseIcon.getIconHeight();
            }
        }
    }

}
