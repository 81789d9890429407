/*
 * Builds the local file browser's actions and keeps their enabled state in step with the browser.
 * Every folder and file action forwards to the shared BrowserActionListener, and the constructor
 * subscribes this set to connection changes and selection events on the event bus and to flavor
 * changes of the system clipboard. Each such notification, and any outside call to
 * updateActionStates, recomputes all action states from the panel's current directory, its
 * selection, the clipboard and the navigation history.
 */
package nl.oblano.fth.browser.popup;

import java.awt.Toolkit;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.TableColumnsAction;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.event.EventListener;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.actions.FileCompressAction;
import nl.oblano.fth.actions.FileCopyAction;
import nl.oblano.fth.actions.FileCutAction;
import nl.oblano.fth.actions.FileDeleteAction;
import nl.oblano.fth.actions.FileExtractAction;
import nl.oblano.fth.actions.FilePasteAction;
import nl.oblano.fth.actions.FileRenameAction;
import nl.oblano.fth.actions.FileUploadAction;
import nl.oblano.fth.actions.FolderBackAction;
import nl.oblano.fth.actions.FolderForwardAction;
import nl.oblano.fth.actions.FolderHomeAction;
import nl.oblano.fth.actions.FolderLevelUpAction;
import nl.oblano.fth.actions.FolderNewAction;
import nl.oblano.fth.actions.FolderOpenAction;
import nl.oblano.fth.actions.ViewRefreshAction;
import nl.oblano.fth.event.ConnectionStateChange;

public final class FileActionSet extends ActionProvider implements FlavorListener, EventListener {

    private final LocalFilePanel view;

    /**
     * The same FileList instance that BrowserActionListener moves through, so back and forward
     * availability here follows its navigation.
     */
    private final FileList history;

    /**
     * False until the first ConnectionStateChange arrives; any state other than DISCONNECTED
     * counts as connected.
     */
    private boolean connected;

    public FileActionSet(final MainWindow app,
                         final LocalFilePanel view,
                         final BrowserActionListener actionListener) {

        this.view = view;
        history = actionListener.getHistory();

        // Folder actions
        addAction(new FolderOpenAction(actionListener));
        addAction(new FolderBackAction(actionListener));
        addAction(new FolderForwardAction(actionListener));
        addAction(new FolderLevelUpAction(actionListener));
        addAction(new FolderHomeAction(actionListener));
        addAction(new ViewRefreshAction(actionListener));
        addAction(new FolderNewAction(actionListener));

        // File actions
        addAction(new FileCutAction(actionListener));
        addAction(new FileCopyAction(actionListener));
        addAction(new FilePasteAction(actionListener));
        addAction(new FileDeleteAction(actionListener));
        addAction(new FileRenameAction(actionListener));
        addAction(new FileUploadAction(actionListener));
        addAction(new FileCompressAction(actionListener));
        addAction(new FileExtractAction(actionListener));

        // Other actions
        final TableColumnsAction columnVisibilityAction =
                new TableColumnsAction(app, "LocalFile.Column.Visibility");
        columnVisibilityAction.setAnchor(view);
        addAction(columnVisibilityAction);

        final List<Class<? extends EventObject>> eventTypes = new ArrayList<>();
        eventTypes.add(ConnectionStateChange.class);
        eventTypes.add(SelectionHistory.SelectionEvent.class);
        app.getEventBus().registerForTypes(this, eventTypes);
        // A clipboard listener is needed because the clipboard's content can change without any
        // event on the bus, and paste must follow it.
        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(this);

    }

    @Override
    public void handleEvent(final EventObject event) {
        // Events are told apart by their source first: anything sent by a FileList refreshes the
        // states, and only otherwise is the event checked for a connection change; other events do
        // nothing.
        if(event.getSource() instanceof FileList) {
            updateActionStates();
        } else if(event instanceof ConnectionStateChange) {
            final ConnectionStateChange connectionStateChange = (ConnectionStateChange)event;
            connected = connectionStateChange.getState() != ConnectionStateChange.ConnectionState.DISCONNECTED;
            updateActionStates();
        }
    }

    @Override
    public void flavorsChanged(final FlavorEvent e) {
        updateActionStates();
    }

    public void updateActionStates() {

        final File currentDirectory = view.getCurrentDirectory();
        final int numberOfSelectedRows = view.getFileTable().getSelectedItems().size();
        // Matches the .zip suffix without regard to case, e.g. Photos.ZIP as the only selected row
        // enables extract; with two rows selected it is false whatever the names.
        final boolean singleZipSelected =
                numberOfSelectedRows == 1
                        && view.getFileTable().getSelectedItem().getFile().getName().toLowerCase().endsWith(".zip");

        // Back is available when the history has a next entry and forward when it has a previous
        // one, which fits the newest-first history that BrowserActionListener steps through.
        for(final AppAction action: getCommands()) {

            // The column visibility action keeps whatever state it has.
            if(action instanceof TableColumnsAction) {
                // Ignore
            } else if(action instanceof FolderOpenAction) {
                // Open needs exactly one selected row, and that row must be a directory.
                action.setEnabled(numberOfSelectedRows == 1 && view.getFileTable().getSelectedItem().getFile().isDirectory());
            } else if(action instanceof FolderBackAction) {
                ((FolderBackAction)action).setAvailable(history.getNext() != null);
            } else if(action instanceof FolderForwardAction) {
                ((FolderForwardAction)action).setAvailable(history.getPrevious() != null);
            } else if(action instanceof FileRenameAction) {
                // Rename needs exactly one row, while cut, copy, delete and compress below accept
                // any non-empty selection.
                action.setEnabled(numberOfSelectedRows == 1);
            } else if(action instanceof FileCutAction ||
                    action instanceof FileCopyAction ||
                    action instanceof FileDeleteAction ||
                    action instanceof FileCompressAction) {
                action.setEnabled(numberOfSelectedRows > 0);
            } else if(action instanceof FilePasteAction) {
                // Paste follows the clipboard, not the selection, so it can be enabled with
                // nothing selected.
                action.setEnabled(view.getFileTransferHandler().hasClipboardFiles());
            } else if(action instanceof FileUploadAction) {
                // Upload needs both a live connection and at least one selected row.
                action.setEnabled(connected && numberOfSelectedRows > 0);
            } else if(action instanceof FileExtractAction) {
                action.setEnabled(singleZipSelected);
            } else if(action instanceof FolderLevelUpAction) {
                // Level up is enabled only below a root: a null directory or one without a parent
                // disables it.
                if(currentDirectory != null && currentDirectory.getParentFile() != null)
                    action.setEnabled(true);
                else
                    action.setEnabled(false);
            } else if(currentDirectory != null) {
                // Of the actions added in the constructor, home, refresh and new folder reach this
                // branch and are enabled whenever a current directory is set.
                action.setEnabled(true);
            } else {
                action.setEnabled(false);
            }

        }

    }

}
