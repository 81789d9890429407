/*
 * Abstract open-folder action that sets only its name and command, with no icon, tooltip or
 * shortcut.
 */
package nl.oblano.application.actions;

import nl.oblano.messages.Literals;

public abstract class FolderOpenAction extends AppAction {

    /**
     * Creates a new instance.
     */
    public FolderOpenAction() {
        setName(Literals.literal("Action|Folder|Open"));
        setActionCommand("FolderOpenAction");
    }

}
