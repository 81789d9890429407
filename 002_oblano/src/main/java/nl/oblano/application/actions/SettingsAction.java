package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

/**
 * Action for opening the settings dialog.
 */
public abstract class SettingsAction extends AppAction {

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public SettingsAction(final MainWindow application) {
        setName(Literals.literal("Action|Tools|Settings"));
        setTooltip(Literals.literal("Action|Tools|Settings"));
        setIcons(IconLibrary.IconName.SETTINGS);
        setActionCommand("ToolsSettingsAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("ToolsSettingsAction"));
    }

}
