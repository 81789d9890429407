/*
 * Shows the contents of one local folder in a sortable table with a toolbar, a path bar and a
 * status bar. It keeps the table, the path, the counts, the action states and the history in step.
 * navigateTo is the only place the shown folder is changed; it is reached from the path bar, the
 * folder history, reload after file operations and connection events from the event bus. The
 * listener returned by getViewState updates single rows when told about a file in the current
 * folder, instead of rereading the folder. refresh() writes the column layout and last folder back
 * to the application settings, and a site's local folder is saved when that site disconnects.
 */
package nl.oblano.fth.browser.popup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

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
import nl.oblano.fth.data.FileLocation;
import nl.oblano.fth.data.Site;
import nl.oblano.fth.event.ConnectionStateChange;
import nl.oblano.fth.components.DragMouseListener;
import nl.oblano.fth.components.ScrollPanel;
import nl.oblano.fth.components.StatusPanel;
import nl.oblano.fth.remote.DownloadItem;
import nl.oblano.fth.util.FilePaths;
import nl.oblano.fth.util.FileTransferPaths;
import nl.oblano.io.FileUtils;
import nl.oblano.util.NoOpProgressListener;
import nl.oblano.util.ProgressListener;

public final class LocalFilePanel extends TooltipPanel implements EventListener, Refreshable {

    private final FileTable fileTable;
    private final PathBar<String> pathBox;
    private final StatusPanel statusBar;

    private final MainWindow application;
    private final FileActionSet actions;
    private final BrowserActionListener history;
    private final ProgressListener viewState;

    /**
     * The column objects shared with the table; their settings and visibility are updated in place
     * and then handed to the table again.
     */
    private final List<FileColumn> entries;

    private Site connection;
    private File currentDirectory;
    /**
     * Set while navigateTo runs, so a nested call returns at once and the folder is not listed
     * twice.
     */
    private boolean navigating;


