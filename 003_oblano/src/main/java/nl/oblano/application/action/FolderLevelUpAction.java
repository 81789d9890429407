/*
 * Sets the name, tooltip, icon and command for moving one folder level up. No accelerator is set,
 * and subclasses provide actionPerformed.
 */
package nl.oblano.application.action;

import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.text.TextKeys;

public abstract class FolderLevelUpAction extends BaseAction {

    public FolderLevelUpAction() {
        setName(TextKeys.keyOf("Action|Folder|LevelUp"));
        setTooltip(TextKeys.keyOf("Action|Folder|LevelUp"));
        setIconType(IconKey.FOLDER_UP);
        setActionCommand("FolderLevelUpAction");
    }

}
