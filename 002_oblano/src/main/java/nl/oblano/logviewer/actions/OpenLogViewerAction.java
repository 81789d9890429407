package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.ApplicationFrame;
import nl.oblano.application.actions.AppAction;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.messages.PlainText;

/**
 * Action to open the log viewer.
 */
public class OpenLogViewerAction extends AppAction {

    private final ApplicationFrame application;

    private MainWindow logViewer;

    public OpenLogViewerAction(final ApplicationFrame application) {
        this.application = application;
        setName(new PlainText("Log Viewer"));
        setActionCommand("ToolsLogViewerAction");
        setAccelerators(null, application.getApplicationSettings().getKeyStroke("ToolsLogViewerAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // One viewer window per action, created on first use; later calls show the same window
        // again and bring it to the front.
        if (logViewer == null) {
            logViewer = new MainWindow(application);
        }
        logViewer.setVisible(true);
        logViewer.toFront();
    }

}
