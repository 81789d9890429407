package nl.oblano.fth.browser.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.gui.path.PathBar;
import nl.oblano.application.gui.path.PathBarListener;
import nl.oblano.application.table.ColumnSettings;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.ui.Refreshable;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.event.EventListener;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.event.ConnectionStateChange;
import nl.oblano.fth.data.FileType;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.RemoteFileImpl;
import nl.oblano.fth.components.DragMouseListener;
import nl.oblano.fth.components.ScrollPanel;
import nl.oblano.fth.components.StatusPanel;
import nl.oblano.fth.remote.FileOperation;
import nl.oblano.fth.util.FilePaths;
import nl.oblano.util.AppException;
import nl.oblano.util.NoOpProgressListener;
import nl.oblano.util.ProgressListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays a directory listing of a remote folder.
 */
public final class RemoteTablePanel extends TooltipPanel implements EventListener, Refreshable {

    private static final Logger logger = LoggerFactory.getLogger(RemoteTablePanel.class);

    private final RemoteFileTable table;
    private final PathBar<String> pathBar;
    private final StatusPanel statusBar;
    private final MainWindow host;
    private final FileActionManager actions;
    private final FileActionListener navigator;
    private final ProgressListener eventHandler;
    private final java.util.List<FileColumn> columns;

    private String currentDirectory;
    /**
     * This guard keeps setCurrentDirectory from running again while a directory change is still in
     * progress.
     */
    private boolean adjusting;

    /**
     * Creates a remote files table panel attached to the specified host.
     *
     * @param host the owner of this panel
     */
    public RemoteTablePanel(final MainWindow host) {

        this.host = host;
        navigator = new FileActionListener(host, this);
        actions = new FileActionManager(host, this, navigator);
        eventHandler = new RemoteFileEventListener();
        columns = FileColumn.getColumns();

        // Saved column settings and visibility are applied before the table is built, so the table
        // starts with them.
        applyColumnSettings(columns, host.getSettings().getTableColumns("RemoteFile"));
        for (final FileColumn column : columns) {
            column.setVisible(host.getSettings().isTableColumnVisible("RemoteFile", column.getKey()));
        }

        // Create components

        final FilePopupListener popupListener = new FilePopupListener(this, actions);

        table = new RemoteFileTable(columns);
        table.getSelectionModel().addListSelectionListener(new SelectionListener());
        table.addMouseListener(popupListener);

        final ScrollPanel scrollPanel = new ScrollPanel(table);
        scrollPanel.addMouseListener(popupListener);

        final RemoteToolBar toolBar = new RemoteToolBar(actions);

        pathBar = new PathBar<>();
        pathBar.setListener(new PathSelectionListener());

        statusBar = new StatusPanel();

        // Bind action key strokes

        final String[] actionKeys = new String[] {
                "FolderBackAction", "FolderForwardAction", "FolderLevelUpAction", "FolderHomeAction",
                "FolderNewAction", "FilePasteAction", "ViewRefreshAction", "ViewTableColumnsAction"};
        // These actions are bound on the table only. The keys above are bound on the panel, so
        // they work whenever focus is anywhere inside it.
        final String[] tableKeys = new String[] {
                "FolderOpenAction", "FileCutAction", "FileCopyAction", "FileDeleteAction", "FileRenameAction",
                "FileDownloadAction"};

        for (final String key : actionKeys) {
            final AppAction action = actions.getAction(key);
            if (action.getAccelerator() != null) {
                // Mapping the keystroke to "none" in the table's focused map hides any default
                // JTable binding. The key then falls through to the ancestor bindings.
                table.getInputMap().put(action.getAccelerator(), "none");
                getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getAccelerator(), key);
                getActionMap().put(key, action);
            }
        }

