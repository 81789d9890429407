/*
 * Closes log files the user chooses. With exactly one file open it closes that file at once.
 * Otherwise it shows a checkbox dialog and closes the ticked files.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import nl.oblano.application.actions.MainWindowAction;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.gui.dialogs.CloseFileDialog;
import nl.oblano.logviewer.logfile.LogFileHandler;

/**
 * Action to close one or more log files.
 */
public class CloseFileAction extends MainWindowAction {

    private final MainWindow logViewer;

    /**
     * Created on first use and reused afterwards; the dialog rebuilds its list each time it is
     * shown.
     */
    private CloseFileDialog closeDialog;

    public CloseFileAction(final MainWindow mainWindow) {
        super(mainWindow);
        this.logViewer = mainWindow;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        List<LogFileHandler> logFiles = logViewer.getLogFiles();
        // A single open file is closed without asking which one.
        if (logFiles.size() == 1) {
            logViewer.closeLogFile(logFiles.get(0).getFile());
            return;
        }
        if (closeDialog == null) {
            closeDialog = new CloseFileDialog(logViewer);
        }
        closeDialog.setVisible(true);
        // A cancelled dialog closes nothing.
        if (!closeDialog.isCancelled()) {
            List<File> selectedFiles = closeDialog.getSelectedFiles();
            // When all files are ticked, for example three open and three ticked, one
            // closeAllLogFiles call replaces the separate closes. With no files open and none
            // ticked, 0 equals 0, so this branch is taken as well.
            if (selectedFiles.size() == logFiles.size()) {
                logViewer.closeAllLogFiles();
            } else {
                for (File file : selectedFiles) {
                    logViewer.closeLogFile(file);
                }
            }
        }
    }

}
