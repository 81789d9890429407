package nl.oblano.logviewer.actions;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Translator;

/**
 * Menu for log levels.
 */
public class LogLevelMenu extends ComboAction {

    /**
     * Only sets a name and command; holds no actions of its own.
     */
    public LogLevelMenu() {
        setName(Translator.literal("Menu|LogLevel"));
        setActionCommand("LogLevelMenu");
    }

}
