package nl.oblano.application.action;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that delete a file.
 */
public abstract class DeleteAction extends AppAction {

    /**
     * Creates a new instance.
     */
    protected DeleteAction() {
        setName(new EllipsisMessage("Action|File|Delete"));
        setTooltip(Literals.literal("Action|File|Delete"));
        setIcons(IconLibrary.IconName.EDIT_DELETE);
        setActionCommand("FileDeleteAction");
    }

}
