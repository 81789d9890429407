package nl.oblano.atm.filechooser;

import nl.oblano.application.filechooser.ExclusionFilter;
import nl.oblano.util.AppRegistry;
import nl.oblano.util.Platform;

/**
 * Class to show an file chooser accessory that prevents opening the
 * data directory.
 */
public final class DefaultFileChooserAccessory extends ExclusionFilter {

    /**
     * Creates a new location provider.
     */
    public DefaultFileChooserAccessory() {
        // Uses the home directory as the base and keeps the application data directory out of
        // reach.
        super(Platform.getHomeDirectory());
        addExcluded(AppRegistry.getDataDirectory());
    }

}
