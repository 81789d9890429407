package nl.oblano.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.RepaintManager;
import javax.swing.Timer;

import nl.oblano.event.EventListener;
import nl.oblano.application.event.AppEventBus;
import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.AppSettings.PropertyEvent;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.Library;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.swing.components.ActionMenuBar;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.OverflowToolBar;
import nl.oblano.application.swing.components.StatusBar;
import nl.oblano.application.ui.CheckingRepaintManager;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.ScreenUpdateHandler;
import nl.oblano.application.ui.ScreenUtils;
import nl.oblano.application.ui.UiDefaults;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.widgets.PopupMenuHandler;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Messages;
import nl.oblano.util.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base window for applications.
 */
public abstract class MainWindow extends JFrame {

    /**
     * The logger.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(MainWindow.class);

    /**
     * The icon image of this window.
     */
    private Image icon;

    /**
     * The toolbar panel.
     */
    private ActionToolBar headerPanel;

    /**
     * The footer panel.
     */
    private StatusBar footerPanel;

    /**
     * The owner of this window. Can be {@code null}.
     */
    private MainWindow owner;

    /**
     * The command manager.
     */
    private ActionProvider actionManager;

    /**
     * The event source.
     */
    private final AppEventBus eventBus;

    /**
     * The update manager.
     */
    private ScreenUpdateHandler watcher;

    /**
     * The popup menu handler shared by the text components.
     */
    private PopupMenuHandler popupHandler;

    /**
     * The settings of this window.
     */
    private ApplicationSettings applicationSettings;

    /**
     * The title of this window. Will be updated when the language changes.
     */
    private Translatable title;

    /**
     * The log sink for this window.
     * The log sink can only be set for root windows.
     */
    private LogBuffer logSink;

    /**
     * Location saved when the window is hidden on X11.
     */
    private Point savedLocation;

    /**
     * Constructor for root windows.
     */
    protected MainWindow() {
        this(null);
    }

    /**
     * Constructor for child windows.
     *
     * @param owner the owner  of this window or {@code null} for root windows
     */
    protected MainWindow(final MainWindow owner) {
        super();
        this.owner = owner;
        // The checking repaint manager is installed only when debug logging is on, and only once,
        // even when several windows are created.
        if ( LOG.isDebugEnabled() ) {
            RepaintManager rm = RepaintManager.currentManager(this);
            if ( !(rm instanceof CheckingRepaintManager) ) {
                RepaintManager.setCurrentManager(new CheckingRepaintManager());
            }
        }
        setIconImage(getIcon());
        // Closing is left to WindowCloseHandler. A root window saves and exits, while a child
        // window is only hidden.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseHandler());
        eventBus = new AppEventBus();
        // A PropertyEvent from the global settings triggers refreshWindow through
        // ProgramEventListener.
        AppSettings.getInstance().register(eventBus);
        AppSettings.getInstance().register(new ProgramEventListener());
        // Environment details are logged once per root window, not for child windows.
        if ( owner == null ) {
            LOG.info("os.name " + System.getProperty("os.name"));
            LOG.info("os.version " + System.getProperty("os.version"));
            LOG.info("os.arch " + System.getProperty("os.arch"));
            // Backslashes become forward slashes so logged paths look the same on every platform.
            LOG.info("java.home " + System.getProperty("java.home").replace("\\", "/"));
            LOG.info("java.version " + System.getProperty("java.version"));
            LOG.info("user.home " + System.getProperty("user.home").replace("\\", "/"));
            LOG.info(Messages.getText("Info|ProgramVersion",
                                      new Object[]{getDisplayName(), getProgramInfo().getVersion()}));
        }
    }

