/*
 * Abstract new-folder action that sets its name, a separate tip key for the tooltip, the
 * new-folder icon and its command.
 */
package nl.oblano.application.actions;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

public abstract class FolderNewAction extends AppAction {

    public FolderNewAction() {
        setName(Literals.literal("Action|Folder|New"));
        setTooltip(Literals.literal("Tip|Folder|New"));
        setIcons(IconLibrary.IconName.FOLDER_NEW);
        setActionCommand("FolderNewAction");
    }

}
