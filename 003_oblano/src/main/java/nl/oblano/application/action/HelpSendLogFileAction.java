/*
 * Gathers the log file, plus its numbered companion when one exists, and passes them to the
 * inherited sendLog with the LOGGING type. The owner's user-assigned shortcut is the only possible
 * accelerator.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.DataObject;
import nl.oblano.text.MessageKey;

public final class HelpSendLogFileAction extends LogSender {

    private final ApplicationWindow owner;
    private final File logFile;
    private final DataObject data;


    public HelpSendLogFileAction(final ApplicationWindow owner, final File logFile, final DataObject data) {
        super(owner);
        this.owner = owner;
        this.logFile = logFile;
        this.data = data;
        setName(new MessageKey("Action|Help|SendLogFile"));
        setActionCommand("HelpSendLogFileAction");
        setAccelerators(null, owner.getAcceleratorSettings().getUserAccelerator("HelpSendLogFileAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // A new mutable list is built on each run because sendLog appends the user info file to
        // it.
        final List<File> files = new ArrayList<>();
        files.add(logFile);

        // Add the matching ".1.log" file when it exists
        if(logFile.getPath().endsWith(".log")) {
            int pos = logFile.getPath().lastIndexOf(".log");
            String fileName = logFile.getPath().substring(0, pos) + ".1.log";
            File f = new File(fileName);
            if(f.exists()) {
                files.add(f);
            }
        }

        sendLog(files, "LOGGING", data);
    }

}
