/*
 * Details view of the file rows. FileTableModel exposes each row's FileLabel and DateSortKey as
 * the two columns, and those column classes select the matching renderers registered in the
 * constructor. Selections are read and written as File objects. Every background comes from the
 * look and feel's list colour, so this view matches the list view.
 */
package nl.oblano.application.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import nl.oblano.application.table.DataTable;
import javax.swing.table.DefaultTableCellRenderer;
import nl.oblano.application.table.ListTableModel;
import nl.oblano.application.table.RecordRowSorter;
import nl.oblano.messages.Messages;

/**
 * Details view with a name column and a date column, sorted through RecordRowSorter.
 */
public final class FileTableView extends DataTable<FileRow> implements FileSelectionView {

    public FileTableView() {
        super(new FileTableModel());
        setShowGrid(false);
        // Both column values are Comparable and compare the directory category first.
        setRowSorter(new RecordRowSorter<>(getTableModel()));
        setColumnPadding(10);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Default renderers are picked by column class. These apply because getColumnClass returns
        // FileLabel for column 0 and DateSortKey for column 1.
        setDefaultRenderer(FileLabel.class, new IconCellRenderer());
        setDefaultRenderer(DateSortKey.class, new DateCellRenderer());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Reapplied after every updateUI, because a look-and-feel update resets the background. The
        // list background of the current look and feel makes this view look like the list view.
        setBackground(UIManager.getColor("List.background"));
    }

    public FileTableModel getTableModel() {
        return (FileTableModel)super.getModel();
    }

    @Override
    public void setItems(final List<FileRow> rows) {
        super.setItems(rows);
    }

    @Override
    public List<File> getSelectedFiles() {
        final List<File> files = new ArrayList<>();
        for(final FileRow row: getSelectedItems()) {
            files.add(row.getFile());
        }
        return files;
    }

    @Override
    public void selectFiles(final List<File> files) {
        clearSelection();
        // Collects the held rows whose file is in files and hands them to selectItems in one call.
        final List<FileRow> visible = new ArrayList<>();
        for(final FileRow row: getItems()) {
            if(files.contains(row.getFile())) {
                visible.add(row);
            }
        }
        selectItems(visible);
    }

    @Override
    public TableModel getModel() {
        return getTableModel();
    }

    private static class FileTableModel extends ListTableModel<FileRow> {

        private static final String[] HEADERS = {
                "Header|Name", "Header|Date"
        };

        @Override
        public int getColumnCount() {
            return HEADERS.length;
        }

        @Override
        public String getColumnName(final int i) {
            // Header keys are resolved through Messages on each call rather than cached.
            return Messages.getText(HEADERS[i], new Object[0]);
        }

        @Override
        public Class<?> getColumnClass(final int i) {
            if(i == 0) {
                return FileLabel.class;
            } else if(i == 1) {
                return DateSortKey.class;
            } else {
                return Object.class;
            }
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final FileRow fileRow = getItemAt(row);
            switch(column) {
                case 0:
                    return fileRow.getLabel();
                case 1:
                    return fileRow.getModified();
                default:
                    return "";
            }
        }
    }

    private static class IconCellRenderer extends DefaultTableCellRenderer {

        @Override
        public void updateUI() {
            super.updateUI();
            // For a DefaultTableCellRenderer, setBackground sets the colour used for unselected
            // cells, so unselected rows keep the list background.
            setBackground(UIManager.getColor("List.background"));
        }

        @Override
        public void setValue(final Object value) {
            // The renderer instance is reused for every cell, so a null value must clear both the
            // text and the icon left from the previous row.
            if(value == null) {
                setText(null);
                setIcon(null);
            } else {
                final FileLabel label = (FileLabel)value;
                setText(label.getLabel());
                setIcon(label.getIcon());
            }
        }
    }

    /**
     * Fully qualified because this nested class has the same simple name as its superclass.
     */
    private static class DateCellRenderer extends nl.oblano.application.table.DateCellRenderer {

        DateCellRenderer() {
            super();
        }

        @Override
        public void updateUI() {
            super.updateUI();
            setBackground(UIManager.getColor("List.background"));
        }

        @Override
        public void setValue(final Object value) {
            if(value == null) {
                super.setValue(null);
            } else {
                // The table holds DateSortKey values for sorting, but the parent renderer is given
                // the bare Date to display.
                final DateSortKey dateKey = (DateSortKey)value;
                super.setValue(dateKey.getDate());
            }
        }
    }

}
