/*
 * Swing panel that shows the current connection's remote folder with a toolbar, a breadcrumb bar,
 * a file table and a status bar stacked vertically. navigate is the one place the listing changes.
 * Breadcrumb clicks, navigation and connection events and reload all go through it, and it updates
 * the table, history, breadcrumbs, status and action states together. The loading flag guards it
 * against nested calls. Column settings and visibility are read from preferences under
 * "RemoteFile", and saveState writes the table's column settings back. The transfer listener adds
 * uploaded files and folders to the table without listing the folder again.
 */
package nl.oblano.fth.remote.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.event.ApplicationListener;
import nl.oblano.application.gui.breadcrumb.BreadcrumbBar;
import nl.oblano.application.gui.breadcrumb.BreadcrumbListener;
import nl.oblano.application.gui.panel.BasePanel;
import nl.oblano.fth.AppContext;
import nl.oblano.fth.client.UploadInstruction;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.ui.browser.DragStartListener;
import nl.oblano.fth.ui.browser.StatusBar;
import nl.oblano.fth.ui.browser.TableScrollPane;
import nl.oblano.process.ProcessAdapter;
import nl.oblano.process.ProcessListener;

public final class RemoteFilePanel extends BasePanel implements nl.oblano.state.StateSaver, ApplicationListener {


    private final AppContext context;

    /**
     * Also holds the navigation history that navigate adds to and clears; it is exposed through
     * getHandler.
     */
    private final RemoteFileController dragHandler;
    private final RemoteFileActions actions;
    private final RemoteFileTable fileTable;
    private final ProcessListener transferListener;
    private final BreadcrumbBar<String> pathHistory;
    private final StatusBar statusBar;
    private final List<RemoteFileColumn> columns;

    /**
     * Null when there is no connection or after a reset. Only navigate assigns it, and only after
     * a listing has succeeded.
     */
    private String currentPath;
    /**
     * True for the length of a navigate call; a navigate started from inside another, for example
     * by a listener it triggers, returns at once.
     */
    private boolean loading;


