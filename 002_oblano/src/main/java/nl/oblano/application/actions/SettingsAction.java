package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.messages.Translator;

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
        setName(Translator.literal("Action|Tools|Settings"));
        setTooltip(Translator.literal("Action|Tools|Settings"));
        setIcons(IconFactory.IconType.SETTINGS);
        setActionCommand("ToolsSettingsAction");
        setAccelerators(null, application.getKeyBindings().getKeyStroke("ToolsSettingsAction"));
    }

}
