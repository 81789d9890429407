/*
 * Abstract folder action whose constructor sets the level-up name and tooltip, the folder-up icon
 * and the FolderLevelUpAction command; subclasses supply the behaviour.
 */
package nl.oblano.application.actions;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

public abstract class FolderLevelUpAction extends AppAction {

    public FolderLevelUpAction() {
        setName(Literals.literal("Action|Folder|LevelUp"));
        setTooltip(Literals.literal("Action|Folder|LevelUp"));
        setIcons(IconLibrary.IconName.FOLDER_UP);
        setActionCommand("FolderLevelUpAction");
    }

}
