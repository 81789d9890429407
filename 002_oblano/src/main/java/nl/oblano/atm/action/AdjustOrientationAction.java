/*
 * Menu action that lets the user pick a JPEG file and passes it to the main window's navigator,
 * which adjusts its orientation. If no file comes back, the action ends without calling the
 * navigator.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filechooser.JpegOpenChooser;
import nl.oblano.messages.EllipsisMessage;

public final class AdjustOrientationAction extends AppAction {

    private final MainWindow mainWindow;
    /**
     * Created on the first invocation and kept, so later invocations reuse the same chooser.
     */
    private JpegOpenChooser chooser;


    public AdjustOrientationAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setName(new EllipsisMessage("Action|Material|AdjustOrientationFlag"));
        setActionCommand("MaterialAdjustOrientationAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("MaterialAdjustOrientationAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        if ( chooser == null ) {
            chooser = new JpegOpenChooser(mainWindow);
        }
        final File file = chooser.chooseFile();
        // A null result ends the action before the navigator is involved.
        if ( file == null ) {
            return;
        }

        mainWindow.getNavigator().adjustOrientation(file);

    }

}
