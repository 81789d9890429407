package nl.oblano.fth.browser.action;

import nl.oblano.application.widgets.ActionToolBar;

/**
 * Defines the toolbar for the remote file directory listing panel.
 */
public final class RemoteToolBar extends ActionToolBar {

    /**
     * Creates a toolbar.
     *
     * @param actions the actions associated with the components of this toolbar
     */
    public RemoteToolBar(final FileActionManager actions) {

        // Buttons appear in call order. The separators group navigation, editing, download and
        // view actions.
        addAction(actions.getAction("FolderBackAction"));
        addAction(actions.getAction("FolderForwardAction"));
        addAction(actions.getAction("FolderLevelUpAction"));
        addAction(actions.getAction("FolderHomeAction"));
        addSeparator();

        addAction(actions.getAction("FolderNewAction"));
        addAction(actions.getAction("FileDeleteAction"));
        addAction(actions.getAction("FileRenameAction"));
        addSeparator();

        addAction(actions.getAction("FileDownloadAction"));
        addSeparator();

        addAction(actions.getAction("ViewRefreshAction"));
        addAction(actions.getAction("ViewTableColumnsAction"));

    }

}
