/*
 * Builds the application's actions and keeps their enabled state in line with the connection and
 * the site configuration. The constructor subscribes to the main window's event bus, registers
 * every action, hands the named action groups to the base class, and computes the first state.
 * After that, each ConnectionStateChange updates the connected flag and recomputes the groups. A
 * property change from a SiteCollection only recomputes them.
 */
package nl.oblano.fth;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.actions.ExitAction;
import nl.oblano.application.actions.FileMenuAction;
import nl.oblano.application.actions.HelpAboutAction;
import nl.oblano.application.actions.HelpManualAction;
import nl.oblano.application.actions.HelpMenuAction;
import nl.oblano.application.actions.HelpSendLogFileAction;
import nl.oblano.application.actions.ToolsMenuAction;
import nl.oblano.event.EventListener;
import nl.oblano.fth.action.FileBackupAction;
import nl.oblano.fth.action.FileRestoreAction;
import nl.oblano.fth.action.OptionsAction;
import nl.oblano.fth.action.SiteConfigurationAction;
import nl.oblano.fth.action.SiteEditAction;
import nl.oblano.fth.action.SiteLoginAction;
import nl.oblano.fth.action.SiteLogoutAction;
import nl.oblano.fth.action.SiteMenuAction;
import nl.oblano.fth.action.SiteOpenAction;
import nl.oblano.fth.action.ToolsCommandAction;
import nl.oblano.fth.action.ToolsCompareFoldersAction;
import nl.oblano.fth.action.ToolsDebugAction;
import nl.oblano.fth.action.ToolsSynchronizeAction;
import nl.oblano.fth.data.HelpPage;
import nl.oblano.fth.data.SiteCollection;
import nl.oblano.fth.event.ConnectionStateChange;
import nl.oblano.fth.util.FileTransferPaths;
import nl.oblano.logviewer.actions.OpenLogViewerAction;

public final class ActionManager extends ActionProvider implements EventListener {

    private final MainWindow mainFrame;

    /**
     * False until a ConnectionStateChange arrives; updateActions relies on this to skip the session
     * while it does not yet exist.
     */
    private boolean connected;

    /**
     * Each group is handed to the base class under one or more action names in createActionMap, so
     * one setEnabled call switches every action mapped to it.
     */
    private final ActionGroup fileBackupAction = new ActionGroup();
    private final ActionGroup siteLoginAction = new ActionGroup();
    private final ActionGroup logoutAction = new ActionGroup();
    private final ActionGroup siteConfigurationAction = new ActionGroup();
    private final ActionGroup commandAction = new ActionGroup();

    public ActionManager(final MainWindow mainFrame) {

        // The constructor runs inside the MainWindow constructor, before that window has a session
        // or a configuration. updateActions below copes with this because getConfiguration returns
        // null at that point and connected is still false.
        this.mainFrame = mainFrame;

        final List<Class<? extends EventObject>> list = new ArrayList<>();
        list.add(ConnectionStateChange.class);
        list.add(PropertyChangeEvent.class);
        // Registration comes before the actions exist, but events are only delivered later, so
        // handleEvent never sees an incomplete manager.
        mainFrame.getEventBus().registerForTypes(this, list);

        registerActions();
        // The groups are passed after registerActions, and updateActions then gives every group a
        // state before the window first shows.
        setGroups(createActionMap());
        updateActions();

    }

    @Override
    public void handleEvent(EventObject object) {

        if (object instanceof ConnectionStateChange stateChange) {
            // Any state other than DISCONNECTED counts as connected, so a transitional state
            // already disables login and enables logout.
            connected = (stateChange.getState() != ConnectionStateChange.ConnectionState.DISCONNECTED);
            updateActions();
        } else if (object instanceof PropertyChangeEvent event && event.getSource() instanceof SiteCollection) {
            updateActions();
        }

    }

    /**
     * Example: not connected and a configuration with sites enables backup, login and site
     * configuration, and disables logout, compare folders and command. After connecting over SCP,
     * login and site configuration turn off and logout, compare folders and command turn on.
     */
    public void updateActions() {

        // Null before MainWindow.start has loaded the configuration, which makes every
        // site-dependent action disabled.
        final boolean siteAvailable =
                mainFrame.getConfiguration() != null &&
                mainFrame.getConfiguration().hasSites();
        final boolean commandAvailable =
                connected &&
                        mainFrame.getSession().getConnection().isScpConnection();

        fileBackupAction.setEnabled(siteAvailable);
        siteLoginAction.setEnabled(!connected && siteAvailable);
        logoutAction.setEnabled(connected);
        siteConfigurationAction.setEnabled(!connected);
        commandAction.setEnabled(commandAvailable);

    }

    private void registerActions() {

        addAction(new FileMenuAction());
        addAction(new SiteMenuAction());
        addAction(new ToolsMenuAction());
        addAction(new HelpMenuAction());

        addAction(new SiteOpenAction(mainFrame));

        addAction(new SiteEditAction(mainFrame));
        addAction(new ExitAction(mainFrame));
        addAction(new SiteLoginAction(mainFrame));
        addAction(new SiteConfigurationAction(mainFrame));
        addAction(new SiteLogoutAction(mainFrame));

        addAction(new FileBackupAction(mainFrame));
        addAction(new FileRestoreAction(mainFrame));
        addAction(new OptionsAction(mainFrame));

        addAction(new ToolsCompareFoldersAction(mainFrame));
        addAction(new ToolsCommandAction(mainFrame));
        addAction(new ToolsSynchronizeAction(mainFrame));
        addAction(new OpenLogViewerAction(mainFrame));
        addAction(new ToolsDebugAction(mainFrame));

        // The help and log-file actions receive fixed help links. The log file is resolved from
        // the program name once, at registration.
        addAction(new HelpManualAction(mainFrame, HelpPage.START.getHelpLink()));
        addAction(new HelpSendLogFileAction(
                mainFrame,
                FileTransferPaths.getLogFile(mainFrame.getProgramName()),
                HelpPage.LOG_VIEWER_SEND_FILE.getHelpLink()));
        addAction(new HelpAboutAction(mainFrame));

    }

    /**
     * The keys are action names, the same strings MainWindow.start passes to trigger.
     */
    private Map<String, ActionGroup> createActionMap() {

        final Map<String, ActionGroup> map = new HashMap<>();
        map.put("FileBackupAction", fileBackupAction);
        map.put("SiteLoginAction", siteLoginAction);
        map.put("SiteLogoutAction", logoutAction);
        map.put("SiteConfigurationAction", siteConfigurationAction);
        // Compare folders shares the logout group, so it is enabled only while connected.
        map.put("ToolsCompareFoldersAction", logoutAction);
        map.put("ToolsCommandAction", commandAction);

        return map;

    }

}
