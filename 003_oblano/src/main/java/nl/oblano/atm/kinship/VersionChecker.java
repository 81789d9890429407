/*
 * Looks for a newer version of the program, or else of the Java runtime, and tells the user about
 * it. checkForUpdates runs one background task for the program, waits for its result, and runs a
 * second task for the runtime only when the first finds nothing. It then starts a monitor thread
 * that repeats the program check about once a day. Every path fetches through fetchVersionInfo and
 * shows program results through displayVersion, which creates the dialog once and fills the
 * warning bar once, keeping that state in this object.
 */
package nl.oblano.atm.kinship;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.VersionInfo;
import nl.oblano.atm.dialogs.VersionDialog;
import nl.oblano.util.Versions;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.zip.Uris;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if there is a newer version available.
 */
public final class VersionChecker {

    private static final Logger log = LoggerFactory.getLogger(VersionChecker.class);

    private final MainWindow application;
    /**
     * Created when the first newer version is found and reused for every later one, so
     * showVersionDialog does nothing until then.
     */
    private VersionDialog versionDialog;
    /**
     * Set after the warning bar is filled, so the bar is cleared and given the action only once
     * per checker.
     */
    private boolean warningShown;

    public VersionChecker(final MainWindow application) {
        this.application = application;
    }

    /**
     * Performs the version check. If a newer version is available, it will be shown in a dialog
     * and in the warning bar.
     */
    public void checkForUpdates() {

        try {
            VersionCheckTask task = new VersionCheckTask(VersionSource.ATM);
            task.execute();
            // get() blocks the caller until the program fetch ends. A null result (no newer
            // version, or a failed read) moves on to the runtime check, which is not waited for.
            // An exception from get skips that check.
            if(task.get() == null) {
                new VersionCheckTask(VersionSource.JAVA).execute();
            }
        } catch(Exception ex) {
            // ignore
        }

        // Each call starts another monitor thread.
        new VersionMonitor().start();

    }

    public void showVersionDialog() {
        if(versionDialog != null) {
            versionDialog.setVisible(true);
        }
    }

    /**
     * show is true for the startup check, which pops up the dialog. It is false for the daily
     * monitor, which only refreshes the dialog and the warning bar.
     */
    private void displayVersion(final VersionInfo info, final boolean show) {

        if(log.isDebugEnabled()) {
            log.debug("Display version info - show " + show);
        }

        if(versionDialog == null) {
            // Logged only when the dialog is first created, so later finds do not log again.
            log.info(Messages.translate("Info|NewVersionAvailable", info.getVersion()));
            versionDialog = new VersionDialog(application);
        }

        versionDialog.showVersion(info);

        if(show) {
            versionDialog.setVisible(true);
        }

        if(!warningShown) {
            // Clearing first leaves the version action as the only entry in the bar after this
            // call.
            application.getWarningBar().clear();
            application.getWarningBar().add(application.getActionManager().getAction("VersionWarningAction"));
            warningShown = true;
        }

    }

    /**
     * Returns a VersionInfo only when the first line read from the source's URL holds a version
     * newer than the running one. No lines, no newer version, or any read failure give null.
     */
    private VersionInfo fetchVersionInfo(final VersionSource source) {

        if(log.isDebugEnabled()) {
            log.debug("Get version info for type " + source);
        }

        String version = null;
        List<String> releaseNotes = null;

        // Get version info from website
        try {
            final List<String> lines = Uris.readLines(Uris.toUrl(source.getVersionUrl()), StandardCharsets.UTF_8);
            if(!lines.isEmpty()) {
                final String newVersion = extractVersion(lines.get(0));
                String oldVersion;
                if(source == VersionSource.ATM) {
                    oldVersion = application.getSettings().getVersion();
                } else {
                    // Get the version of the JRE
                    oldVersion = System.getProperty("java.version");
                    // A bare major version becomes dotted before comparing: "21" gives "21.0",
                    // while "17.0.2" and values that are not numbers stay as they are.
                    if(!Versions.isBlank(oldVersion) && !oldVersion.contains(".")) {
                        try {
                            if(Integer.parseInt(oldVersion) > 0) {
                                oldVersion += ".0";
                            }
                        } catch(Exception ex) {
                            // ignore
                        }
                    }
                }
                // Only a positive result from Versions.compare counts as newer; an equal or older
                // version leaves version null.
                if(Versions.compare(newVersion, oldVersion) > 0) {
                    version = newVersion;
                }
            }
        } catch(Exception ex) {
            log.warn(Messages.translate("Msg|FailedToCheckForUpdate"), ex);
        }

        // Get release notes
        try {
            // Release notes are read only for the program source, after a newer version is found.
            // If that read fails, the version is kept and the notes stay null.
            if(source == VersionSource.ATM && version != null) {
                releaseNotes = Uris.readLines(Uris.toUrl(WebUrls.getVersionInfoUrl()), StandardCharsets.UTF_8);
            }
        } catch(Exception ex) {
            // ignore
        }

        if(version != null) {
            return new VersionInfo(version, releaseNotes);
        } else {
            return null;
        }

    }

