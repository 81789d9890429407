/*
 * Builds the main menu bar: File, Site, Tools and Help menus filled with actions looked up by name
 * in the ActionManager. Menus and items appear in the order they are added here. The debug item is
 * added only for testers or developers. The extra test menu is added only for developers.
 */
package nl.oblano.fth.gui.menu;

import nl.oblano.application.swing.components.ActionMenu;
import nl.oblano.application.swing.components.ActionMenuBar;
import nl.oblano.fth.ActionManager;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.test.FileFactoryTestAction;
import nl.oblano.fth.test.TestMenu;
import nl.oblano.fth.util.FileTransferPaths;

/**
 * Main menu of the application.
 */

public final class MainMenuBar extends ActionMenuBar {

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public MainMenuBar(final MainWindow app) {

        super();

        // Each action is fetched by its string key, so a key here must match the name the
        // ActionManager registered.
        ActionManager am = app.getActionManager();
        ActionMenu menu = addMenu(am.getAction("FileMenuAction"));
        menu.add(am.getAction("FileBackupAction"));
        menu.add(am.getAction("FileRestoreAction"));
        menu.addSeparator();
        menu.add(am.getAction("FileExitAction"));

        menu = addMenu(am.getAction("SiteMenuAction"));
        menu.add(am.getAction("SiteConfigurationAction"));
        menu.addSeparator();
        menu.add(am.getAction("SiteLoginAction"));
        menu.add(am.getAction("SiteLogoutAction"));

        menu = addMenu(am.getAction("ToolsMenuAction"));
        menu.add(am.getAction("ToolsSettingsAction"));
        menu.addSeparator();
        menu.add(am.getAction("ToolsCompareFoldersAction"));
        menu.add(am.getAction("ToolsCommandAction"));
        menu.addSeparator();
        menu.add(am.getAction("ToolsLogViewerAction"));
        // The Tools menu gets the debug action for testers or developers.
        if (FileTransferPaths.isTester() || FileTransferPaths.isDeveloper()) {
            menu.add(am.getAction("ToolsDebugAction"));
        }

        menu = addMenu(am.getAction("HelpMenuAction"));
        menu.add(am.getAction("HelpManualAction"));
        menu.add(am.getAction("HelpSendLogFileAction"));
        menu.add(am.getAction("HelpAboutAction"));

        // Developers get an extra test menu after Help, holding the file factory test action.
        if (FileTransferPaths.isDeveloper()) {
            addMenu(new TestMenu()).add(new FileFactoryTestAction(app));
        }

    }

}
