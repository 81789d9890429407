/*
 * JList view of the file rows for the browser panel's list mode. setItems replaces the model
 * contents, selections are read and written as File objects, and the renderer shows each row's
 * label and icon.
 */
package nl.oblano.application.filechooser;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public final class FileListView extends JList<FileRow> implements FileSelectionView {

    public FileListView() {
        super(new DefaultListModel<FileRow>());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new FileListCellRenderer());
        // With vertical wrap and a visible row count of -1, items run down each column and wrap
        // into further columns, with the rows per column following the available height.
        setLayoutOrientation(JList.VERTICAL_WRAP);
        setVisibleRowCount(-1);
    }

    public DefaultListModel<FileRow> getListModel() {
        return (DefaultListModel<FileRow>)super.getModel();
    }

    @Override
    public void setItems(final List<FileRow> rows) {
        getListModel().clear();
        getListModel().addAll(rows);
    }

    @Override
    public List<File> getSelectedFiles() {
        final List<File> files = new ArrayList<>();
        for(final FileRow row: getSelectedValuesList()) {
            files.add(row.getFile());
        }
        return files;
    }

    @Override
    public void selectFiles(final List<File> files) {
        // While single selection is in force, as the constructor sets it, each
        // addSelectionInterval replaces the previous one, so only the last matching row stays
        // selected.
        clearSelection();
        for(int i = 0; i < getListModel().size(); i++) {
            if(files.contains(getListModel().get(i).getFile())) {
                addSelectionInterval(i, i);
            }
        }

    }

    @Override
    public ListModel getModel() {
        return getListModel();
    }

    private static class FileListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(
                final JList<?> list, final Object value, final int index,
                final boolean isSelected, final boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            setFont(list.getFont());

            if(value instanceof FileRow) {
                final FileLabel fileLabel = ((FileRow)value).getLabel();
                // The super call has already cleared any icon left from an earlier cell. A row
                // without an icon shows its label with a trailing separator, such as docs/ where
                // the separator is a slash.
                if(fileLabel.getIcon() == null) {
                    setText(fileLabel.getLabel() + File.separator + "  ");
                } else {
                    setIcon(fileLabel.getIcon());
                    setText(fileLabel.getLabel() + "   ");
                }
            } else {
                setText("");
            }

            return this;
        }

    }

}
