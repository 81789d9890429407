/*
 * Lets the user pick log files in a chooser and opens each chosen file in the log viewer.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.OpenAction;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.gui.dialogs.LogFileChooser;

/**
 * Action to open a file.
 */
public class OpenFileAction extends OpenAction {

    private final MainWindow logViewer;

    /**
     * Built on the first invocation and kept for later ones.
     */
    private LogFileChooser chooser;

    public OpenFileAction(final MainWindow mainWindow) {
        super(mainWindow);
        this.logViewer = mainWindow;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (chooser == null) {
            chooser = new LogFileChooser(logViewer);
        }
        // Files are opened in the order the chooser returns them; an empty result opens nothing.
        for (File file : chooser.chooseFiles()) {
            logViewer.openLogFile(file);
        }
    }

}
