package nl.oblano.atm.chooser;

import nl.oblano.application.components.icons.DefaultLocation;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.core.Environment;

/**
 * Start location for file choosers of the main application.
 */

public final class StartLocation extends DefaultLocation {

    /**
     * Starts in the home directory and uses the application's config folder.
     */
    public StartLocation() {

        super(Environment.getHomeDirectory());

        setConfigDirectory(AppPaths.getConfigFolder());

    }

}
