/*
 * Checks in a background thread for a newer program version and, when none turns up, for a newer
 * Java runtime, then reports any it finds in the log and on the main window's warning bar. start()
 * launches one VersionMonitor thread. Roughly once a day, that thread calls retrieveVersion, which
 * reads text from the product's URL, takes a version number out of it and compares it with the
 * running version. A newer result is passed to handleLatestVersion. That method stores it in
 * latestVersion and queues the UI updates on the AWT event queue.
 */
package nl.oblano.atm.filter;

import java.awt.EventQueue;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.Version;
import nl.oblano.atm.data.general.VersionProduct;
import nl.oblano.atm.helpers.WebLinks;
import nl.oblano.io.UrlUtils;
import nl.oblano.messages.Messages;
import nl.oblano.util.VersionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a monitoring thread for version info.
 */

public final class VersionChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(VersionChecker.class);

    private final MainWindow mainWindow;
    /**
     * Null until a newer version is found; written by the monitor thread and read by
     * getLatestVersion.
     */
    private Version latestVersion;
    /**
     * Keeps repeated start() calls from launching a second monitor thread.
     */
    private boolean monitorStarted;
    /**
     * Makes sure the warning bar action is added only once, however many versions arrive later.
     */
    private boolean warningShown;

    public VersionChecker(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void start() {
        if (!monitorStarted) {
            new VersionMonitor().start();
            monitorStarted = true;
        }
    }

    public Version getLatestVersion() {
        return latestVersion;
    }

    private void handleLatestVersion(final Version version) {
        // Only a version judged new is logged and stored. The warning step below still runs on the
        // first call whatever this test gives.
        boolean newVersion = this.latestVersion == null || version.compareTo(latestVersion) < 0;
        if (newVersion) {
            if (version.getProduct() == VersionProduct.ATM) {
                LOGGER.info(Messages.getText("Info|NewVersionAvailable", version.getVersionNumber()));
            } else {
                LOGGER.info(Messages.getText("Info|NewJavaVersionAvailable", version.getVersionNumber()));
            }
            this.latestVersion = version;
        }
        // The Swing changes are posted with invokeLater because this code runs on the monitor
        // thread, not on the event dispatch thread.
        if (!warningShown) {
            // We have to show a warning
            EventQueue.invokeLater(() -> {
                // Remove the previous warning first
                mainWindow.getWarningBar().removeWarnings();
                // Add the warning
                mainWindow.getWarningBar().addWarning(
                        mainWindow.getViewModel().getAction("VersionWarningAction"));
            });
            warningShown = true;
        }
        // The action is highlighted again for every version judged new, even after the warning has
        // been shown.
        if (newVersion) {
            EventQueue.invokeLater(() -> mainWindow.getViewModel().highlightAction("VersionWarningAction"));
        }
    }

    private final class VersionMonitor extends Thread {

        VersionMonitor() {
            setName("VersionMonitor");
        }

        /**
         * Checks once a day for a newer version until the thread is interrupted.
         */
        @Override
        public void run() {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(getName() + " started");
            }
            // Starting at 0 makes the elapsed-time test pass on the first pass, so the first check
            // runs as soon as the thread starts.
            long lastCheck = 0L;
            while (!isInterrupted()) {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. Because the loop wakes every
                // 3,600,000 ms (one hour), a check runs within an hour after a day has passed.
                if (System.currentTimeMillis() - lastCheck > 24L * 60L * 60L * 1000L) {
                    final Version version = retrieveVersion(VersionProduct.ATM);
                    if (version != null) {
                        handleLatestVersion(version);
                    } else {
                        // The Java runtime is only checked when no newer program version was found
                        // on this pass.
                        final Version javaVersion = retrieveVersion(VersionProduct.JAVA);
                        if (javaVersion != null) {
                            handleLatestVersion(javaVersion);
                        }
                    }
                    lastCheck = System.currentTimeMillis();
                }
                try {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(getName() + " going to sleep");
                    }
                    sleep(60L * 60L * 1000L);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(getName() + " waking up");
                    }
                } catch (InterruptedException ignored) {
                    // Being interrupted during sleep clears the thread's interrupted flag, so
                    // without this break the while test would see false and the loop would go on.
                    break;
                }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(getName() + " stopped");
            }
        }

        /**
         * Returns null when the URL text is empty, when the found number is not newer, or when
         * reading fails. Release notes stay an empty list unless they are read for a newer program
         * version.
         */
        private Version retrieveVersion(final VersionProduct vp) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Retrieve version info for " + vp);
            }
            String latestVersionNumber = null;
            List<String> releasedNotes = Collections.emptyList();
            try {
                // Check the last version number of the administration
                final String text = UrlUtils.readUrlText(UrlUtils.toURL(vp.getUrl()),
                        StandardCharsets.UTF_8);
                if (text != null && !text.isEmpty()) {
                    final String foundVersionNumber = findVersionNumber(text);
                    String version;
                    if (vp == VersionProduct.ATM) {
                        version = mainWindow.createProgramSettings().getVersion();
                    } else {
                        version = System.getProperty("java.version");
                        // For example, a java.version of "17" has no dot; it parses to 17, which
                        // is greater than 0, so it becomes "17.0" before the comparison.
                        if (!VersionUtils.isValidVersion(version) && !version.contains(".")) {
                            // Only a major version number, add '.0'
                            try {
                                if (Integer.parseInt(version) > 0) {
                                    version += ".0";
                                }
                            } catch (Exception e) {
                                // We will keep the incomplete version number
                            }
                        }
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Current version: " + version + ", latest version: " + foundVersionNumber);
                    }
                    // Only a strictly newer found number is kept; an equal or older one leaves the
                    // result null.
                    if (VersionUtils.compareVersions(foundVersionNumber, version) > 0) {
                        // The found version is more recent
                        latestVersionNumber = foundVersionNumber;
                    }
                }
            } catch (Exception e) {
                // Cannot check general version number
                LOGGER.warn(Messages.getText("Msg|FailedToCheckForUpdate"), e);
            }

            try {
                // Get the release notes
                if (vp == VersionProduct.ATM && latestVersionNumber != null) {
                    // Any failure here is swallowed, so a newer version is still reported, just
                    // with an empty notes list.
                    releasedNotes = UrlUtils.readUrlLines(UrlUtils.toURL(WebLinks.getVersionInfoUrl()),
                            StandardCharsets.UTF_8);
                }
            } catch (Exception ignored) {
            }

            if (latestVersionNumber != null) {
                return new Version(vp, latestVersionNumber, releasedNotes);
            } else {
                return null;
            }
        }

        /**
         * Trims the text and returns it whole when it has no space. Otherwise it returns the first
         * space-separated token that starts with a digit, or "" when there is none. For example,
         * "Release 3.2 now" gives "3.2".
         */
        private static String findVersionNumber(String text) {
            text = text.trim();
            if (!text.contains(" ")) {
                return text;
            }
            String[] textParts = text.split(" ");
            for (String part : textParts) {
                if (!part.isEmpty()) {
                    if (Character.isDigit(part.charAt(0))) {
                        return part;
                    }
                }
            }
            return "";
        }

    }

}
