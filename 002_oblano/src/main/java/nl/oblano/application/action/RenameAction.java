package nl.oblano.application.action;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that rename a file.
 */
public abstract class RenameAction extends AppAction {

    /**
     * Creates a new instance.
     */
    protected RenameAction() {
        setName(new EllipsisMessage("Action|File|Rename"));
        setTooltip(Literals.literal("Action|File|Rename"));
        setIcons(IconLibrary.IconName.PENCIL);
        setActionCommand("FileRenameAction");
    }

}
