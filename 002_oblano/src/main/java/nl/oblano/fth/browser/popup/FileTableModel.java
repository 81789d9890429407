package nl.oblano.fth.browser.popup;

import java.util.List;

import nl.oblano.application.table.ColumnTableModel;

/**
 * Table model for {@link FileTable}.
 */
public final class FileTableModel extends ColumnTableModel<FileEntry> {


    /**
     * Creates a new instance of this class for the given columns.
     * @param columns   a list with table columns
     */
    public FileTableModel(final List<FileColumn> columns) {
        // Rows are FileEntry objects, laid out by the given columns.
        super(columns);
    }

}
