package nl.oblano.fth.browser.action;

import java.util.List;

import nl.oblano.application.table.ColumnTableModel;

/**
 * Defines the table model for the remote file table.
 */
public final class RemoteFileTableModel extends ColumnTableModel<FileEntry> {

    /**
     * Creates a table model.
     * @param columns the owner columns of this model
     */
    public RemoteFileTableModel(final List<FileColumn> columns) {

        // The columns are handed to the base model unchanged.
        super(columns);

    }

}
