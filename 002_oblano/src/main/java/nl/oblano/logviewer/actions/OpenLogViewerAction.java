/*
 * Shows the log viewer window from the main application. It creates the window on first use and on
 * later calls shows the same window again and brings it to the front.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.AppAction;
import nl.oblano.messages.PlainText;

/**
 * Action to open the log viewer.
 */
public class OpenLogViewerAction extends AppAction {

    private final MainWindow application;

    /**
     * Fully qualified because the imported MainWindow is the application's own window type.
     */
    private nl.oblano.logviewer.MainWindow logViewer;

    public OpenLogViewerAction(final MainWindow application) {
        this.application = application;
        setName(new PlainText("Log Viewer"));
        setActionCommand("ToolsLogViewerAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("ToolsLogViewerAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (logViewer == null) {
            // The viewer is built with the application window passed to it and then kept for
            // reuse.
            logViewer = new nl.oblano.logviewer.MainWindow(application);
        }
        logViewer.setVisible(true);
        logViewer.toFront();
    }

}
