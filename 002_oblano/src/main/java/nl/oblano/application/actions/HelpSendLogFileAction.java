/*
 * Uploads the application log file, plus its rotated companion when one exists, through the upload
 * flow inherited from SendFileAction into a remote folder whose name starts with LOGGING.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.ManualLocator;
import nl.oblano.messages.EllipsisMessage;

public final class HelpSendLogFileAction extends SendFileAction {

    private final File logFile;
    private final ManualLocator document;

    /**
     * Creates a new instance.
     *
     * @param application the application
     * @param logFile     the log file
     * @param document    the document
     */
    public HelpSendLogFileAction(final MainWindow application, final File logFile,
                                 final ManualLocator document) {
        super(application);
        this.logFile = logFile;
        this.document = document;
        setName(new EllipsisMessage("Action|Help|SendLogFile"));
        setActionCommand("HelpSendLogFileAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("HelpSendLogFileAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Create a list of log files that will be sent
        final List<File> files = new ArrayList<>();
        files.add(logFile);
        // Only a path ending in .log gets a companion: for app.log the code cuts at the last .log
        // and appends .1.log, giving app.1.log.
        if (logFile.getPath().endsWith(".log")) {
            final int pos = logFile.getPath().lastIndexOf(".log");
            final String path = logFile.getPath().substring(0, pos) + ".1.log";
            final File file1 = new File(path);
            // The companion is added only if it exists, while the main log file is always added.
            if (file1.exists()) {
                files.add(file1);
            }
        }
        // The document is passed on as the manual link for the info dialog and the success
        // message.
        sendFile(files, "LOGGING", document);
    }

}
