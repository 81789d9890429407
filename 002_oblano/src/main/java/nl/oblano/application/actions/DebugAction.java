package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translator;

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
        setTooltip(Translator.literal("Action|Tools|Debug"));
        setIcons(IconFactory.IconType.BUG);
        setActionCommand("ToolsDebugAction");
        setAccelerators(null, application.getKeyBindings().getKeyStroke("ToolsDebugAction"));
    }

}
