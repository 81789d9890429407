package nl.oblano.application.actions;

import nl.oblano.application.ui.IconFactory;
import nl.oblano.messages.Translator;

public abstract class FolderNewAction extends AppAction {

    public FolderNewAction() {
        setName(Translator.literal("Action|Folder|New"));
        setTooltip(Translator.literal("Tip|Folder|New"));
        setIcons(IconFactory.IconType.FOLDER_NEW);
        setActionCommand("FolderNewAction");
    }

}
