/*
 * Owns the actions of the remote file panel and keeps their enabled state in step with the
 * connection, the table selection, the folder history and the system clipboard. The constructor
 * registers one action per command, each bound to the shared FileActionListener, plus a column
 * visibility action, and then subscribes to the event bus and the clipboard. Every relevant change
 * leads to updateActions, which recomputes each action's state from scratch.
 */
package nl.oblano.fth.browser.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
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
import nl.oblano.fth.actions.FileDownloadAction;
import nl.oblano.fth.actions.FileExtractAction;
import nl.oblano.fth.actions.FileMoveAction;
import nl.oblano.fth.actions.FilePasteAction;
import nl.oblano.fth.actions.FileRenameAction;
import nl.oblano.fth.actions.FolderBackAction;
import nl.oblano.fth.actions.FolderForwardAction;
import nl.oblano.fth.actions.FolderHomeAction;
import nl.oblano.fth.actions.FolderLevelUpAction;
import nl.oblano.fth.actions.FolderNewAction;
import nl.oblano.fth.actions.FolderOpenAction;
import nl.oblano.fth.actions.ViewRefreshAction;
import nl.oblano.fth.event.ConnectionStateChange;
import nl.oblano.fth.util.FilePaths;

/**
 * This class handles the actions of the file panels.
 */
public final class FileActionManager extends ActionProvider implements FlavorListener, EventListener {

    private final MainWindow session;
    private final RemoteTablePanel folderPanel;
    /**
     * The same history object the listener owns, taken from it so the back and forward targets
     * follow its navigation.
     */
    private final PathListModel history;

    /**
     * Last state reported by a ConnectionStateChange event; it is false until the first such event
     * arrives.
     */
    private boolean connected;

    public FileActionManager(final MainWindow session,
                             final RemoteTablePanel folderPanel,
                             final FileActionListener actionListener) {
        super();
        this.session = session;
        this.folderPanel = folderPanel;
        this.history = actionListener.getHistory();
        // Register file actions
        addAction(new FolderOpenAction(actionListener));
        addAction(new FolderBackAction(actionListener));
        addAction(new FolderForwardAction(actionListener));
        addAction(new FolderLevelUpAction(actionListener));
        addAction(new FolderHomeAction(actionListener));
        addAction(new FolderNewAction(actionListener));
        addAction(new ViewRefreshAction(actionListener));
        addAction(new FileCutAction(actionListener));
        addAction(new FileCopyAction(actionListener));
        addAction(new FilePasteAction(actionListener));
        addAction(new FileMoveAction(actionListener));
        addAction(new FileRenameAction(actionListener));
        addAction(new FileDownloadAction(actionListener));
        addAction(new FileDeleteAction(actionListener));
        addAction(new FileCompressAction(actionListener));
        addAction(new FileExtractAction(actionListener));
        // Column actions
        TableColumnsAction visibilityAction =
                new TableColumnsAction(session, "RemoteFile.Column.Visibility");
        visibilityAction.setAnchor(folderPanel);
        addAction(visibilityAction);
        // Register listeners
        List types = new ArrayList<>();
        types.add(ConnectionStateChange.class);
        types.add(SelectionHistory.SelectionEvent.class);
        session.getEventBus().registerForTypes(this, types);
        // Watching the system clipboard lets the paste action's enabled state follow clipboard
        // changes made anywhere.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.addFlavorListener(this);
    }

    @Override
    public void handleEvent(final EventObject event) {
        if (event.getSource() instanceof PathListModel) {
            updateActions();
        } else if (event instanceof ConnectionStateChange) {
            connected = ((ConnectionStateChange)event).getState() != ConnectionStateChange.ConnectionState.DISCONNECTED;
            updateActions();
        }
    }

    @Override
    public void flavorsChanged(final FlavorEvent e) {
        updateActions();
    }

    /**
     * The local connected combines the last event state with a live check on the connection, and
     * only compress and extract depend on it. The other actions depend only on the selection
     * count, the current path, the history or the clipboard. Example: one selected file named
     * Backup.ZIP while connected gives zipSelected true, because the name is lower-cased before
     * the .zip test. Two selected files give anySelected true but zipSelected false.
     */
    public void updateActions() {
        String path = folderPanel.getCurrentDirectory();
        int count = folderPanel.getTable().getSelectedItems().size();
        boolean connected = this.connected && session.getSession().getConnection().isConnected();
        boolean anySelected = connected && count > 0;
        boolean zipSelected = connected && count == 1 &&
                folderPanel.getTable().getSelectedItem().getFile().getName().toLowerCase().endsWith(".zip");
        for (AppAction action: getCommands()) {
            if (action instanceof TableColumnsAction) {
                continue;
            }
            if (action instanceof FolderOpenAction) {
                action.setEnabled(count == 1 && folderPanel.getTable().getSelectedItem().getFile().isDirectory());
            } else if (action instanceof FolderForwardAction) {
                FolderForwardAction act = (FolderForwardAction)action;
                act.setTarget(history.getPrevious());
            } else if (action instanceof FolderBackAction) {
                FolderBackAction act = (FolderBackAction)action;
                act.setTarget(history.getNext());
            } else if (action instanceof FileRenameAction) {
                action.setEnabled(count == 1);
            } else if (action instanceof FileCutAction ||
                    action instanceof FileCopyAction ||
                    action instanceof FileMoveAction ||
                    action instanceof FileDownloadAction) {
                action.setEnabled(count > 0);
            } else if (action instanceof FilePasteAction) {
                action.setEnabled(folderPanel.getFileTransferHandler().hasClipboardFiles());
            } else if (action instanceof FileDeleteAction) {
                action.setEnabled(count > 0);
            } else if (action instanceof FileCompressAction) {
                action.setEnabled(anySelected);
            } else if (action instanceof FileExtractAction) {
                action.setEnabled(zipSelected);
            } else if (action instanceof FolderLevelUpAction) {
                // Level up needs a current path that FilePaths.parentPath can go above; at a root
                // it is disabled.
                action.setEnabled(path != null && FilePaths.parentPath(path) != null);
            } else {
                // The remaining actions, home, new folder and refresh, only need a current path.
                action.setEnabled(path != null);
            }
        }
    }

}
