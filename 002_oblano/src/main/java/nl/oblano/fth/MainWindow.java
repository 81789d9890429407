package nl.oblano.fth;

import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.EventObject;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.ApplicationFrame;
import nl.oblano.application.data.ApplicationInfo;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.util.ApplicationInfoFactory;
import nl.oblano.application.util.Dialogs;
import nl.oblano.event.EventHandler;
import nl.oblano.fth.data.Configuration;
import nl.oblano.fth.event.ConnectionEvent;
import nl.oblano.fth.gui.main.MainPanel;
import nl.oblano.fth.gui.menu.MenuBar;
import nl.oblano.fth.service.Comparer;
import nl.oblano.fth.service.ConfigurationStore;
import nl.oblano.fth.service.ProgramEnvironment;
import nl.oblano.fth.service.Synchronizer;
import nl.oblano.fth.session.SiteSession;
import nl.oblano.logviewer.LogViewerFrame;
import nl.oblano.system.Directories;
import nl.oblano.text.Text;
import nl.oblano.text.Texts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main application frame. It owns the site session and the configuration store, and creates the
 * configuration, synchronizer and comparer when first needed.
 */
public final class MainWindow extends ApplicationFrame {

    private static final Logger LOG = LoggerFactory.getLogger(MainWindow.class);

    private final MainPanel panel;
    private final ConfigurationStore configStore;
    private final SiteSession session;

    private ApplicationInfo appInfo;
    private Configuration configuration;
    private Synchronizer synchronizer;
    private Comparer comparer;

    public MainWindow() throws Exception {

        setTitle(getWindowTitle());
        setSettings(new Settings());
        // ActionManager updates its actions in its constructor, before the session and
        // configuration exist. This works only because it starts disconnected and treats a null
        // configuration as having no sites.
        setActionProvider(new ActionManager(this));

        setJMenuBar(new MenuBar(this));

        panel = new MainPanel(this);
        add(panel);

        getEventDispatcher().addListener(
                new ProgramEventListener(),
                Collections.singletonList(ConnectionEvent.class));

        this.configStore = new ConfigurationStore();
        session = new SiteSession(this);
        session.register(getEventDispatcher());

        // Directories
        initializeDirectories();
        LOG.info(Texts.getText("Info|ProgramDirectory", ProgramEnvironment.getProgramDirectory()));
        if (LOG.isDebugEnabled()) {
            LOG.debug(Texts.getText("Info|AdministrationDirectory", Directories.getAdministrationDirectory()));
        }

        getSettings().getDebugGroups().apply();

    }

    @Override
    public String getProgramName() {
        return "FileTransferHandler";
    }

    @Override
    public String getWindowTitle() {
        return "File Transfer Handler";
    }

    @Override
    public File getDirectory() {
        if (getProject() != null) {
            return getProject().getDirectory();
        } else {
            return ProgramEnvironment.getDefaultDirectory();
        }
    }

    @Override
    public ApplicationInfo getAppInfo() {
        if (appInfo == null) {
            appInfo = createAppInfo();
        }
        return appInfo;
    }

    public Settings getSettings() {
        return (Settings)super.getApplicationSettings();
    }

    public ActionManager getActionManager() {
        return (ActionManager)super.getActionProvider();
    }

    @Override
    public void exit() {
        session.close();
        super.exit();
        for (final Window window: getWindows()) {
            if (window instanceof LogViewerFrame logViewer) {
                logViewer.exit();
            }
        }
    }

    public void start() {

        // The window is shown first so that a configuration load error has a visible parent for
        // its dialog.
        setVisible(true);
        panel.initialize();

        try {
            configuration = configStore.load();
        } catch (final Exception e) {
            Dialogs.showError(this, Text.literal("Msg|FailedToLoadConfiguration"));
            LOG.error(Texts.getText("Msg|FailedToLoadConfiguration"), e);
            configuration = new Configuration();
        }
        // Registered so that its property changes reach ActionManager, which then re-evaluates the
        // actions.
        configuration.register(getEventDispatcher());

        // Needed here because the configuration was still null when the actions were first
        // updated.
        getActionManager().updateActions();

        // With at least one site, login starts at once; otherwise the user is sent to site
        // configuration.
        if (configuration.hasSites()) {
            getActionManager().performAction("SiteLoginAction");
        } else {
            getActionManager().performAction("SiteConfigurationAction");
        }

    }

    /**
     * Static so that main can describe the program for the splash screen before any window exists.
     */
    static ApplicationInfo createAppInfo() {
        return ApplicationInfoFactory.create(
                "FileTransferHandler",
                "File Transfer Handler",
                ProgramEnvironment.getVersion(),
                ProgramEnvironment.getReleaseDate());
    }

    public MainPanel getPanel() {
        return panel;
    }

    public ConfigurationStore getConfigStore() {
        return configStore;
    }

    public SiteSession getSession() {
        return session;
    }

    public Synchronizer getSynchronizer() {
        if (synchronizer == null) {
            synchronizer = new Synchronizer(this);
        }
        return synchronizer;
    }

    public Comparer getComparer() {
        if (comparer == null) {
            comparer = new Comparer(this);
        }
        return comparer;
    }

    /**
     * Null until start has loaded or replaced the configuration.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Writes only when the configuration is modified, and clears the flag only after a successful
     * save, so a failed save is tried again next time. Failures are logged, not shown.
     */
    public void saveConfiguration() {
        try {
            if (configuration.isModified()) {
                configStore.save(configuration);
                configuration.setModified(false);
            }
        } catch (final Exception e) {
            LOG.error(Texts.getText("Msg|FailedToSaveConfiguration"), e);
        }
    }

    private void updateTitle() {
        // For example, when connected to a site named "Home", the title reads "File Transfer
        // Handler - Home".
        String title = getWindowTitle();
        if (session.isConnected()) {
            title += " - " + session.getSiteName();
        }
        setTitle(title);
    }

    @Override
    public ActionProvider getActionProvider() {
        return getActionManager();
    }

    @Override
    public ApplicationSettings getApplicationSettings() {
        return getSettings();
    }

    private class ProgramEventListener implements EventHandler {

        final MainWindow owner;

        private ProgramEventListener() {
            owner = MainWindow.this;
        }

        @Override
        public void handleEvent(final EventObject object) {
            if (object instanceof ConnectionEvent stateChange) {
                owner.updateTitle();
                // Only a comparer that already exists is reset; none is created just to clear it.
                if (stateChange.getState() == ConnectionEvent.State.DISCONNECTED &&
                        owner.comparer != null) {
                    owner.comparer.reset();
                }
            }
        }

    }

}
