/*
 * Lets the user pick one or more directories and passes them to an ExtensionNormalizer, which
 * normalizes the extensions of the files in them. The chooser and the normalizer are each created
 * on first use and reused afterwards. An empty choice stops the action before the normalizer is
 * created or called.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filechooser.MultiDirectoryChooser;
import nl.oblano.atm.material.ExtensionNormalizer;
import nl.oblano.messages.EllipsisMessage;

public final class ExtensionAction extends AppAction {

    private final MainWindow mainWindow;
    private MultiDirectoryChooser directoryChooser;
    /**
     * Normalizer stored under the name paths; it is built lazily, and only once at least one
     * directory has been chosen.
     */
    private ExtensionNormalizer paths;

    public ExtensionAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setName(new EllipsisMessage("Action|Material|NormalizeExtensions"));
        setActionCommand("MaterialExtensionAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("MaterialExtensionAction"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        if ( directoryChooser == null ) {
            directoryChooser = new MultiDirectoryChooser(mainWindow);
        }

        final List<File> directories = directoryChooser.showDialogs();
        if ( directories.isEmpty() ) {
            return;
        }

        if ( paths == null ) {
            paths = new ExtensionNormalizer(mainWindow);
        }

        // Receives the full list from one chooser session in a single call.
        paths.normalize(directories);

    }

}
