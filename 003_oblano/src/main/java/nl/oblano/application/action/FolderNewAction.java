package nl.oblano.application.action;

import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.text.TextKeys;

public abstract class FolderNewAction extends BaseAction {

    public FolderNewAction() {
        setName(TextKeys.keyOf("Action|Folder|New"));
        // Unlike its sibling folder actions, the tooltip uses a separate Tip key rather than the
        // name key.
        setTooltip(TextKeys.keyOf("Tip|Folder|New"));
        setIconType(IconKey.FOLDER_NEW);
        setActionCommand("FolderNewAction");
    }

}