    /**
     * Text without spaces is returned whole. Otherwise the first word that starts with a digit is
     * used: "Release 2.4.1 final" gives "2.4.1", and a line with no such word gives an empty
     * string.
     */
    private static String extractVersion(final String text) {
        if(!text.contains(" ")) {
            return text;
        }
        final String[] parts = text.split(" ");
        for(String part : parts) {
            if(!part.isEmpty() && Character.isDigit(part.charAt(0))) {
                return part;
            }
        }
        return "";
    }

    /**
     * Each constant takes its URL from WebUrls once, when the enum is first loaded.
     */
    private enum VersionSource {

        ATM(WebUrls.getVersionUrl()),
        JAVA(WebUrls.getJavaVersionUrl());

        private final String versionUrl;

        VersionSource(final String versionUrl) {
            this.versionUrl = versionUrl;
        }

        public String getVersionUrl() {
            return versionUrl;
        }

    }

    /**
     * This class represents a thread that regularly checks for a new version.
     */
    private class VersionMonitor extends Thread {

        VersionMonitor() {
            this.setName("VersionMonitor");
        }

        @Override
        public void run() {

            if(log.isDebugEnabled()) {
                log.debug(this.getName() + " started");
            }

            // Starting one second back keeps the first pass from fetching. With hourly sleeps, the
            // first fetch comes on the wake-up after 24 hours have passed, and each later one
            // about a day after the one before.
            long lastCheck = System.currentTimeMillis() - 1000;

            while(!this.isInterrupted()) {

                // Check for version once a day
                if(System.currentTimeMillis() - lastCheck > 86400000) {
                    final VersionInfo info = fetchVersionInfo(VersionSource.ATM);
                    if(info != null) {
                        // Swing work runs on the event thread, as in VersionCheckTask.done.
                        SwingUtilities.invokeLater(() -> displayVersion(info, false));
                    }
                    lastCheck = System.currentTimeMillis();
                }

                try {
                    if(log.isDebugEnabled()) {
                        log.debug(this.getName() + " going to sleep");
                    }
                    // Sleeps one hour between passes. An interrupt during the sleep breaks the
                    // loop, and the loop condition catches an interrupt that arrives while a fetch
                    // is running.
                    VersionMonitor.sleep(3600000);
                    if(log.isDebugEnabled()) {
                        log.debug(this.getName() + " waking up");
                    }
                } catch(InterruptedException ex) {
                    break;
                }

            }

            if(log.isDebugEnabled()) {
                log.debug(this.getName() + " stopped");
            }

        }

    }

    /**
     * Runs fetchVersionInfo off the event thread; SwingWorker calls done on the event thread,
     * where the result is shown.
     */
    private final class VersionCheckTask extends SwingWorker {

        private final VersionSource source;

        VersionCheckTask(final VersionSource source) {
            this.source = source;
        }

        protected VersionInfo fetchInBackground() {
            return fetchVersionInfo(source);
        }

        @Override
        protected void done() {
            try {
                // For the program source, a newer version opens the dialog; for the runtime, a
                // message is only logged and shown. A null result shows nothing.
                final VersionInfo info = (VersionInfo)get();
                if(info != null) {
                    if(this.source == VersionSource.ATM) {
                        displayVersion(info, true);
                    } else {
                        log.info(Messages.translate("Info|NewJavaVersionAvailable", info.getVersion()));
                        Dialogs.showInformation(
                                application, new KeyedMessage("Info|NewJavaVersionAvailable", info.getVersion()));
                    }
                }
            } catch(ExecutionException ex) {
                // An error thrown while fetching arrives wrapped, so its cause is what gets logged
                // and shown to the user.
                log.error(Messages.translate("Msg|UnexpectedError"), ex.getCause());
                Dialogs.showException(application, ex.getCause());
            } catch(InterruptedException ex) {
            }
        }

        @Override
        protected Object doInBackground() throws Exception {
            return fetchInBackground();
        }

    }

}
