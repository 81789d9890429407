/*
 * Main window of the transfer program. Construction sets up settings, actions, the menu, the split
 * panel, the config store and the remote session. start then shows the window, loads the site
 * configuration and triggers either login or site configuration. Events on the shared bus tie the
 * parts together: connection state changes update the title and the actions. Configuration changes
 * are posted to the bus so ActionManager can react. The configuration is null until start runs.
 * The program info, synchronizer and dialog factory are created lazily on first request.
 */
package nl.oblano.fth;

import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.EventObject;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.Library;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.ProgramDataFactory;
import nl.oblano.event.EventListener;
import nl.oblano.fth.gui.menu.MainMenuBar;
import nl.oblano.fth.data.SiteCollection;
import nl.oblano.fth.event.ConnectionStateChange;
import nl.oblano.fth.remote.RemoteSessionManager;
import nl.oblano.fth.split.SplitPanel;
import nl.oblano.fth.util.DialogFactory;
import nl.oblano.fth.util.FileTransferPaths;
import nl.oblano.fth.util.FolderComparer;
import nl.oblano.fth.util.SiteConfigStore;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main application frame. It owns the site session and the configuration store, and creates the
 * configuration, synchronizer and dialog factory when first needed.
 */
public final class MainWindow extends nl.oblano.application.MainWindow {

    private static final Logger LOG = LoggerFactory.getLogger(MainWindow.class);

    private final SplitPanel panel;
    private final SiteConfigStore configStore;
    private final RemoteSessionManager session;

    private Library appInfo;
    private SiteCollection configuration;
    private FolderComparer synchronizer;
    private DialogFactory dialogFactory;

    public MainWindow() throws Exception {

        setTitle(getWindowTitle());
        // Settings are set before the ActionManager is created, and the ActionManager before the
        // menu bar, which receives this window.
        setApplicationSettings(new Settings());
        setActionManager(new ActionManager(this));

        setJMenuBar(new MainMenuBar(this));

        panel = new SplitPanel(this);
        add(panel);

        getEventBus().registerForTypes(
                new ProgramEventListener(),
                Collections.singletonList(ConnectionStateChange.class));

        this.configStore = new SiteConfigStore();
        session = new RemoteSessionManager(this);
        // The session is created after the ActionManager, which is why ActionManager must not
        // touch getSession while disconnected.
        session.register(getEventBus());

        // Directories
        initializeDirectories();
        LOG.info(Messages.getText("Info|ProgramDirectory", FileTransferPaths.getDataFolder()));
        if (LOG.isDebugEnabled()) {
            LOG.debug(Messages.getText("Info|AdministrationDirectory", AppRegistry.getDataDirectory()));
        }

        // The debug flags saved in the settings file set the log levels at startup.
        getSettings().getDebugGroups().applyLogLevels();

    }

    public String getProgramName() {
        return "FileTransferHandler";
    }

    public String getWindowTitle() {
        return "File Transfer Handler";
    }

    public File getDirectory() {
        return FileTransferPaths.getDefaultFolder();
    }

    @Override
    public String getDisplayName() {
        return getWindowTitle();
    }

    @Override
    public File getIconFile() {
        return FileTransferPaths.getLogoFile(getProgramName());
    }

    @Override
    public Library getProgramInfo() {
        // Built once and cached; later calls return the same Library.
        if (appInfo == null) {
            appInfo = createAppInfo();
        }
        return appInfo;
    }

    public Settings getSettings() {
        return (Settings)super.getApplicationSettings();
    }

    @Override
    public ActionManager getActionManager() {
        return (ActionManager)super.getActionManager();
    }

    @Override
    public void exitOrDispose() {
        // The session is disconnected before the frame is disposed. Afterwards, every open log
        // viewer window in the process is closed as well.
        session.disconnect();
        super.exitOrDispose();
        for (final Window window: getWindows()) {
            if (window instanceof nl.oblano.logviewer.MainWindow logViewer) {
                logViewer.exitOrDispose();
            }
        }
    }

