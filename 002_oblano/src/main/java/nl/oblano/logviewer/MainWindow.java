/*
 * Main window of the log viewer: a vertical split pane with the record table above and the record
 * details below, plus a menu bar and a toolbar. A root window (one without a parent) keeps a list
 * of LogFileHandler objects that all write into one LogBuffer it creates. A child window instead
 * uses its parent's log sink and never creates a file list. Opening and closing files posts
 * LogFileEvent through an EventSource on the window's event bus and refreshes the title. The
 * constructor installs settings, actions and listeners in a fixed order, because later steps read
 * what earlier steps set up.
 */
package nl.oblano.logviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.actions.WindowIconifyAction;
import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.FileHistory;
import nl.oblano.application.data.Library;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.ProgramDataFactory;
import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;
import nl.oblano.io.FileUtils;
import nl.oblano.logviewer.event.LogFileEvent;
import nl.oblano.logviewer.gui.menus.MenuBar;
import nl.oblano.logviewer.gui.menus.ToolBar;
import nl.oblano.logviewer.view.DetailsPanel;
import nl.oblano.logviewer.view.LogPanel;
import nl.oblano.logviewer.view.LogSelectionNotifier;
import nl.oblano.logviewer.logfile.ApplicationFolders;
import nl.oblano.logviewer.logfile.LogFileHandler;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MainWindow extends nl.oblano.application.MainWindow {

    // Constants ---------------------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger(MainWindow.class);
    private static final Color backgroundColor = new Color(140, 164, 192);

    // Instance variables ------------------------------------------------------

    private final LogPanel recordTable;
    private final DetailsPanel detailPanel;
    private final JSplitPane splitPane;
    /**
     * Posts LogFileEvent objects onto this window's event bus once it is registered with it in the
     * constructor.
     */
    private final EventSource eventBroadcaster;

    private Library preferences;
    private FileHistory fileHistory;
    /**
     * Stays null for a child window. updateTitle and closeAllLogFiles check for that.
     */
    private List<LogFileHandler> logFiles;
    /**
     * Shared by every open LogFileHandler. It is swapped only through setLogBuffer, which moves
     * the event bus registration from the old buffer to the new one.
     */
    private LogBuffer logBuffer;

    // Constructors ------------------------------------------------------------

    /**
     * Creates a new program window.
     *
     * @param parent the parent window or <code>null</code>
     */
    public MainWindow(final nl.oblano.application.MainWindow parent) {
        super(parent);
        // Runs before logFiles is set, so at this point the title is just the display name.
        updateTitle();
        // Must come before the panels and restoreDividerLocation, which read getSettings().
        // LogViewerSettings itself calls isRootWindow() on this window to decide which columns to
        // offer.
        this.setApplicationSettings(new LogViewerSettings(this));
        this.setActionManager(new MainWindowActions(this));

        this.recordTable = new LogPanel(this);
        this.recordTable.setMinimumSize(new Dimension(100, 100));
        this.detailPanel = new DetailsPanel(this);
        this.detailPanel.setMinimumSize(new Dimension(100, 100));
        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.recordTable, this.detailPanel);
        this.splitPane.setBackground(backgroundColor);
        this.add(this.splitPane);

        this.setJMenuBar(new MenuBar(this));
        this.setHeaderPanel(new ToolBar(this));

        // Needs the split pane and the settings, so it runs after both exist.
        this.restoreDividerLocation();

        // Only child windows bind the iconify key stroke directly on the root pane.
        if (parent != null) {
            // Iconify the window with the key stroke of the iconify action
            final WindowIconifyAction windowIconifyAction = new WindowIconifyAction(this);
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(windowIconifyAction.getAccelerator(), "WindowIconifyAction");
            this.getRootPane().getActionMap().put("WindowIconifyAction", windowIconifyAction);
        }

        this.updateDateFormat();

        this.eventBroadcaster = new EventSource();
        if (parent == null) {
            // Only the root window owns its buffer, so only it resizes the buffer when the maximum
            // record count setting changes.
            this.getEventBus().register(new MaxRecordsListener());
        }

        new LogSelectionNotifier(this.recordTable.getTable()).register(this.getEventBus());

        this.eventBroadcaster.register(this.getEventBus());
        // Posted after the broadcaster is registered with the event bus, so the initial state goes
        // out as "no file open".
        this.eventBroadcaster.post(new LogFileEvent(this, LogFileEvent.LogFileState.CLOSED));

        if (parent == null) {
            this.logFiles = new ArrayList<>();
            // Called last, because setLogBuffer hands the buffer to recordTable and registers it
            // on the event bus, and both must exist by then.
            this.setLogBuffer(new LogBuffer(this.getSettings().getMaxLogRecords()));
        } else {
            this.setLogBuffer(parent.getLogSink());
        }
    }

    // Public methods ----------------------------------------------------------

    @Override
    protected void refreshWindow() {
        super.refreshWindow();
        // Fetches the date format again after the base refresh, so both panels follow a changed
        // application date format.
        this.updateDateFormat();
    }

    public String getProgramName() {
        return "LogViewer";
    }

    @Override
    public String getDisplayName() {
        return "Log Viewer";
    }

    @Override
    public File getIconFile() {
        return ApplicationFolders.getRoamingFolder();
    }

    /**
     * Returns the preferences.
     *
     * @return the preferences
     */
    @Override
    public Library getProgramInfo() {
        // Created lazily on first request and cached afterwards.
        if (this.preferences == null) {
            this.preferences = createPreferences();
        }
        return this.preferences;
    }

    public LogViewerSettings getSettings() {
        return (LogViewerSettings)super.getApplicationSettings();
    }

    @Override
    public void saveState() {
        // Stores the current divider position before the base class saves state, so it can be
        // restored next time.
        this.getSettings().setDividerLocation("MAIN", this.splitPane.getDividerLocation());
        super.saveState();
    }

    public MainWindowActions getActions() {
        return (MainWindowActions)super.getActionManager();
    }

    /**
     * Creates the preferences.
     *
     * @return the preferences
     */
    static Library createPreferences() {
        // Static because main() also needs these preferences to build the splash controller before
        // any window exists.
        return ProgramDataFactory.create(
                "LogViewer",
                "Log Viewer",
                ApplicationFolders.getLocalFolder(),
                ApplicationFolders.getCacheFolder());
    }

    /**
     * Returns the file history.
     *
     * @return the file history
     */
    public FileHistory getFileHistory() {
        if (this.fileHistory == null) {
            // Created lazily on first use and then reused.
            this.fileHistory = new FileHistory(ApplicationFolders.getLogFolder());
        }
        return this.fileHistory;
    }

    /**
     * Returns the record table.
     *
     * @return the record table
     */
    public LogPanel getRecordTable() {
        return this.recordTable;
    }

    /**
     * Opens a log file.
     *
     * @param logFile the log file
     */
    public void openLogFile(final File logFile) {
        // Files are compared with File.equals, so the same file given by a different path string
        // is not treated as already open.
        for (final LogFileHandler handler: this.logFiles) {
            if (handler.getFile().equals(logFile)) {
                // log file is already opened
                MessageDialogs.showError(this, new MessageKey("Msg|FileAlreadyLoaded", logFile));
                return;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Open log file " + logFile);
        }
        try {
            // The handler is added to the list and the OPENED event is posted only after start()
            // returns without an exception. A failure shows an error dialog and leaves the state
            // unchanged.
            final LogFileHandler handler = new LogFileHandler(logFile, this.logBuffer);
            handler.start();
            this.logFiles.add(handler);
            this.eventBroadcaster.post(new LogFileEvent(this, LogFileEvent.LogFileState.OPENED));
            this.updateTitle();
            // Records the file under the "LogFile" key in the history, for example for a recent
            // files menu.
            this.getFileHistory().addFile("LogFile", logFile);
        } catch(final Exception e) {
            MessageDialogs.showException(this, e);
        }
    }

    /**
     * Closes a log file.
     *
     * @param logFile the log file to be closed
     */
    public void closeLogFile(final File logFile) {
        if (logger.isDebugEnabled()) {
            logger.debug("Close log file " + logFile);
        }
        // Stops and removes only the first handler whose file matches. The break right after
        // remove() ends the loop before the iterator advances again. A file that is not open
        // changes nothing here.
        for (final LogFileHandler handler: this.logFiles) {
            if (handler.getFile().equals(logFile)) {
                handler.interrupt();
                handler.notifyListener();
                this.logFiles.remove(handler);
                break;
            }
        }
        // CLOSED is posted only when the last file has gone, so close actions stay enabled while
        // any file is still open.
        if (this.logFiles.isEmpty()) {
            this.eventBroadcaster.post(new LogFileEvent(this, LogFileEvent.LogFileState.CLOSED));
        }
        this.updateTitle();
    }

    /**
     * Closes all log files.
     */
    public void closeAllLogFiles() {
        if (logger.isDebugEnabled()) {
            logger.debug("Close all log files");
        }
        // Null for a child window. In that case only the CLOSED event and the title update take
        // place.
        if (this.logFiles != null) {
            for (final LogFileHandler handler: this.logFiles) {
                handler.interrupt();
                handler.notifyListener();
            }
            this.logFiles.clear();
        }
        // Posted even if no file was open.
        this.eventBroadcaster.post(new LogFileEvent(this, LogFileEvent.LogFileState.CLOSED));
        this.updateTitle();
    }

    /**
     * Sets the log buffer.
     *
     * @param logBuffer the log buffer
     *
     * @throws IllegalArgumentException when the given log buffer is null
     */
    public void setLogBuffer(final LogBuffer logBuffer) {
        // Rejects null up front, since a null buffer would fail later in recordTable and at event
        // bus registration.
        if (logBuffer == null) {
            throw new IllegalArgumentException("Log buffer is null");
        }
        // On the first call from the constructor there is no previous buffer, so nothing is
        // unregistered.
        if (this.logBuffer != null) {
            this.logBuffer.unregister(this.getEventBus());
        }
        this.logBuffer = logBuffer;
        this.recordTable.showEntry(logBuffer);
        logBuffer.register(this.getEventBus());
    }

    /**
     * Returns the log buffer.
     *
     * @return the log buffer
     */
    public LogBuffer getLogBuffer() {
        return this.logBuffer;
    }

    /**
     * Returns the log files.
     *
     * @return the log files
     */
    public List<LogFileHandler> getLogFiles() {
        return this.logFiles;
    }

    // Private classes ===========================================================

    /**
     * This class controls the maximum number of records.
     */
    private class MaxRecordsListener implements EventListener {

        @Override
        public void handleEvent(final EventObject event) {
            // Only a settings property event for "MaximumLogRecords" resizes the buffer.
            // setMaxLogRecords in LogViewerSettings posts that event only when the value really
            // changes.
            if (event instanceof ApplicationSettings.PropertyEvent
                    && ((ApplicationSettings.PropertyEvent)event).getPropertyName().equals("MaximumLogRecords")) {
                MainWindow.this.logBuffer.setMaxSize(MainWindow.this.getSettings().getMaxLogRecords());
            }
        }

    }

    // Private methods ---------------------------------------------------------

    private void updateTitle() {
        String title = this.getDisplayName();
        // A child window never has logFiles, so its title is always the plain display name.
        if (this.isRootWindow() && this.logFiles != null) {
            // With 0 files the title is just the display name. With 1 file the file's normalized
            // path is appended. With 2 or more files the "Title|MultipleLogFiles" text is
            // appended.
            if (this.logFiles.size() == 1) {
                title += " - " + FileUtils.normalizedPath(this.logFiles.get(0).getFile());
            } else if (this.logFiles.size() > 1) {
                title += " - " + Messages.getText("Title|MultipleLogFiles");
            }
        }
        this.setTitle(title);
    }

    private void restoreDividerLocation() {
        // Applies the default size first, so the window bounds read below have a real height.
        this.applyDefaultSize();
        int location = this.getSettings().getDividerLocation("MAIN");
        // A stored position above 40% of the height is replaced by 60% and saved back. Example:
        // with a height of 800 the limit is 320, so a stored 200 becomes 480.
        if (location < this.getBounds().getHeight() * 0.4) {
            location = (int)(this.getBounds().getHeight() * 0.6);
            this.getSettings().setDividerLocation("MAIN", location);
        }
        this.splitPane.setDividerLocation(location);
    }

    private void updateDateFormat() {
        // Both panels get the same DateFormat object taken from the global application settings.
        final DateFormat dateFormat = AppSettings.getInstance().getDateFormat().getDateFormat();
        this.recordTable.setDateFormat(dateFormat);
        this.detailPanel.setDateFormat(dateFormat);
    }

    @Override
    public ActionProvider getActionManager() {
        return this.getActions();
    }

    @Override
    public ApplicationSettings getApplicationSettings() {
        return this.getSettings();
    }
}
