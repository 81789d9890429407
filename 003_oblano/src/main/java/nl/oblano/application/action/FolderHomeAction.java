/*
 * Gives a folder-home action its name, tooltip, icon and command. Subclasses supply
 * actionPerformed, and no accelerator is set.
 */
package nl.oblano.application.action;

import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.text.TextKeys;

public abstract class FolderHomeAction extends BaseAction {

    public FolderHomeAction() {
        setName(TextKeys.keyOf("Action|Folder|Home"));
        setTooltip(TextKeys.keyOf("Action|Folder|Home"));
        setIconType(IconKey.FOLDER_HOME);
        setActionCommand("FolderHomeAction");
    }

}