    public void start() {

        // The window is shown first so that a configuration load error has a visible parent for
        // its dialog. It gets its saved bounds, or a default size, before it is shown.
        applyDefaultSize();
        setVisible(true);
        panel.reload();

        try {
            configuration = configStore.load();
        } catch (final Exception e) {
            MessageDialogs.showError(this, Literals.literal("Msg|FailedToLoadConfiguration"));
            LOG.error(Messages.getText("Msg|FailedToLoadConfiguration"), e);
            // On a load failure, the program continues with an empty collection, so configuration
            // is never null after start.
            configuration = new SiteCollection();
        }
        // Every change to the configuration is posted on the event bus, where ActionManager
        // recomputes its groups.
        configuration.addChangeListener(getEventBus()::post);

        // This is needed here because loading the configuration produces no event, and the actions
        // computed during construction saw a null configuration.
        getActionManager().updateActions();

        // An empty configuration leads straight to site configuration, since login needs a site.
        if (configuration.hasSites()) {
            getActionManager().trigger("SiteLoginAction");
        } else {
            getActionManager().trigger("SiteConfigurationAction");
        }

    }

    static Library createAppInfo() {
        return ProgramDataFactory.create(
                "FileTransferHandler",
                "File Transfer Handler",
                FileTransferPaths.getDataFile("FileTransferHandler"),
                FileTransferPaths.getLicenseFile("FileTransferHandler"));
    }

    public SplitPanel getPanel() {
        return panel;
    }

    public SiteConfigStore getConfigStore() {
        return configStore;
    }

    public RemoteSessionManager getSession() {
        return session;
    }

    /**
     * Created on first use with this window and kept for the window's lifetime.
     */
    public FolderComparer getSynchronizer() {
        if (synchronizer == null) {
            synchronizer = new FolderComparer(this);
        }
        return synchronizer;
    }

    public DialogFactory getDialogFactory() {
        if (dialogFactory == null) {
            dialogFactory = new DialogFactory(this);
        }
        return dialogFactory;
    }

    public SiteCollection getConfiguration() {
        return configuration;
    }

    /**
     * The modified flag is cleared only after a successful save. After a failure it stays set, so
     * a later call tries again. Errors are logged, not rethrown.
     */
    public void saveConfiguration() {
        try {
            if (configuration.isModified()) {
                configStore.save(configuration);
                configuration.setModified(false);
            }
        } catch (final Exception e) {
            LOG.error(Messages.getText("Msg|FailedToSaveConfiguration"), e);
        }
    }

    /**
     * Creates the data directory, where the settings and the site configuration are saved.
     */
    private void initializeDirectories() {
        AppRegistry.getDataDirectory().mkdirs();
    }

    /**
     * Example: while connected to a site named "Backup", the title becomes "File Transfer Handler
     * - Backup".
     */
    private void updateTitle() {
        String title = getWindowTitle();
        if (session.isConnected()) {
            title += " - " + session.getSite().getName();
        }
        setTitle(title);
    }

    public ActionProvider getActionProvider() {
        return getActionManager();
    }

    @Override
    public ApplicationSettings getApplicationSettings() {
        return getSettings();
    }

    private class ProgramEventListener implements EventListener {

        final MainWindow owner;

        private ProgramEventListener() {
            owner = MainWindow.this;
        }

        @Override
        public void handleEvent(final EventObject object) {
            // Every connection state change refreshes the title, including transitional states.
            if (object instanceof ConnectionStateChange stateChange) {
                owner.updateTitle();
                // Only an existing dialog factory is reset; none is created just to clear it.
                if (stateChange.getState() == ConnectionStateChange.ConnectionState.DISCONNECTED &&
                        owner.dialogFactory != null) {
                    owner.dialogFactory.hideInfoWindow();
                }
            }
        }

    }

}
