/*
 * ExclusionFilter rooted at the user's home directory from Platform that adds the program's data
 * folder from FileTransferPaths as an excluded location; both file dialogs install it as their
 * location provider.
 */
package nl.oblano.fth.dialogs;

import nl.oblano.application.filechooser.ExclusionFilter;
import nl.oblano.fth.util.FileTransferPaths;
import nl.oblano.util.Platform;

/**
 * File chooser filter.
 */
public final class SiteFileFilter extends ExclusionFilter {

    public SiteFileFilter() {
        super(Platform.getHomeDirectory());
        addExcluded(FileTransferPaths.getDataFolder());
    }

}