    public RemoteFilePanel(final AppContext context) {
        super();
        this.context = context;
        dragHandler = new RemoteFileController(context, this);
        actions = new RemoteFileActions(context, this, dragHandler);
        transferListener = new TransferEventHandler();
        columns = RemoteFileColumn.createColumns();
        // Saved settings are applied before the table is built, so the table starts with them;
        // visibility comes from a separate preference per column.
        applyColumnSettings(columns, context.getPreferences().getColumnSettings("RemoteFile"));
        for (RemoteFileColumn column: columns) {
            column.setVisible(context.getPreferences().isColumnVisible("RemoteFile", column.getId()));
        }
        final RemoteFileMouseListener mouseListener = new RemoteFileMouseListener(this, actions);
        fileTable = new RemoteFileTable(columns);
        fileTable.getSelectionModel().addListSelectionListener(new SelectionListener());
        fileTable.addMouseListener(mouseListener);
        final TableScrollPane scrollPane = new TableScrollPane(fileTable);
        scrollPane.addMouseListener(mouseListener);
        final RemoteToolBar toolBar = new RemoteToolBar(actions);
        pathHistory = new BreadcrumbBar<>();
        pathHistory.addBreadcrumbListener(new PathChangeListener());
        statusBar = new StatusBar();
        // Folder and view actions are bound on the panel, so their shortcuts work wherever focus
        // is inside it.
        final String[] sharedActions = new String[] {
                "FolderBackAction",
                "FolderForwardAction",
                "FolderLevelUpAction",
                "FolderHomeAction",
                "FolderNewAction",
                "FilePasteAction",
                "ViewRefreshAction",
                "ViewTableColumnsAction"
        };
        // Entry actions are bound on the table, so their shortcuts apply only while focus is in
        // the table.
        final String[] tableActions = new String[] {
                "FolderOpenAction",
                "FileCutAction",
                "FileCopyAction",
                "FileDeleteAction",
                "FileRenameAction",
                "FileDownloadAction"
        };
        // Panel-wide shortcuts; the table's own binding is disabled so the panel receives them
        for (final String name: sharedActions) {
            final nl.oblano.application.action.BaseAction action = actions.getAction(name);
            if (action.getAccelerator() != null) {
                fileTable.getInputMap().put(action.getAccelerator(), "none");
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getAccelerator(), name);
                getActionMap().put(name, action);
            }
        }
        for (final String name: tableActions) {
            final nl.oblano.application.action.BaseAction action = actions.getAction(name);
            if (action.getAccelerator() != null) {
                fileTable.getInputMap().put(action.getAccelerator(), "none");
                // The key is first set to "none" in the table's focused map so that JTable's own
                // binding does not consume it; this ancestor map then resolves it to the action.
                fileTable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(action.getAccelerator(), name);
                fileTable.getActionMap().put(name, action);
            }
        }
        // One handler instance serves both the panel and the table, so drops on the empty area and
        // drops on rows are handled the same way.
        final RemoteTransferHandler handler = new RemoteTransferHandler(this);
        setTransferHandler(handler);
        fileTable.setTransferHandler(handler);
        fileTable.addMouseMotionListener(new DragStartListener());
        fileTable.setDragEnabled(true);
        // flowy stacks the children top to bottom, and only the scroll pane grows vertically.
        setLayout(new MigLayout("insets 0, gapy 0!, flowy", "[grow]"));
        add(toolBar, "growx, pushx");
        add(pathHistory, "growx, pushx");
        add(scrollPane, "grow, push");
        add(statusBar, "growx, pushx");
        List<Class<?>> classes = new ArrayList<>();
        classes.add(nl.oblano.fth.event.ConnectionEvent.class);
        classes.add(nl.oblano.application.data.setting.SettingChangeEvent.class);
        classes.add(nl.oblano.application.event.navigation.NavigationEvent.class);
        // Registration comes last because incoming events call navigate, which uses the table, the
        // breadcrumbs and the status bar built above.
        context.getEventBus().register(this, classes);
        updateActions();
    }

    @Override
    public void updateUI() {
        // updateUI can run from the Swing superclass constructor before actions is assigned, hence
        // the null check.
        if (actions != null) {
            actions.updateLookAndFeel();
        }
        super.updateUI();
    }

    public RemoteTransferHandler getFileTransferHandler() {
        // Calls super, because getTransferHandler is overridden below to call this method; calling
        // the override here would recurse.
        return (RemoteTransferHandler)super.getTransferHandler();
    }

    @Override
    public void saveState() {
        context.getPreferences().setColumnSettings("RemoteFile", fileTable.getColumnSettings());
    }

    @Override
    public void onEvent(final EventObject event) {
        // Navigation events are recognised by the type of their source rather than by event class.
        if (event.getSource() instanceof NavigationSource) {
            final NavigationSource selection = (NavigationSource)event.getSource();
            navigate(selection.getPath());
        } else if (event instanceof nl.oblano.fth.event.ConnectionEvent) {
            final nl.oblano.fth.event.ConnectionEvent connectionEvent = (nl.oblano.fth.event.ConnectionEvent)event;
            // Any state other than DISCONNECTED opens the connection's start directory.
            if (connectionEvent.getState() != nl.oblano.fth.event.ConnectionEvent.State.DISCONNECTED) {
                try {
                    navigate(context.getConnection().getStartDirectory());
                } catch (nl.oblano.process.ProcessException ex) {
                    // A navigate still in progress has loading set. Clearing it first keeps the
                    // guard from skipping the reset to null.
                    loading = false;
                    navigate((String)null);
                }
            } else {
                // Clearing loading first lets the reset run even if a navigate call is still
                // marked as running.
                loading = false;
                navigate((String)null);
            }
        } else if (event instanceof nl.oblano.application.data.setting.SettingChangeEvent) {
            final nl.oblano.application.data.setting.SettingChangeEvent visibilityEvent = (nl.oblano.application.data.setting.SettingChangeEvent)event;
            if (visibilityEvent.getKey().equals("RemoteFile.Column.Visibility")) {
                // The table's current settings are captured first so that changes made in the
                // table survive the rebuild; other setting keys are ignored.
                applyColumnSettings(columns, fileTable.getColumnSettings());
                for (RemoteFileColumn column: columns) {
                    column.setVisible(context.getPreferences().isColumnVisible("RemoteFile", column.getId()));
                }
                fileTable.setColumns(columns);
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public RemoteFileController getHandler() {
        return dragHandler;
    }

    public RemoteFileTable getFileTable() {
        return fileTable;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Calls made while a navigation is running are ignored. A null path empties the table, history
     * and breadcrumbs. If the listing returns null, nothing changes: the path and view stay as
     * they were. An exception from listFiles clears loading before it propagates.
     */
    public void navigate(final String path) {
        if (loading) {
            return;
        }
        loading = true;
        try {
            List<RemoteFile> files = null;
            if (path != null) {
                files = context.getConnection().listFiles(path);
                if (files == null) {
                    loading = false;
                    return;
                }
            }
            // Assigned only after listFiles returns, so an exception also leaves the old path and
            // view in place.
            currentPath = path;
            if (currentPath != null) {
                fileTable.setEntries(toEntries(files));
                // reload also passes through here, so the same path is added to the history again.
                dragHandler.getHistory().add(currentPath);
                pathHistory.setElements(nl.oblano.fth.util.PathUtil.toPathElements(new File(currentPath)));
            } else {
                fileTable.clearEntries();
                dragHandler.getHistory().clear();
                pathHistory.setElements(Collections.<String>emptyList());
            }
            updateStatus();
            updateActions();
        } finally {
            loading = false;
        }
    }

    public ProcessListener getTransferListener() {
        return transferListener;
    }

    /**
     * Compares path strings exactly and selects the first match; if nothing matches, the selection
     * is left as it was.
     */
    public void selectPath(final String path) {
        for (final RemoteFileEntry entry: fileTable.getEntries()) {
            if (path.equals(entry.getFile().getPath())) {
                fileTable.selectEntry(entry);
                break;
            }
        }
    }

    /**
     * With no current path this clears the view instead of listing.
     */
    public void reload() {
        navigate(currentPath);
    }

    private void updateStatus() {
        statusBar.setFileCount(fileTable.getEntries().size());
        statusBar.setSelectedCount(fileTable.getSelectedEntries().size());
    }

    private void updateActions() {
        actions.updateActionStates();
    }

    private static List<RemoteFileEntry> toEntries(final List<RemoteFile> list) {
        final List<RemoteFileEntry> entries = new ArrayList<>();
        for (final RemoteFile file: list) {
            entries.add(new RemoteFileEntry(file));
        }
        // A null comparator uses natural ordering, so RemoteFileEntry must be Comparable or sort
        // throws ClassCastException.
        entries.sort(null);
        return entries;
    }

    /**
     * The first setting with a matching id wins; columns that have no setting keep their defaults.
     */
    private static void applyColumnSettings(final List<RemoteFileColumn> columns, final List<nl.oblano.application.gui.table.ColumnSetting> columnSettings) {
        for (final RemoteFileColumn column: columns) {
            for (final nl.oblano.application.gui.table.ColumnSetting setting: columnSettings) {
                if (column.getId().equals(setting.getId())) {
                    column.applySetting(setting);
                    break;
                }
            }
        }
    }

    @Override
    public TransferHandler getTransferHandler() {
        return getFileTransferHandler();
    }

    private class PathChangeListener implements BreadcrumbListener<String> {

        private PathChangeListener() {
            super();
        }

        @Override
        public void pathChanged(final BreadcrumbListener.ChangeType event, final List<String> list) {
            // The breadcrumb elements are joined back into a path and opened.
            navigate(nl.oblano.fth.util.PathUtil.toPath(list));
        }

    }

    private class SelectionListener implements ListSelectionListener {

        private SelectionListener() {
            super();
        }

        @Override
        public void valueChanged(final ListSelectionEvent event) {
            // Selecting a remote entry clears the local table's selection, so only one side holds
            // a selection; an emptied remote selection leaves the local table alone.
            if (fileTable.getSelectedEntry() != null) {
                context.getMainPanel().getLocalFilePanel().getFileTable().clearSelection();
            }
            updateStatus();
            updateActions();
        }

    }

    private class TransferEventHandler extends ProcessAdapter {

        private TransferEventHandler() {
            super();
        }

        // Adds or replaces the table entry of an instruction whose target lies in the current folder
        @Override
        public void processEvent(final int business, final Object content) {
            // Every event is cast to UploadInstruction, and the business code is not used.
            final UploadInstruction event = (UploadInstruction)content;
            nl.oblano.fth.data.SimpleRemoteFile newFile = null;
            // COPY instructions use the remote path and take size and time from the local file;
            // any other type is treated as a new directory at getDirectoryPath.
            if (event.getType() == UploadInstruction.Type.COPY) {
                final String path = nl.oblano.fth.util.PathUtil.getParentPath(event.getRemotePath());
                // Only instructions whose parent is the folder on display change the table.
                if (path != null && path.equals(getCurrentPath())) {
                    newFile = new nl.oblano.fth.data.SimpleRemoteFile(event.getRemotePath(), nl.oblano.fth.data.FileType.FILE);
                    newFile.setSize(event.getLocalFile().length());
                    newFile.setLastModified(event.getLocalFile().lastModified());
                }
            } else {
                final String path = nl.oblano.fth.util.PathUtil.getParentPath(event.getDirectoryPath());
                if (path != null && path.equals(getCurrentPath())) {
                    newFile = new nl.oblano.fth.data.SimpleRemoteFile(event.getDirectoryPath(), nl.oblano.fth.data.FileType.DIRECTORY);
                }
            }
            if (newFile != null) {
                boolean added = false;
                for (final RemoteFileEntry entry: fileTable.getEntries()) {
                    // An entry with the same path is replaced, so uploading a file again updates
                    // its size and time instead of adding a second row.
                    if (entry.getFile().getPath().equals(newFile.getPath())) {
                        fileTable.replaceEntry(entry, new RemoteFileEntry(newFile));
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    fileTable.addEntry(new RemoteFileEntry(newFile));
                }
                fileTable.refresh();
                updateStatus();
            }
        }

    }


}
