package nl.oblano.application.actions;

import nl.oblano.messages.Translator;

public abstract class FolderOpenAction extends AppAction {

    /**
     * Creates a new instance.
     */
    public FolderOpenAction() {
        setName(Translator.literal("Action|Folder|Open"));
        setActionCommand("FolderOpenAction");
    }

}
