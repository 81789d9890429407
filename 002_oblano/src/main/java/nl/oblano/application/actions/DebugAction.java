package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Class that handles the Tools->Debug menu action.
 */
public abstract class DebugAction extends AppAction {

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public DebugAction(final MainWindow application) {
        setName(new EllipsisMessage("Action|Tools|Debug"));
        setTooltip(Literals.literal("Action|Tools|Debug"));
        setIcons(IconLibrary.IconName.BUG);
        setActionCommand("ToolsDebugAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("ToolsDebugAction"));
    }

}
