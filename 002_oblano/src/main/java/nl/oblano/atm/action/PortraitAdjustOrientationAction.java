/*
 * Finds the file behind the selected portrait and hands it to the window's navigator. The
 * portrait's material is turned into a media file through the file handler's folders, and
 * adjustOrientation does the actual work on that file.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.messages.EllipsisMessage;

/**
 * Adjusts the orientation flag of the JPEG file of the selected portrait.
 */
public final class PortraitAdjustOrientationAction extends AppAction {

    private final MainWindow window;

    public PortraitAdjustOrientationAction(final MainWindow window) {
        this.window = window;
        setName(new EllipsisMessage("Action|Portrait|AdjustOrientationFlag"));
        setActionCommand("PortraitAdjustOrientationAction");
        setAccelerators(null, window.getSettings().getShortcut("PortraitAdjustOrientationAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // No beginEdit is called here, so the change goes to the file through the navigator rather
        // than through a document edit.
        final Portrait portrait = window.getViewModel().getSelectedPortrait();
        window.getNavigator().adjustOrientation(
                window.getFileHandler().getFolders().getMediaFile(portrait.getMaterial()));
    }

}
