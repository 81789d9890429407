/*
 * Shows the local file system as a sortable table with a path bar and a status bar, kept in step
 * with the current folder. openFolder is the one route for changing folders: path-bar selections,
 * FileListModel events, connection events and reload all go through it. It updates the table, path
 * bar, counts, action states and navigation history. Settings supply the starting folder and
 * column layout, and refresh() writes them back, while FileChangeListener patches single rows as
 * changes are reported instead of reloading the folder.
 */
package nl.oblano.fth.local;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.data.event.ColorChangedEvent;
import nl.oblano.application.gui.Refreshable;
import nl.oblano.application.gui.ValueModel;
import nl.oblano.application.ui.panel.BasePanel;
import nl.oblano.application.ui.pathbar.PathBar;
import nl.oblano.application.ui.pathbar.PathBarListener;
import nl.oblano.application.table.ColumnSetting;
import nl.oblano.core.ProgressCallback;
import nl.oblano.core.ProgressCallbackAdapter;
import nl.oblano.events.ColorListener;
import nl.oblano.fth.MainFrame;
import nl.oblano.fth.connection.ConnectionEvent;
import nl.oblano.fth.data.FileLocation;
import nl.oblano.fth.data.RemoteSite;
import nl.oblano.fth.gui.browser.FileTableScrollPane;
import nl.oblano.fth.gui.browser.StatusBar;
import nl.oblano.fth.gui.browser.TableDragListener;
import nl.oblano.fth.transfer.FileChange;
import nl.oblano.fth.util.FileHelper;
import nl.oblano.fth.util.Folders;
import nl.oblano.zip.FileNames;

public final class LocalFilePanel extends BasePanel implements ColorListener, Refreshable {

		// Fields

	private final MainFrame application;
	private final FileTable fileTable;
	private final FileActions actions;
	private final FileNavigation navigation;
	private final PathBar<String> pathBox;
	private final List<FileItem> items;
	private final StatusBar statusBar;
	private final ProgressCallback listener;

	/**
	 * Site of the current connection. It is set on CONNECTED and cleared on DISCONNECTED, and its
	 * name keys the local folder saved per site.
	 */
	private RemoteSite connection;
	private File currentFolder;
	/**
	 * True while openFolder runs; a nested call during that time returns at once.
	 */
	private boolean loading;

		// Constructor

