package nl.oblano.fth.browser.popup;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.table.ColumnTable;
import nl.oblano.application.table.RecordRowSorter;
import nl.oblano.fth.components.FileCellRenderer;

/**
 * This class offers a table for showing the entries of a folder.
 */
@SuppressWarnings("serial")
public final class FileTable extends ColumnTable<FileEntry> {


    /**
     * Creates a new instance of this class with the given columns.
     * @param columns   a list with columns
     */
    public FileTable(final List<FileColumn> columns) {
        super(new FileTableModel(columns));

        setShowGrid(false);
        setColumnPadding(0);

        setRowSelectionAllowed(true);
        // Several separate row ranges can be selected; file operations take them as one list.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        setRowSorter(new RecordRowSorter<>(getFileTableModel()));
        applyColumnSettings(columns);

        setDefaultRenderer(LocalFileInfo.class, new FileCellRenderer());

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.TRAILING);
        // FileSize values are right-aligned, while LocalFileInfo cells use their own renderer.
        setDefaultRenderer(nl.oblano.fth.data.FileSize.class, renderer);

    }


    /**
     * Returns the table model for this table.
     * @return the table model
     */
    public FileTableModel getFileTableModel() {
        return (FileTableModel)super.getModel();
    }

    /**
     * Overridden so every caller of getModel gets the same FileTableModel as getFileTableModel.
     */
    @Override
    public TableModel getModel() {
        return getFileTableModel();
    }

}
