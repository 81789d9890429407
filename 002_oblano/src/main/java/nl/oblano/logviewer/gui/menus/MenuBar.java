/*
 * Builds the log viewer's menu bar from actions fetched by command name from the window's action
 * registry. There are File, View, Find, Tools and Help menus. The File menu is added only for a
 * root window. The View menu gets one entry per log level, using the names produced by
 * LogLevelAction.getActionName. Each name used here must already be registered.
 */
package nl.oblano.logviewer.gui.menus;

import nl.oblano.application.swing.components.ActionMenu;
import nl.oblano.application.swing.components.ActionMenuBar;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.MainWindowActions;
import nl.oblano.logviewer.actions.LogLevelAction;

/**
 * The menu bar of the log viewer.
 */
public class MenuBar extends ActionMenuBar {

    public MenuBar(final MainWindow mainWindow) {
        MainWindowActions actions = mainWindow.getActions();
        ActionMenu menu;

        // File:
        if (mainWindow.isRootWindow()) {
            menu = addMenu(actions.getAction("FileMenuAction"));
            menu.add(actions.getAction("FileOpenAction"));
            menu.add(actions.getAction("RecentFilesMenuAction"));
            menu.addSeparator();
            menu.add(actions.getAction("FileCloseAction"));
            menu.add(actions.getAction("FileCloseAllAction"));
            menu.addSeparator();
            menu.add(actions.getAction("FileExitAction"));
        }

        // View:
        menu = addMenu(actions.getAction("ViewMenuAction"));
        // Despite its name, this entry opens the settings dialog built by ViewTableColumnsAction.
        menu.add(actions.getAction("ViewTableColumnsAction"));
        menu.add(actions.getAction("ViewClearBufferAction"));
        menu.addSeparator();
        // Adds one check item per LogLevel constant in declaration order. Adding a new level
        // therefore needs a matching LogLevelAction registered under its action name.
        for (LogLevel logLevel : LogLevel.class.getEnumConstants()) {
            menu.add(actions.getAction(LogLevelAction.getActionName(logLevel)));
        }

        // Find:
        menu = addMenu(actions.getAction("FindMenuAction"));
        menu.add(actions.getAction("FindAction"));
        menu.add(actions.getAction("FindPreviousAction"));
        menu.add(actions.getAction("FindNextAction"));

        // Tools:
        menu = addMenu(actions.getAction("ToolsMenuAction"));
        // This fetches "ToolsSettingsAction", a separate key from "ViewTableColumnsAction".
        menu.add(actions.getAction("ToolsSettingsAction"));

        // Help:
        menu = addMenu(actions.getAction("HelpMenuAction"));
        menu.add(actions.getAction("HelpManualAction"));
        menu.add(actions.getAction("HelpAboutAction"));
    }

}