        for (final String key : tableKeys) {
            final AppAction action = actions.getAction(key);
            if (action.getAccelerator() != null) {
                table.getInputMap().put(action.getAccelerator(), "none");
                // These bindings sit in the table's own ancestor map, so they fire only when the
                // table or one of its children has focus.
                table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getAccelerator(), key);
                table.getActionMap().put(key, action);
            }
        }

        final RemoteFileTransferHandler fileTransferHandler = new RemoteFileTransferHandler(this);
        // The same handler serves panel and table, which lets remote files be dropped on the panel
        // outside the rows.
        setTransferHandler(fileTransferHandler);
        table.setTransferHandler(fileTransferHandler);
        table.addMouseMotionListener(new DragMouseListener());
        table.setDragEnabled(true);

        // Layout components

        setLayout(new MigLayout("insets 0, gapy 0!, flowy", "[grow]"));
        add(toolBar, "growx, pushx");
        add(pathBar, "growx, pushx");
        add(scrollPanel, "grow, push");
        add(statusBar, "growx, pushx");

        // Other

        final java.util.List<Class<? extends EventObject>> eventTypes = new ArrayList<>();
        eventTypes.add(ConnectionStateChange.class);
        eventTypes.add(ApplicationSettings.PropertyEvent.class);
        eventTypes.add(SelectionHistory.SelectionEvent.class);
        // The panel is notified about connection changes, settings changes and history selections,
        // all handled in handleEvent.
        host.getEventBus().registerForTypes(this, eventTypes);

        // Actions start in a state that matches an empty listing.
        updateActionStates();

    }

    @Override
    public void updateUI() {
        // The JComponent constructor calls updateUI before the fields are assigned, so actions can
        // still be null here.
        if (actions != null) {
            actions.refreshAll();
        }
        super.updateUI();
    }

    /**
     * Returns the table transfer handler.
     *
     * @return the table transfer handler
     */
    public RemoteFileTransferHandler getFileTransferHandler() {
        // super is read to get the handler, because this class overrides getTransferHandler to
        // call this method.
        return (RemoteFileTransferHandler)super.getTransferHandler();
    }

    /**
     * Stores the column settings of the table in the application settings.
     */
    @Override
    public void refresh() {
        host.getSettings().setTableColumns("RemoteFile", table.getColumnSettings());
    }

    /**
     * Handles all events that come from the registered event sources.
     *
     * @param event the event
     */
    @Override
    public void handleEvent(final EventObject event) {

        // Moving through the history shows that history's current entry.
        if (event.getSource() instanceof PathListModel) {
            final PathListModel model = (PathListModel)event.getSource();
            setCurrentDirectory(model.getCurrent());
        } else if (event instanceof ConnectionStateChange) {
            final ConnectionStateChange change = (ConnectionStateChange)event;
            // Any state other than disconnected shows the session's current directory.
            if (change.getState() != ConnectionStateChange.ConnectionState.DISCONNECTED) {
                try {
                    setCurrentDirectory(host.getSession().determineServerStartPath());
                } catch (final AppException e) {
                    // Clearing the guard forces the reset even when the event arrives while
                    // another directory change is in progress.
                    adjusting = false;
                    setCurrentDirectory(null);
                }
            } else {
                adjusting = false;
                setCurrentDirectory(null);
            }
        } else if (event instanceof ApplicationSettings.PropertyEvent) {
            final ApplicationSettings.PropertyEvent anEvent = (ApplicationSettings.PropertyEvent)event;
            // Only the column visibility property is handled. The table's current column settings
            // are reapplied first, so the rebuild by setColumns keeps them.
            if (anEvent.getPropertyName().equals("RemoteFile.Column.Visibility")) {
                applyColumnSettings(columns, table.getColumnSettings());
                for (final FileColumn column : columns) {
                    column.setVisible(host.getSettings().isTableColumnVisible("RemoteFile", column.getKey()));
                }
                table.setColumns(columns);
            }
        }

    }

    /**
     * Prints a text representation of this object.
     *
     * @return a text representation of this object
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns the navigator of this directory listing.
     *
     * @return the navigator
     */
    public FileActionListener getNavigator() {
        return navigator;
    }

    /**
     * Returns the table of this panel.
     *
     * @return the table
     */
    public RemoteFileTable getTable() {
        return table;
    }

    /**
     * Returns the current remote directory path.
     *
     * @return the current remote directory path
     */
    public String getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Sets the specified folder as the current directory.
     *
     * @param directory  the directory to set
     */
    public void setCurrentDirectory(final String directory) {
        if (logger.isDebugEnabled()) {
            logger.debug("RemoteTablePanel - set current directory: " + directory + " (adjusting: " + adjusting + ")");
        }
        // Calls made while a change is in progress return at once, including calls triggered from
        // within this method.
        if (adjusting) {
            return;
        }
        adjusting = true;
        List<RemoteFile> files = null;
        // A null directory skips listing and clears the table, the history and the path bar.
        if (directory != null) {
            files = host.getSession().listFiles(directory);
            if (logger.isDebugEnabled()) {
                logger.debug("RemoteTablePanel - current directory contains files: " + files);
            }
            // A failed listing leaves the current directory and the table unchanged, and releases
            // the guard.
            if (files == null) {
                adjusting = false;
                return;
            }
        }
        currentDirectory = directory;
        if (currentDirectory != null) {
            table.setItems(createEntries(files));
            navigator.getHistory().push(currentDirectory);
            pathBar.setPath(FilePaths.toSegments(new File(currentDirectory)));
        } else {
            table.clearItems();
            navigator.getHistory().clear();
            pathBar.setPath(Collections.emptyList());
        }
        updateStatus();
        updateActionStates();
        // The guard is released only here. If anything above throws, it stays set until a
        // connection event clears it in handleEvent.
        adjusting = false;
    }

    /**
     * Returns the progress listener.
     *
     * @return the progress listener
     */
    public ProgressListener getEventHandler() {
        return eventHandler;
    }

    /**
     * Selects a file or folder in this table.
     *
     * @param path the file or folder to select
     */
    public void selectPath(final String path) {
        for (final FileEntry item : table.getItems()) {
            // Paths must match exactly. Only the first match is selected, and no match leaves the
            // selection unchanged.
            if (path.equals(item.getFile().getPath())) {
                table.selectItem(item);
                break;
            }
        }
    }

    /**
     * Refresh the table of this panel.
     */
    public void refreshDirectory() {
        // Lists the same directory again. When there is no current directory, this just clears the
        // view.
        setCurrentDirectory(currentDirectory);
    }

    /**
     * Updates the content of the status bar.
     */
    private void updateStatus() {
        statusBar.setTotalCount(table.getItems().size());
        statusBar.setSelectedCount(table.getSelectedItems().size());
    }

    /**
     * Updates the state of all actions with the current selections.
     */
    private void updateActionStates() {
        actions.updateActions();
    }

    /**
     * Creates a list of entries from the specified files.
     *
     * @param remoteFiles the files to convert
     * @return the entries
     */
    private static List<FileEntry> createEntries(final List<RemoteFile> remoteFiles) {
        final List<FileEntry> entries = new ArrayList<>();
        for (final RemoteFile remoteFile : remoteFiles) {
            entries.add(new FileEntry(remoteFile));
        }
        // A null comparator sorts by the natural ordering of FileEntry.
        entries.sort(null);
        return entries;
    }

    /**
     * Applies all column settings that relate to the owner columns in the specified settings.
     *
     * @param columns the columns to apply the settings to
     * @param settings the settings
     */
    private static void applyColumnSettings(final java.util.List<FileColumn> columns, final List<ColumnSettings> settings) {
        for (final FileColumn column : columns) {
            for (final ColumnSettings columnSettings : settings) {
                // Settings are matched by column key against setting id. Columns without a saved
                // setting keep their current one.
                if (column.getKey().equals(columnSettings.getId())) {
                    column.setSettings(columnSettings);
                    break;
                }
            }
        }
    }

    @Override
    public TransferHandler getTransferHandler() {
        return getFileTransferHandler();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Handles the selection of a path from the path bar.
     */
    private class PathSelectionListener implements PathBarListener<String> {

        @Override
        public void pathChanged(final PathBarListener.Event event, final List<String> path) {
            // The path bar gives segments, and these are joined back into one path before the
            // directory is set.
            setCurrentDirectory(FilePaths.joinPath(path));
        }

    }

    /**
     * This class takes care of notifying the action manager of any changes
     * that have to take place due to user interaction with the list containing
     * the browsed directory.
     */
    private class SelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            // Selecting here clears the selection in the table of host.getPanel().getSource(), so
            // only one of the two tables holds a selection.
            if (table.getSelectedItem() != null) {
                host.getPanel().getSource().getFileTable().clearSelection();
            }
            updateStatus();
            updateActionStates();
        }

    }

    /**
     * Adds or replaces table entries for files and folders that file operations
     * create in the current directory.
     */
    private class RemoteFileEventListener extends NoOpProgressListener {

        @Override
        public void onDetail(final int code, final Object detail) {
            // Every detail is expected to be a FileOperation. Any other type throws
            // ClassCastException.
            final FileOperation operation = (FileOperation)detail;
            RemoteFileImpl fileItem = null;
            // A copy adds an entry only when its target lies directly in the shown directory. Size
            // and time come from the local source file.
            if (operation.getType() == FileOperation.OperationType.COPY) {
                final String parentPath = FilePaths.parentPath(operation.getTargetName());
                if (parentPath != null && parentPath.equals(getCurrentDirectory())) {
                    fileItem = new RemoteFileImpl(operation.getTargetName(), FileType.FILE);
                    fileItem.setSize(operation.getFile().length());
                    fileItem.setLastModifiedTime(operation.getFile().lastModified());
                }
            } else {
                final String parentPath = FilePaths.parentPath(operation.getDirectoryPath());
                if (parentPath != null && parentPath.equals(getCurrentDirectory())) {
                    fileItem = new RemoteFileImpl(operation.getDirectoryPath(), FileType.DIRECTORY);
                }
            }
            if (fileItem != null) {
                boolean replaced = false;
                // An entry with the same path is replaced. Otherwise the new entry is appended,
                // and the rows are refreshed afterwards.
                for (final FileEntry entry : table.getItems()) {
                    if (entry.getFile().getPath().equals(fileItem.getPath())) {
                        table.replaceItem(entry, new FileEntry(fileItem));
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    table.addItem(new FileEntry(fileItem));
                }
                table.refreshData();
                updateStatus();
            }
        }

    }

}
