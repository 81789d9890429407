package nl.oblano.fth.browser.action;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.table.ColumnTable;
import nl.oblano.application.table.RecordRowSorter;
import nl.oblano.fth.data.FileSize;
import nl.oblano.fth.components.FileCellRenderer;

/**
 * Defines the file table of the remote file table panel.
 */
public final class RemoteFileTable extends ColumnTable<FileEntry> {

    /**
     * Creates a file table body.
     * @param columns the owner columns of the table
     */
    public RemoteFileTable(final List<FileColumn> columns) {

        // The table model is built over the same column list that applyColumnSettings configures
        // below.
        super(new RemoteFileTableModel(columns));

        // Set defaults
        setShowGrid(false);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The table starts sorted on its first column.
        setRowSorter(new RecordRowSorter<>(getTableModel(), 0));
        applyColumnSettings(columns);

        // Set cell renderers
        setDefaultRenderer(RemoteFileItem.class, new FileCellRenderer());
        // Size cells are aligned to the trailing edge, which follows the component orientation.
        final DefaultTableCellRenderer sizeRenderer = new DefaultTableCellRenderer();
        sizeRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        setDefaultRenderer(FileSize.class, sizeRenderer);

    }

    /**
     * Returns the model of this table.
     * @return the model of this table
     */
    public RemoteFileTableModel getTableModel() {
        // The constructor installs a RemoteFileTableModel, and this cast relies on that.
        return (RemoteFileTableModel)super.getModel();
    }

    @Override
    public TableModel getModel() {
        // Every caller of getModel gets the model through the typed getter.
        return getTableModel();
    }

}