    /**
     * Shows or hides the window.
     *
     * @param value {@code true} if the window should be made visible
     */
    @Override
    public void setVisible(boolean value) {
        // On X11 the location is saved when hiding and restored when showing.
        boolean restore = false;
        // On X11 the location is saved only when a showing window in normal state is hidden.
        if ( !value && isShowing()
                && getExtendedState() == JFrame.NORMAL
                && ScreenUtils.isX11Toolkit() ) {
            // The window is visible and in normal state: save location.
            savedLocation = getLocationOnScreen();
        }
        // The location is restored only on a hidden-to-shown transition that has a saved location.
        if ( value && !isVisible() && savedLocation != null ) {
            restore = true;
        }

        // Maximization is applied before the frame becomes visible.
        if ( value && applicationSettings != null && applicationSettings.isMaximized() ) {
            // Force maximization
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        if ( restore ) {
            // dispose releases the native window, so showing it again recreates it at the saved
            // location.
            dispose();
            setLocation(savedLocation);
        }
        super.setVisible(value);
        if ( restore ) {
            restoreLocation();
        }
    }

    /**
     * Shows the window on top of other windows and deiconifies if necessary.
     */
    @Override
    public void toFront() {
        final int state = getExtendedState();
        // ICONIFIED is one bit of the state. Clearing only that bit keeps any maximized bits, for
        // example (MAXIMIZED_BOTH | ICONIFIED) = 7 becomes 6.
        if ( (state & JFrame.ICONIFIED) != 0 ) {
            final int newState = state & ~JFrame.ICONIFIED;
            setExtendedState(newState);
        }
        super.toFront();
    }

    /**
     * Returns the menu bar.
     *
     * @return the menu bar or {@code null} if not set
     */
    public ActionMenuBar getActionMenuBar() {
        // The cast fails with ClassCastException if a plain JMenuBar was set.
        return (ActionMenuBar) super.getJMenuBar();
    }

    /**
     * Sets the menu bar to a window.
     *
     * @param menuBar the menu bar
     */
    @Override
    public void setJMenuBar(final JMenuBar menuBar) {
        // Add the application icon at the start of the menubar
        if ( !Platform.isWindows() && getIcon() != null ) {
            // On platforms other than Windows, a 25x25 copy of the application icon is inserted as
            // the first menu bar item. Without an icon image the menu bar has no such item.
            Image iconImage = getIcon().getScaledInstance(25, 25, Image.SCALE_SMOOTH);
            final LocalizedButton appLabel = new LocalizedButton(new ImageIcon(iconImage));
            appLabel.setBorder(null);
            appLabel.setBorderPainted(false);
            appLabel.setFocusPainted(false);
            appLabel.setFocusable(false);
            appLabel.setContentAreaFilled(false);
            menuBar.add(appLabel, 0);
        }
        super.setJMenuBar(menuBar);
    }

    // ----- ABSTRACT METHODS -------------------------------------------------

    /**
     * Returns the icon file of the application.
     *
     * @return the icon file or {@code null} when no icon is set
     */
    public abstract File getIconFile();

    /**
     * Return the program info.
     *
     * @return an info object containing the information about the program
     */
    public abstract Library getProgramInfo();

    // ----- OTHER METHODS ----------------------------------------------------

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Returns the name of this class.
     *
     * @return the simple class name of this class
     */
    public String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns a display name that can be used to present this window to users.
     * This method returns by default the same as {@link #getSimpleClassName()}
     * but subclasses can override this method to return a more user friendly
     * name.
     *
     * @return the display name for this window
     */
    public String getDisplayName() {
        return getSimpleClassName();
    }

    /**
     * Returns the parent window if this is a child window.
     *
     * @return the parent window or {@code null} when this is a
     *      root window.
     */
    public MainWindow getParentWindow() {
        return owner;
    }

    /**
     * Returns the icon of the application.
     *
     * @return the icon or {@code null} when no icon is set
     */
    public Image getIcon() {
        // The image is loaded once and then reused. While no icon file is given, getIconFile is
        // asked again on every call.
        if ( icon == null ) {
            final File iconFile = getIconFile();
            if ( iconFile != null ) {
                icon = IconLibrary.loadImage(iconFile);
            }
        }
        return icon;
    }

    /**
     * Returns the header panel that should be added to the window.
     *
     * @return the header panel or {@code null} if not set
     */
    public ActionToolBar getHeaderPanel() {
        return headerPanel;
    }

    /**
     * Sets the header panel that should be added to the window.
     *
     * @param headerPanel the header panel
     */
    protected void setHeaderPanel(final ActionToolBar headerPanel) {
        this.headerPanel = headerPanel;
        // The toolbar is wrapped before it is added, so getHeaderPanel returns the unwrapped bar
        // and not the component in the frame.
        add(new OverflowToolBar(headerPanel), BorderLayout.NORTH);
    }

    /**
     * Returns the footer panel that should be added to the window.
     *
     * @return the footer panel or {@code null} if not set
     */
    public StatusBar getFooterPanel() {
        return footerPanel;
    }

    /**
     * Sets the footer panel that should be added to the window.
     *
     * @param footerPanel the footer panel
     */
    protected void setFooterPanel(final StatusBar footerPanel) {
        this.footerPanel = footerPanel;
        add(footerPanel, BorderLayout.SOUTH);
    }

    /**
     * Returns the log sink.
     */
    public LogBuffer getLogSink() {
        // Child windows resolve the sink through their owner chain, so all windows share the
        // root's sink.
        if ( owner != null ) {
            return owner.getLogSink();
        }
        return logSink;
    }

    /**
     * Sets the log sink.
     */
    public void setLogSink(final LogBuffer logSink) {
        // Only a root window may hold a log sink.
        if ( owner != null ) {
            throw new IllegalStateException("Owner is not null");
        }
        this.logSink = logSink;
    }

    /**
     * Returns the settings of the window.
     *
     * @return the settings of the window
     */
    public ApplicationSettings getApplicationSettings() {
        return applicationSettings;
    }

    /**
     * Sets the settings of this window.
     *
     * @param applicationSettings the settings of this window
     */
    protected void setApplicationSettings(final ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
        // applicationSettings must not be null. The window's event bus is registered with it.
        this.applicationSettings.register(eventBus);
    }

    /**
     * Applies an initial size to the window.
     */
    protected void applyDefaultSize() {
        final Rectangle bounds = ScreenUtils.getUsableBounds(
                ScreenUtils.getPointerConfiguration());
        // The default size is 70% of the usable screen under the pointer, for example 1920x1040
        // gives 1344x728.
        final Dimension defaultSize = new Dimension(
                (int) (0.7 * bounds.width),
                (int) (0.7 * bounds.height));
        // Saved bounds are passed only when settings are set.
        ScreenUtils.placeWindow(this,
                                applicationSettings != null ? applicationSettings.getWindowBounds() : null,
                                defaultSize);
    }

    /**
     * Restores window location after the window has been made visible.
     */
    private void restoreLocation() {
        // If the window should be visible in normal state but is not at the
        // saved location, restore its location.
        final Point loc = savedLocation; // fix var. for the timer action
        // A one-shot check 300 ms after showing, on the event thread. If the window has ended up
        // elsewhere in normal state, it is moved back to the saved location.
        Timer timer = new Timer(300, e -> {
            if ( isShowing()
                    && getExtendedState() == JFrame.NORMAL
                    && !getLocationOnScreen().equals(loc) ) {
                setLocation(loc);
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Saves the current state of the application.
     */
    public void saveState() {
        try {
            // Only the root window saves the global settings.
            if ( isRootWindow() ) {
                AppSettings.getInstance().save();
            }
        } catch ( Exception e ) {
            LOG.error(null, e);
        }
        // This runs between the two saves, even if saving the global settings failed.
        KeyboardShortcuts.refreshComponents((Component) this);
        try {
            if ( applicationSettings != null ) {
                // Bounds are stored only in normal state, so a maximized or iconified window keeps
                // its last restored bounds.
                final int state = getExtendedState();
                if ( (state & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH ) {
                    applicationSettings.setMaximized(true);
                } else {
                    applicationSettings.setMaximized(false);
                    if ( (state & JFrame.ICONIFIED) == 0 ) {
                        applicationSettings.setWindowBounds(getBounds());
                    }
                }
                applicationSettings.save();
            }
        } catch ( Exception e ) {
            LOG.error(null, e);
        }
    }

    /**
     * Returns the event source for the window.
     *
     * @return a EventSource object for this application
     */
    public AppEventBus getEventBus() {
        return eventBus;
    }

    /**
     * Returns the command manager of this application.
     *
     * @return the command manager
     */
    public ActionProvider getActionManager() {
        if ( actionManager == null ) {
            // Created lazily as an empty provider when no subclass has set one.
            actionManager = new DefaultActionManager();
        }
        return actionManager;
    }

    /**
     * Sets the command manager for this application.
     *
     * @param actionManager the new command manager
     */
    protected void setActionManager(ActionProvider actionManager) {
        this.actionManager = actionManager;
    }

    /**
     * Returns the observer of the window.
     *
     * @return a active Watcher
     */
    public ScreenUpdateHandler getWatcher() {
        if ( watcher == null ) {
            // The handler is started on first access and then reused.
            watcher = new ScreenUpdateHandler(this);
            watcher.start();
        }
        return watcher;
    }

    /**
     * Returns the popup menu handler of this window.
     *
     * @return the popup menu handler of this window
     */
    public PopupMenuHandler getPopupHandler() {
        if ( popupHandler == null ) {
            popupHandler = new PopupMenuHandler(this);
        }
        return popupHandler;
    }

    /**
     * Returns if this window is the root window.
     *
     * @return {@code true} if this window is a root window
     */
    public boolean isRootWindow() {
        return (owner == null);
    }

    /**
     * Refreshes the window.
     */
    protected void refreshWindow() {
        if ( title != null ) {
            setTitle(title.toString());
        }
        // The action manager is skipped if it was never created.
        if ( actionManager != null ) {
            actionManager.refreshAll();
        }
        UiDefaults.refreshUi(this);
    }

    /**
     * Called when the window is closed.
     */
    public void closeWindow() {
        saveStateSafely();
        exitOrDispose();
    }

    /**
     * Saves the state of the application without throwing exceptions.
     */
    public void saveStateSafely() {
        // saveState catches its own save errors, but not errors from refreshing the keyboard
        // shortcuts.
        try {
            saveState();
        } catch ( Exception e ) {
            LOG.error(null, e);
        }
    }

    /**
     * Handles the closing of this window.
     * If the window is a root window, the application closes, otherwise the
     * window is disposed and the owner window is set to {@code null}.
     */
    public void exitOrDispose() {
        if ( isRootWindow() ) {
            // Closing the root window ends the JVM with status 0. A child window is disposed and
            // detached from its owner.
            System.exit(0);
        } else {
            owner = null;
            removeAll();
            dispose();
        }
    }

    /**
     * Returns the menu bar.
     *
     * @return the menu bar or {@code null} if not set
     */
    @Override
    public JMenuBar getJMenuBar() {
        // Same cast as getActionMenuBar, so a menu bar of another type makes this throw.
        return getActionMenuBar();
    }

    // ------------------------------------------------------- Private classes

    /**
     * Event handler for program events.
     */
    private class ProgramEventListener implements EventListener {

        final MainWindow owner;

        private ProgramEventListener() {
            owner = MainWindow.this;
        }

        @Override
        public void handleEvent(final EventObject event) {
            if ( event instanceof PropertyEvent ) {
                // On a state change the title, the action texts and the UI defaults are refreshed.
                owner.refreshWindow();
            }
        }
    }

    /**
     * Handler which handles the closing of a window.
     */
    private class WindowCloseHandler extends WindowAdapter {

        final MainWindow owner;

        private WindowCloseHandler() {
            super();
            owner = MainWindow.this;
        }

        @Override
        public void windowClosing(final WindowEvent e) {
            // A child window is only hidden, not disposed, so it can be shown again.
            if ( owner.isRootWindow() ) {
                owner.closeWindow();
            } else {
                owner.setVisible(false);
            }
        }
    }

    /** Default command manager implementation. */
    private static class DefaultActionManager extends ActionProvider {
    }

}
