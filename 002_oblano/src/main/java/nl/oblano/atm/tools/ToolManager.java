package nl.oblano.atm.tools;

import nl.oblano.atm.MainWindow;

/**
 * Holder of the tools of the main window, handed out by Services.getToolManager(). The program
 * only creates it; no tool is asked from it.
 */
public final class ToolManager {

    private final MainWindow mainWindow;

    public ToolManager(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

}
