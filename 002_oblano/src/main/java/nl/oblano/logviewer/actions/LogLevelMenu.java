/*
 * Defines the combo action used as the log-level menu, giving it a localized label and the command
 * "LogLevelMenu".
 */
package nl.oblano.logviewer.actions;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.Literals;

/**
 * Menu for log levels.
 */
public class LogLevelMenu extends ComboAction {

    public LogLevelMenu() {
        setName(Literals.literal("Menu|LogLevel"));
        setActionCommand("LogLevelMenu");
    }

}
