package nl.oblano.application.action;

import nl.oblano.text.TextKeys;

/**
 * Sets only a name and command; there is no tooltip, icon or accelerator.
 */
public abstract class FolderOpenAction extends BaseAction {

    public FolderOpenAction() {
        setName(TextKeys.keyOf("Action|Folder|Open"));
        setActionCommand("FolderOpenAction");
    }

}
