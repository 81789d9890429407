package nl.oblano.application.actions;

import nl.oblano.application.ui.IconFactory;
import nl.oblano.messages.Translator;

public abstract class FolderLevelUpAction extends AppAction {

    public FolderLevelUpAction() {
        setName(Translator.literal("Action|Folder|LevelUp"));
        setTooltip(Translator.literal("Action|Folder|LevelUp"));
        setIcons(IconFactory.IconType.FOLDER_UP);
        setActionCommand("FolderLevelUpAction");
    }

}