	public LocalFilePanel(final MainFrame application) {

		this.application = application;
		// navigation is built before actions because FileActions takes it as an argument.
		this.navigation = new FileNavigation(application, this);
		this.actions = new FileActions(application, this, navigation);
		this.listener = new FileChangeListener();

			// Build file table

		this.items = FileItem.createColumns();
		// Stored column settings are matched by name onto the new columns, then each column's
		// visibility is read from the settings.
		applyColumnAttributes(items, application.getSettings().getColumnSettings("LocalFile"));
		for(final FileItem item: items) {
			item.setVisible(application.getSettings().isColumnVisible("LocalFile", item.getName()));
		}
		final FileMouseListener fileMouseListener = new FileMouseListener(this, actions);
		fileTable = new FileTable(items);
		fileTable.getSelectionModel().addListSelectionListener(new SelectionListener());
		fileTable.addMouseListener(fileMouseListener);
		final FileTableScrollPane tableScrollPane = new FileTableScrollPane(fileTable);
		tableScrollPane.addMouseListener(fileMouseListener);
		final FileKeyListener fileKeyListener = new FileKeyListener(actions);

			// Build path box

		pathBox = new PathBar<>();
		pathBox.addPathListener(new FolderChangeListener());

			// Build status bar

		statusBar = new StatusBar();

			// Set up key bindings

		final String[] panelActionNames = {"FolderBackAction", "FolderForwardAction", "FolderLevelUpAction", "FolderHomeAction",
				"FolderNewAction", "FilePasteAction", "ViewRefreshAction", "ViewTableColumnsAction"};
		final String[] tableActionNames = {"FolderOpenAction", "FileCutAction", "FileCopyAction", "FileDeleteAction", "FileRenameAction",
				"FileUploadAction"};
		// Panel wide shortcuts are bound on the panel and disabled in the table
		for(final String name: panelActionNames) {
			final BaseAction action = actions.getAction(name);
			if(action.getKeyStroke() != null) {
				// The table's focused-map entry "none" has no action, so Swing does not run the
				// table's own binding for that stroke and goes on to the ancestor maps, where the
				// panel's binding runs.
				fileTable.getInputMap().put(action.getKeyStroke(), "none");
				getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getKeyStroke(), name);
				getActionMap().put(name, action);
			}
		}
		// File shortcuts are bound on the table itself
		for(final String name: tableActionNames) {
			final BaseAction action = actions.getAction(name);
			if(action.getKeyStroke() != null) {
				fileTable.getInputMap().put(action.getKeyStroke(), "none");
				// The table's ancestor map applies while the table or a component inside it has
				// focus.
				fileTable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getKeyStroke(), name);
				fileTable.getActionMap().put(name, action);
			}
		}

			// Set up drag-n-drop

		final FileTransferHandler handler = new FileTransferHandler(this);
		// One handler serves both the panel and the table, so drops on either are handled alike.
		setTransferHandler(handler);
		fileTable.setTransferHandler(handler);
		fileTable.addMouseMotionListener(new TableDragListener());
		fileTable.setDragEnabled(true);

			// Assemble local file panel

		setLayout(new MigLayout("insets 0, gapy 0!, flowy", "[grow]"));
		add(fileKeyListener, "growx, pushx");
		add(pathBox, "growx, pushx");
		add(tableScrollPane, "grow, push");
		add(statusBar, "growx, pushx");

			// Add listeners

		final List<Class<? extends EventObject>> classes = new ArrayList<>();
		classes.add(ConnectionEvent.class);
		classes.add(ColorChangedEvent.class);
		classes.add(ValueModel.ChangeEvent.class);
		// Registers for connection, color and value-model change events, which onEvent then
		// dispatches on.
		application.getEventManager().addListener(this, classes);

			// Open current folder

		File folder = new File(application.getSettings().getLocalFolder());
		// A stored folder that no longer exists falls back to the default folder.
		if(!folder.isDirectory()) {
			folder = Folders.getDefaultFolder();
		}
		openFolder(folder);

	}

		// Public methods

	@Override
	public void updateUI() {
		// actions is final and is null only while a superclass constructor calls updateUI, before
		// this constructor has assigned it.
		if(actions != null) {
			actions.updateUI();
		}
		super.updateUI();
	}

	public FileTransferHandler getHandler() {
		return (FileTransferHandler)super.getTransferHandler();
	}

		// Refreshable methods

	@Override
	public void refresh() {
		// Saves the column layout and the current folder path so they can be restored at the next
		// start.
		application.getSettings().setColumnSettings("LocalFile", fileTable.getColumnSettings());
		application.getSettings().setLocalFolder(getCurrentFolder().getPath());
	}

		// Event listener

	@Override
	public void onEvent(final EventObject e) {
		// The event's source is checked first, then the event type.
		if(e.getSource() instanceof FileListModel) {
			final FileListModel fileListModel = (FileListModel)e.getSource();
			openFolder(fileListModel.getValue());
		} else if(e instanceof ConnectionEvent) {
			final ConnectionEvent connectionEvent = (ConnectionEvent)e;
			if(connectionEvent.getState() == ConnectionEvent.ConnectionState.CONNECTED) {
				connection = application.getConnectionManager().getSite();
				// Folder priority: the site's own local folder if it is a directory, else the
				// folder saved for this site name under LOCAL; if neither is usable the panel
				// stays where it is.
				File file = application.getConnectionManager().getSite().getLocalFolder();
				if(file == null || !file.isDirectory()) {
					final String remoteRootFolder = application.getSettings().getFolder(connection.getName(), FileLocation.LOCAL);
					if(remoteRootFolder != null) {
						file = new File(remoteRootFolder);
					}
				}
				if(file != null && file.isDirectory()) {
					openFolder(file);
				}
			} else if(connectionEvent.getState() == ConnectionEvent.ConnectionState.DISCONNECTED) {
				if(connection != null && currentFolder != null) {
					// The folder saved here is what the lookup above reads back on the next
					// connect to a site with the same name.
					application.getSettings().setFolder(connection.getName(), FileLocation.LOCAL, currentFolder.getPath());
				}
				connection = null;
			}
		} else if(e instanceof ColorChangedEvent) {
			final ColorChangedEvent colorEvent = (ColorChangedEvent)e;
			if(colorEvent.getKey().equals("LocalFile.Column.Visibility")) {
				// The table's current column settings are reapplied to the columns before
				// visibility is read, so updateColumns starts from the layout now on screen.
				applyColumnAttributes(items, fileTable.getColumnSettings());
				for(final FileItem item: items) {
					item.setVisible(application.getSettings().isColumnVisible("LocalFile", item.getName()));
				}
				fileTable.updateColumns(items);
			}
		}
	}

		// Object methods

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

		// Getters

	public FileNavigation getNavigation() {
		return navigation;
	}

	public FileTable getFileTable() {
		return fileTable;
	}

	public File getCurrentFolder() {
		return currentFolder;
	}

	public void openFolder(File folder) {
		if(loading) {
			return;
		}
		loading = true;
		// Walks up to the nearest existing directory, dropping one history entry per level. E.g.
		// if /a/b/c was deleted but /a/b exists, the folder becomes /a/b and one entry is removed.
		// A folder with no existing ancestor ends as null and gives an empty table.
		while(folder != null && !folder.isDirectory()) {
			folder = folder.getParentFile();
			navigation.getHistory().removeLast();
		}
		currentFolder = folder;
		fileTable.setItems(loadItems(folder));
		pathBox.setPath(FileHelper.toPathElements(folder));
		updateCounts();
		updateActions();
		// The folder is added to the history after loading, including when the same folder is
		// reloaded.
		navigation.getHistory().add(folder);
		loading = false;
	}

	public ProgressCallback getListener() {
		return listener;
	}

	/**
	 * Selects the first row whose file equals the given one, and does nothing when no row matches.
	 */
	public void selectFile(final File file) {
		for(final FileRow row: fileTable.getItems()) {
			if(file.equals(row.getFile())) {
				fileTable.selectItem(row);
				break;
			}
		}
	}

	/**
	 * Reopening currentFolder lists it again and, if it has vanished, falls back to an existing
	 * parent.
	 */
	public void reload() {
		openFolder(currentFolder);
	}

		// Private methods

	private void updateCounts() {
		statusBar.setItemCount(fileTable.getItems().size());
		statusBar.setSelectedCount(fileTable.getSelectedItems().size());
	}

	private void updateActions() {
		actions.updateStates();
	}

	/**
	 * A null folder gives an immutable empty list. Otherwise the rows are sorted by FileRow's
	 * natural order, since sort(null) uses the elements' own compareTo.
	 */
	private static List<FileRow> loadItems(final File folder) {
		if(folder == null) {
			return Collections.emptyList();
		}
		final List<FileRow> rows = new ArrayList<>();
		for(final File file : FileNames.listFiles(folder)) {
			rows.add(new FileRow(file));
		}
		rows.sort(null);
		return rows;
	}

	/**
	 * Each column takes the first setting with the same name, and columns without one keep their
	 * attributes.
	 */
	private static void applyColumnAttributes(final List<FileItem> items,
											  final List<ColumnSetting> settings) {
		for(final FileItem item: items) {
			for(final ColumnSetting setting: settings) {
				if(item.getName().equals(setting.getName())) {
					item.applySetting(setting);
					break;
				}
			}
		}
	}

		// JComponent methods

	@Override
	public TransferHandler getTransferHandler() {
		return getHandler();
	}

		// Listener classes

	private class FolderChangeListener implements PathBarListener<String> {

		@Override
		public void pathSelected(final PathBarListener.Event e, final List<String> items) {
			openFolder(FileHelper.toFile(items));
		}

	}

	private class SelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(final ListSelectionEvent e) {
			// Only a non-null selection clears the remote table, so selecting here removes the
			// remote panel's selection. Counts and action states update on every selection event,
			// including clearing.
			if(LocalFilePanel.this.fileTable.getSelectedItem() != null) {
				LocalFilePanel.this.application.getMainPanel().getRemotePanel().getFileTable().clearSelection();
			}
			updateCounts();
			updateActions();

		}
	}

	/**
	 * Updates single rows as file changes come in through the progress callback, without listing
	 * the folder again.
	 */
	private class FileChangeListener extends ProgressCallbackAdapter {

		@Override
		public void valueChanged(final int valueId, final Object value) {
			final FileChange fileChange = (FileChange)value;

			File file = null;
			// A COPY change reports its file through getFile and other types through getNewFile.
			// Only files whose parent is the current folder matter; e.g. a copy to /cur/x.txt
			// while /cur is open adds or refreshes that row.
			if(fileChange.getType() == FileChange.Type.COPY) {
				if(fileChange.getFile().getParentFile().equals(getCurrentFolder())) {
					file = fileChange.getFile();
				}
			} else {
				if(fileChange.getNewFile().getParentFile().equals(getCurrentFolder())) {
					file = fileChange.getNewFile();
				}
			}

			if(file != null) {
				boolean exists = false;
				for(final FileRow row: fileTable.getItems()) {
					// Rows are matched by path string. A match is replaced with a fresh FileRow,
					// otherwise a new row is appended, and the table is re-sorted afterwards
					// either way.
					if(row.getFile().getPath().equals(file.getPath())) {
						fileTable.replaceItem(row, new FileRow(file));
						exists = true;
						break;
					}
				}
				if(!exists) {
					fileTable.addItem(new FileRow(file));
				}
				fileTable.sortItems();
				updateCounts();
			}
		}

	}

}