    public LocalFilePanel(final MainWindow application) {

        this.application = application;

        history = new BrowserActionListener(application, this);

        actions = new FileActionSet(application, this, history);

        viewState = new FileChangeListener();

        // Saved column settings are applied first, then each column's saved visibility.
        entries = FileColumn.getColumns();
        applyTableColumns(entries, application.getSettings().getTableColumns("LocalFile"));
        for (FileColumn column: entries) {
            column.setVisible(application.getSettings().isTableColumnVisible("LocalFile", column.getKey()));
        }

        FolderPopupListener popupListener = new FolderPopupListener(this, actions);

        fileTable = new FileTable(entries);
        fileTable.getSelectionModel().addListSelectionListener(new LocalFilePanel.SelectionListener());
        fileTable.addMouseListener(popupListener);

        ScrollPanel scrollPane = new ScrollPanel(fileTable);
        scrollPane.addMouseListener(popupListener);

        FolderPopupMenu toolBar = new FolderPopupMenu(actions);

        pathBox = new PathBar<>();
        pathBox.setListener(new LocalFilePanel.DropPathListener());

        statusBar = new StatusPanel();

        String[] folderActionNames = new String[] {
            "FolderBackAction",
            "FolderForwardAction",
            "FolderLevelUpAction",
            "FolderHomeAction",
            "FolderNewAction",
            "FilePasteAction",
            "ViewRefreshAction",
            "ViewTableColumnsAction"
        };

        String[] fileActionNames = new String[] {
            "FolderOpenAction",
            "FileCutAction",
            "FileCopyAction",
            "FileDeleteAction",
            "FileRenameAction",
            "FileUploadAction"
        };

        // Folder actions are bound on the panel so they work anywhere inside it. The table's own
        // binding for the same key (such as Ctrl+V, paste) is in its ancestor map, which Swing reads
        // before the panel's, so it is set to none there and cannot consume the key first.
        for (String actionName: folderActionNames) {
            AppAction action = actions.getAction(actionName);
            if (action.getAccelerator() != null) {
                fileTable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getAccelerator(), "none");
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getAccelerator(), actionName);
                getActionMap().put(actionName, action);
            }
        }

        // File actions are bound on the table only. Its focused map is set to none so the table's
        // own binding for the key cannot act. The action goes in the table's ancestor map, so
        // these keys work only while focus is in the table or inside it.
        for (String actionName: fileActionNames) {
            AppAction action = actions.getAction(actionName);
            if (action.getAccelerator() != null) {
                fileTable.getInputMap().put(action.getAccelerator(), "none");
                fileTable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getAccelerator(), actionName);
                fileTable.getActionMap().put(actionName, action);
            }
        }

        // One handler serves both the panel and the table, so drops on the table and on empty
        // panel space are handled alike.
        FileTransferHandler tableTransferHandler = new FileTransferHandler(this);
        setTransferHandler(tableTransferHandler);

        fileTable.setTransferHandler(tableTransferHandler);
        fileTable.addMouseMotionListener(new DragMouseListener());
        fileTable.setDragEnabled(true);

        setLayout(new MigLayout("insets 0, gapy 0!, flowy", "[grow]"));
        add(toolBar, "growx, pushx");
        add(pathBox, "growx, pushx");
        add(scrollPane, "grow, push");
        add(statusBar, "growx, pushx");

        // Connection changes, settings changes and history selections are all delivered to
        // handleEvent.
        List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(ConnectionStateChange.class);
        events.add(ApplicationSettings.PropertyEvent.class);
        events.add(SelectionHistory.SelectionEvent.class);
        application.getEventBus().registerForTypes(this, events);

        // Opens at the saved local path, or at the default folder when that path is not an
        // existing folder.
        File folder = new File(application.getSettings().getLocalPath());
        if (!folder.isDirectory()) {
            folder = FileTransferPaths.getDefaultFolder();
        }

        navigateTo(folder);

    }

    @Override
    public void updateUI() {

        // updateUI can be called before the constructor has assigned actions, hence the null
        // check.
        if (actions != null) {
            actions.refreshAll();
        }

        super.updateUI();

    }

    public FileTransferHandler getFileTransferHandler() {
        return (FileTransferHandler)super.getTransferHandler();
    }

    /**
     * Only stores state: the table's column layout and the current folder go to the settings, and
     * the table is not reloaded.
     */
    @Override
    public void refresh() {
        application.getSettings().setTableColumns("LocalFile", fileTable.getColumnSettings());
        application.getSettings().setLocalPath(getCurrentDirectory().getPath());
    }

    @Override
    public void handleEvent(final EventObject event) {

        // A history selection, whatever the event type, navigates to the history's current folder
        // and ends handling here.
        if (event.getSource() instanceof FileList) {
            FileList history = (FileList)event.getSource();
            navigateTo(history.getCurrent());
            return;
        }

        if (event instanceof ConnectionStateChange) {

            ConnectionStateChange e = (ConnectionStateChange)event;

            if (e.getState() == ConnectionStateChange.ConnectionState.CONNECTED) {
                connection = application.getSession().getSite();
                // Start folder order: the site's own local start folder first, then the path saved
                // for this site at its last disconnect. If neither is an existing folder, the
                // panel stays where it is.
                File startFolder = application.getSession().getSite().getLocalStartFolder();
                if (startFolder == null || !startFolder.isDirectory()) {
                    String s = application.getSettings().getSitePath(connection.getId(), FileLocation.LOCAL);
                    if (s != null) {
                        startFolder = new File(s);
                    }
                }
                if (startFolder != null && startFolder.isDirectory()) {
                    navigateTo(startFolder);
                }
            }
            else if (e.getState() == ConnectionStateChange.ConnectionState.DISCONNECTED) {
                // Remembers the folder shown at disconnect for this site; the next connect reads
                // it back.
                if (connection != null && currentDirectory != null) {
                    application.getSettings().setSitePath(connection.getId(), FileLocation.LOCAL, currentDirectory.getPath());
                }
                connection = null;
            }

        }
        else if (event instanceof ApplicationSettings.PropertyEvent) {

            ApplicationSettings.PropertyEvent propertyEvent = (ApplicationSettings.PropertyEvent)event;

            if (propertyEvent.getPropertyName().equals("LocalFile.Column.Visibility")) {
                // The table's current column settings are taken first so its present layout is
                // kept, then visibility is read again from the settings.
                applyTableColumns(entries, fileTable.getColumnSettings());
                for (FileColumn column: entries) {
                    column.setVisible(application.getSettings().isTableColumnVisible("LocalFile", column.getKey()));
                }
                fileTable.setColumns(entries);
            }

        }

    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public BrowserActionListener getHistory() {
        return history;
    }

    public FileTable getFileTable() {
        return fileTable;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Makes folder the current directory and shows it in the table. A folder that no longer exists
     * is replaced by its nearest existing parent, and the history is cleared; e.g. if /a/b/c was
     * deleted but /a/b remains, /a/b is shown and the old history is gone. The folder is pushed
     * onto the history last, after the table, path bar, counts and actions have been updated.
     */
    public void navigateTo(File folder) {

        if (navigating) {
            return;
        }

        navigating = true;

        // Fall back to the nearest parent that is an existing folder
        while (folder != null && !folder.isDirectory()) {
            history.getHistory().clear();
            folder = folder.getParentFile();
        }

        currentDirectory = folder;

        List<FileEntry> children = listEntries(currentDirectory);
        fileTable.setItems(children);

        pathBox.setPath(FilePaths.toSegments(folder));

        updateCounts();
        refreshActions();

        history.getHistory().push(folder);

        navigating = false;

    }

    public ProgressListener getViewState() {
        return viewState;
    }

    /**
     * Selects only the first row whose file is equal.
     */
    public void selectFileEntry(final File file) {

        List<FileEntry> entries = fileTable.getItems();
        for (FileEntry entry: entries) {
            if (file.equals(entry.getFile())) {
                fileTable.selectItem(entry);
                break;
            }
        }

    }

    /**
     * Rereads the current folder; because it goes through navigateTo, it also pushes that folder
     * onto the history again.
     */
    public void reload() {

        navigateTo(currentDirectory);

    }


    private void updateCounts() {
        statusBar.setTotalCount(fileTable.getItems().size());
        statusBar.setSelectedCount(fileTable.getSelectedItems().size());
    }

    private void refreshActions() {
        actions.updateActionStates();
    }

    /**
     * A null folder gives an empty list. Otherwise each child becomes a FileEntry, and the list is
     * sorted by FileEntry's own ordering before it reaches the table.
     */
    private static List<FileEntry> listEntries(File folder) {

        if (folder == null) {
            return Collections.emptyList();
        }

        List<FileEntry> entries = new ArrayList<>();

        for (File file: FileUtils.listChildren(folder)) {
            FileEntry entry = new FileEntry(file);
            entries.add(entry);
        }

        Collections.sort(entries);

        return entries;

    }

    /**
     * Matches each column to the setting with the same id. A column without a saved setting keeps
     * its present settings, and settings with unknown ids are ignored.
     */
    private static void applyTableColumns(final List<FileColumn> entries, final List<ColumnSettings> settings) {

        for (FileColumn entry: entries) {
            for (ColumnSettings setting: settings) {
                if (entry.getKey().equals(setting.getId())) {
                    entry.setSettings(setting);
                    break;
                }
            }
        }

    }

    @Override
    public TransferHandler getTransferHandler() {
        return getFileTransferHandler();
    }


    /**
     * Choosing segments in the path bar navigates to the folder that those segments form.
     */
    private class DropPathListener implements PathBarListener<String> {

        private DropPathListener() {
            // Do nothing
        }

        @Override
        public void pathChanged(final PathBarListener.Event event, final List<String> selection) {
            navigateTo(FilePaths.toFile(selection));
        }

    }

    private class SelectionListener implements ListSelectionListener {

        private SelectionListener() {
            // Do nothing
        }

        @Override
        public void valueChanged(final ListSelectionEvent event) {
            // A selection in this table clears the selection in the other panel's table, so only
            // one side holds a selection; clearing the selection here leaves the other side alone.
            if (fileTable.getSelectedItem() != null) {
                application.getPanel().getTarget().getTable().clearSelection();
            }
            updateCounts();
            refreshActions();
        }

    }

    private class FileChangeListener extends NoOpProgressListener {

        private FileChangeListener() {
            // Do nothing
        }

        /**
         * Updates a single row instead of rereading the folder. For COPY the target file is the
         * local one; for a new folder it is the directory. Changes outside the current folder are
         * ignored.
         */
        @Override
        public void onDetail(final int action, final Object detail) {

            // detail must be a DownloadItem; any other type ends in a ClassCastException.
            DownloadItem fileChange = (DownloadItem)detail;

            File fileEntry = null;
            if (fileChange.getType() == DownloadItem.DownloadAction.COPY) {
                if (fileChange.getTargetFile().getParentFile().equals(getCurrentDirectory())) {
                    fileEntry = fileChange.getTargetFile();
                }
            }
            else if (fileChange.getDirectory().getParentFile().equals(getCurrentDirectory())) {
                fileEntry = fileChange.getDirectory();
            }

            if (fileEntry != null) {

                boolean changed = false;
                for (FileEntry entry: fileTable.getItems()) {
                    // Rows are matched on the path string. An existing row is replaced with a
                    // fresh FileEntry; otherwise a new row is added.
                    if (entry.getFile().getPath().equals(fileEntry.getPath())) {
                        fileTable.replaceItem(entry, new FileEntry(fileEntry));
                        changed = true;
                        break;
                    }
                }
                if (!changed) {
                    fileTable.addItem(new FileEntry(fileEntry));
                }

                // The sorter is told that all rows changed, so a new or updated row moves to its
                // sorted place; then the total count is refreshed.
                fileTable.getRowSorter().allRowsChanged();
                updateCounts();

            }

        }

    }

}
