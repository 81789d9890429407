/*
 * Builds a toolbar, not a popup, from actions looked up by command name in a FileActionSet,
 * grouping navigation, folder and file edits, upload, and view actions between separator panels.
 */
package nl.oblano.fth.browser.popup;

import nl.oblano.application.widgets.ActionToolBar;

/**
 * This component shows the folder and file actions.
 */
public final class FolderPopupMenu extends ActionToolBar {

    /**
     * Cut, copy, paste, compress and extract appear only in the popup menus, not on this bar.
     */
    public FolderPopupMenu(final FileActionSet actions) {

        addAction(actions.getAction("FolderBackAction"));
        addAction(actions.getAction("FolderForwardAction"));
        addAction(actions.getAction("FolderLevelUpAction"));
        addAction(actions.getAction("FolderHomeAction"));
        addSeparatorPanel();
        addAction(actions.getAction("FolderNewAction"));
        addAction(actions.getAction("FileDeleteAction"));
        addAction(actions.getAction("FileRenameAction"));
        addSeparatorPanel();
        addAction(actions.getAction("FileUploadAction"));
        addSeparatorPanel();
        addAction(actions.getAction("ViewRefreshAction"));
        addAction(actions.getAction("ViewTableColumnsAction"));
    }

}
