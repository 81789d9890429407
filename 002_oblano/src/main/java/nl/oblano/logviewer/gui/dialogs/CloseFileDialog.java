/*
 * Lets the user tick which open log files to close. Showing the dialog rebuilds one checkbox per
 * open file and resets the result to an empty list. Confirming, through saveData, copies the
 * ticked files into selectedFiles and hides the dialog. CloseFileAction reads getSelectedFiles
 * after setVisible(true) returns, unless isCancelled reports a cancel.
 */
package nl.oblano.logviewer.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.logfile.LogFileHandler;
import nl.oblano.messages.Literals;

/**
 * Dialog to select the log files to close.
 */
public class CloseFileDialog extends AppDialog {

    private final FileCheckPanel fileList;

    /**
     * Holds the outcome of the last showing: empty until saveData stores the ticked files.
     */
    private List<File> selectedFiles;

    public CloseFileDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|CloseFileSelection"));
        setResizable(true);
        fileList = new FileCheckPanel();
        BookmarkBar actionPanel = new BookmarkBar(getOkButton(), getCancelButton());
        add(fileList, BorderLayout.CENTER);
        add(actionPanel, BorderLayout.SOUTH);
    }

    public MainWindow getLogViewer() {
        // Cast to the log viewer window type so the panel can ask it for the open files.
        return (MainWindow)super.getApplication();
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Resetting here means a showing that never reaches saveData leaves an empty list
            // rather than the previous selection.
            selectedFiles = new ArrayList<>();
            fileList.refresh();
        }
        super.setVisible(visible);
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }


    // Overridden methods

    @Override
    protected void saveData() {
        selectedFiles = fileList.getSelectedFiles();
        // The result is stored before the dialog is hidden, so it is ready when the caller
        // resumes.
        setVisible(false);
    }

    @Override
    public nl.oblano.application.MainWindow getApplication() {
        // getLogViewer calls super.getApplication(), so this override does not call itself.
        return getLogViewer();
    }


    // Panel showing the log files

    private class FileCheckPanel extends TooltipPanel {

        /**
         * Snapshot of the open files taken by the last refresh; the checkbox at index i belongs to
         * entry i.
         */
        private List<LogFileHandler> entries;
        private final List<JCheckBox> checkBoxes = new ArrayList<>();

        /**
         * Clears the old boxes and rebuilds the panel from the viewer's current file list, so
         * files opened or closed since the last showing appear correctly.
         */
        public void refresh() {
            removeAll();
            entries = getLogViewer().getLogFiles();
            checkBoxes.clear();
            // One row per file in a single column; with no files the row count is 0, which
            // GridLayout accepts.
            setLayout(new GridLayout(entries.size(), 1));
            for (LogFileHandler logFile : entries) {
                // Each checkbox shows the full file path and starts unticked.
                JCheckBox checkBox = new JCheckBox(logFile.getFile().getPath());
                add(checkBox);
                checkBoxes.add(checkBox);
            }
        }

        public List<File> getSelectedFiles() {
            List<File> files = new ArrayList<>();
            // Walks the entries and checkboxes together by index; for example, if boxes 0 and 2 of
            // three are ticked, files 0 and 2 are returned.
            int i = 0;
            for (LogFileHandler file : entries) {
                if (checkBoxes.get(i++).isSelected()) {
                    files.add(file.getFile());
                }
            }
            return files;
        }

    }

}
