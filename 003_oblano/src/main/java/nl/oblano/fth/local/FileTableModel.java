/*
 * Table model over FileRow items, built from the given FileItem column definitions.
 */
package nl.oblano.fth.local;

import java.util.List;

import nl.oblano.application.ui.table.ItemTableModel;

public final class FileTableModel extends ItemTableModel<FileRow> {

		// Constructor

	public FileTableModel(final List<FileItem> items) {
		super(items);
	}

}
