/*
 * Fills the log viewer's tool bar with actions fetched by command name from the window's registry,
 * separated into groups. The groups cover open, view, log-level toggles, find, settings and
 * manual. The open button appears only for a root window.
 */
package nl.oblano.logviewer.gui.menus;

import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.MainWindowActions;
import nl.oblano.logviewer.actions.LogLevelAction;
import nl.oblano.application.logging.LogLevel;

/**
 * Standard tool bar for the log viewer.
 */
public class ToolBar extends nl.oblano.application.widgets.ActionToolBar {

    public ToolBar(final MainWindow mainWindow) {
        MainWindowActions actions = mainWindow.getActions();

        // Open:
        if (mainWindow.isRootWindow()) {
            addAction(actions.getAction("FileOpenAction"));
            addSeparatorPanel();
        }

        // View:
        addAction(actions.getAction("ViewTableColumnsAction"));
        addAction(actions.getAction("ViewClearBufferAction"));
        addSeparatorPanel();
        // One toggle per LogLevel constant in declaration order, fetched under the same names the
        // menu bar uses.
        for (LogLevel logLevel : LogLevel.class.getEnumConstants()) {
            addAction(actions.getAction(LogLevelAction.getActionName(logLevel)));
        }

        addSeparatorPanel();

        // Find:
        addAction(actions.getAction("FindAction"));
        addAction(actions.getAction("FindPreviousAction"));
        addAction(actions.getAction("FindNextAction"));
        addSeparatorPanel();

        // Tools:
        addAction(actions.getAction("ToolsSettingsAction"));
        addSeparatorPanel();

        // Help:
        addAction(actions.getAction("HelpManualAction"));
    }

}
