package nl.oblano.application.actions;

import nl.oblano.application.ui.IconFactory;
import nl.oblano.messages.Translator;

/**
 * Action to go to home folder.
 */
public abstract class FolderHomeAction extends AppAction {

    /**
     * Creates a new instance.
     */
    public FolderHomeAction() {
        setName(Translator.literal("Action|Folder|Home"));
        setTooltip(Translator.literal("Action|Folder|Home"));
        setIcons(IconFactory.IconType.FOLDER_HOME);
        setActionCommand("FolderHomeAction");
    }

}
