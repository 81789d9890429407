/*
 * Sets up a gridless table over FileRow items whose columns come from the given FileItem list,
 * with any mix of rows selectable. It sorts through an ItemRowSorter bound to its own
 * FileTableModel. FileName cells are drawn by FileNameRenderer and FileSize cells are
 * right-aligned. getModel is overridden to return that typed model, which is read from the
 * superclass.
 */
package nl.oblano.fth.local;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.table.ItemRowSorter;
import nl.oblano.application.ui.table.ItemTable;
import nl.oblano.fth.data.FileName;
import nl.oblano.fth.data.FileSize;
import nl.oblano.fth.gui.browser.FileNameRenderer;

public final class FileTable extends ItemTable<FileRow> {

		// Constructor

	public FileTable(final List<FileItem> items) {
		super(new FileTableModel(items));
		setShowGrid(false);
		setCellMargin(0);
		setRowSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The sorter is built over the typed model, so setRowSorter needs the model from the super
		// constructor to be in place first.
		setRowSorter(new ItemRowSorter<>(getFileModel()));
		setColumns(items);
		setDefaultRenderer(FileName.class, new FileNameRenderer());
		final DefaultTableCellRenderer rightCellRenderer = new DefaultTableCellRenderer();
		rightCellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
		setDefaultRenderer(FileSize.class, rightCellRenderer);
	}

		// Public methods

	public FileTableModel getFileModel() {
		// Reads super.getModel() because getModel() in this class delegates here, so calling it
		// would recurse without end.
		return (FileTableModel)super.getModel();
	}

		// JTable methods

	@Override
	public TableModel getModel() {
		return getFileModel();
	}

}
