package nl.oblano.atm.material;

import nl.oblano.atm.MainWindow;

/**
 * Holder of the material tools of the main window, handed out by Services.getMaterialTools().
 * The program only creates it; the tools themselves (MaterialPaths, PortraitManager,
 * MaterialConverter...) are handed out by Services directly.
 */
public final class MaterialTools {

    private final MainWindow mainWindow;

    public MaterialTools(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

}
