package nl.oblano.application.actions;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

/**
 * Action to go to home folder.
 */
public abstract class FolderHomeAction extends AppAction {

    /**
     * Creates a new instance.
     */
    public FolderHomeAction() {
        setName(Literals.literal("Action|Folder|Home"));
        setTooltip(Literals.literal("Action|Folder|Home"));
        setIcons(IconLibrary.IconName.FOLDER_HOME);
        setActionCommand("FolderHomeAction");
    }

}
