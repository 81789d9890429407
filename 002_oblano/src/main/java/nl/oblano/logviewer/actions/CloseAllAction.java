/*
 * Closes every open log file by calling the viewer's own closeAllLogFiles instead of the inherited
 * close-all behaviour.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.logviewer.MainWindow;

/**
 * Action to close all log files.
 */
public class CloseAllAction extends nl.oblano.application.actions.CloseAllAction {

    /**
     * Keeps the window typed as the log viewer, so its methods can be called without a cast.
     */
    private final MainWindow logViewer;

    public CloseAllAction(final MainWindow mainWindow) {
        super(mainWindow);
        this.logViewer = mainWindow;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        logViewer.closeAllLogFiles();
    }

}
