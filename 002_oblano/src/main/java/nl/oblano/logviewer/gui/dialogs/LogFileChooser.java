/*
 * Wraps a file chooser set up for log files. The chooser shows a details view, hides hidden files
 * and accepts only .log files and directories. Before each showing, chooseFiles points the chooser
 * at the first file in the "LogFile" history or, when that history is empty, at the application's
 * log directory. It then returns whatever files the user selected.
 */
package nl.oblano.logviewer.gui.dialogs;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppRegistry;

/**
 * Class to select files.
 */
public class LogFileChooser {

    private final MainWindow logViewer;
    /**
     * Created once in the constructor, so the filter and view settings apply to every call.
     */
    private final FileChooserDialog chooser;

    public LogFileChooser(final MainWindow logViewer) {
        this.logViewer = logViewer;
        chooser = new FileChooserDialog(logViewer,
                                        Literals.literal("Title|SelectLogFile"));
        chooser.setFileFilter(new LogFileFilter());
        chooser.setDetailsView(true);
        chooser.setHiddenFilesVisible(false);
    }

    public List<File> chooseFiles() {
        // Uses the same "LogFile" history category that RecentFileAction is bound to.
        List<File> recentFiles = logViewer.getFileHistory().getFiles("LogFile");
        if (recentFiles.isEmpty()) {
            // With no history, browsing starts in the log directory.
            chooser.setCurrentDirectory(AppRegistry.getLogDirectory());
        } else {
            // Otherwise the first history entry is preselected, which also places the chooser in
            // that file's directory.
            chooser.setSelectedFile(recentFiles.get(0));
        }
        chooser.setVisible(true);
        // The result is read once setVisible returns.
        return chooser.getSelectedFiles();
    }

    /**
     * File filter for log files.
     */
    private static class LogFileFilter extends FileFilter {

        @Override
        public boolean accept(final File file) {
            // Directories pass so the user can navigate. Names are matched case-insensitively on
            // the ".log" suffix, so "App.LOG" is shown and "app.log.1" is not.
            return file.isDirectory() || file.getName().toLowerCase().endsWith(".log");
        }

        @Override
        public String getDescription() {
            // The filter's label is a localized text.
            return Messages.getText("File|Filter|Log");
        }

    }

}
