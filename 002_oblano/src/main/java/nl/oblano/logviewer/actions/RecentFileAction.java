/*
 * Reopens a log file picked from the recent-files list. The toggle is bound to the viewer's file
 * history under the "LogFile" category, the same category the file chooser reads.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.ToggleAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.logviewer.MainWindow;

/**
 * Action to open a recent file.
 */
public final class RecentFileAction extends ToggleAction {

    private final MainWindow logViewer;

    public RecentFileAction(final MainWindow mainWindow) {
        super(mainWindow.getFileHistory(), "LogFile");
        this.logViewer = mainWindow;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // The entry that fired is found from the event's source action and cast to the generic
        // recent-file action, whose value is the file to open. If no source action is found,
        // nothing happens.
        nl.oblano.application.actions.RecentFileAction action = (nl.oblano.application.actions.RecentFileAction)KeyboardShortcuts.getSourceAction(actionEvent);
        if (action != null) {
            logViewer.openLogFile(action.getValue());
        }
    }

}
