package nl.oblano.fth.compare.table;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import nl.oblano.application.table.ColumnTable;
import nl.oblano.application.table.RecordRowSorter;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.FileEntry;
import nl.oblano.fth.components.FileCellRenderer;

/**
 * Table of comparison rows. Multiple rows can be selected and sorted.
 */
public final class CompareTable extends ColumnTable<CompareData> {

    /**
     * Creates a new compare table that shows the given columns.
     *
     * @param columns the columns to show
     */
    public CompareTable(final List<CompareColumn> columns) {
        super(new CompareTableModel(columns));
        setVisibleRowCount(10);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The sorter is built on the model passed to the superclass constructor, so it needs that
        // call to have happened first.
        setRowSorter(new RecordRowSorter<>(getCompareModel()));
        setColumns(columns);
        // Both file columns are declared with FileEntry.class, so this renderer draws the local and
        // the remote entries.
        setDefaultRenderer(FileEntry.class, new FileCellRenderer());
    }

    public CompareTableModel getCompareModel() {
        // The cast holds because the constructor always supplies a CompareTableModel.
        return (CompareTableModel)super.getModel();
    }

    @Override
    public TableModel getModel() {
        return getCompareModel();
    }

}
