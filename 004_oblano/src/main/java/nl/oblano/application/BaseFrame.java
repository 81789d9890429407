/*
 * Provides the common base for the application's main windows, each either top-level or owned by
 * another BaseFrame. A top-level frame logs system details at construction, saves the application
 * data, and exits the JVM on close. An owned frame hides when closed, takes its log sink from its
 * owner, and disposes itself when asked to exit. Window size and maximized state are read from the
 * ProjectSettings in restoreBounds and setVisible, and written back in saveState. Any
 * StateChangeEvent from the shared ApplicationData triggers refreshTitle, while the worker,
 * dialogs and extension are created lazily on first request.
 */
package nl.oblano.application;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.WindowConstants;

import nl.oblano.application.data.ApplicationData;
import nl.oblano.application.data.ProgramInfo;
import nl.oblano.application.data.ProjectSettings;
import nl.oblano.application.event.SessionListener;
import nl.oblano.application.event.StateChangeEvent;
import nl.oblano.application.gui.component.AppMenuBar;
import nl.oblano.application.gui.component.ContentPanel;
import nl.oblano.application.gui.component.ContentPanelHolder;
import nl.oblano.application.gui.component.DialogProvider;
import nl.oblano.application.gui.component.IconButton;
import nl.oblano.application.gui.component.StatusBar;
import nl.oblano.application.logging.LogSink;
import nl.oblano.application.util.ComponentState;
import nl.oblano.application.util.DebugRepaintManager;
import nl.oblano.application.util.FrameUpdater;
import nl.oblano.application.util.ImageLoader;
import nl.oblano.application.util.WorkerThread;
import nl.oblano.event.Listener;
import nl.oblano.system.SystemInfo;
import nl.oblano.text.MessageFormatter;
import nl.oblano.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the superclass for all main frames of the application.
 */
public abstract class BaseFrame extends JFrame {

    protected static final Logger logger = LoggerFactory.getLogger(BaseFrame.class);

    // Owner of this frame
    private BaseFrame owner;

    // State of this main form
    private Image icon;
    private ContentPanel northPanel;
    private StatusBar southPanel;

    // Model for this main form
    private LogSink logSink;
    private ProjectSettings project;

    // Helper classes for this main form
    private final SessionListener sessionListener;
    private WorkerThread worker;
    private DialogProvider dialogs;
    private FrameExtension extension;

    // Overige
    private Text titleSource;

    /**
     * Creates a top-level frame, which exits the application when closed.
     */
    protected BaseFrame() {
        this(null);
    }

    protected BaseFrame(final BaseFrame owner) {
        this.owner = owner;

        // The debug repaint manager is installed only when debug logging is on, and the instanceof
        // check keeps later frames from replacing it.
        if(logger.isDebugEnabled()) {
            if(!(RepaintManager.currentManager(this) instanceof DebugRepaintManager)) {
                RepaintManager.setCurrentManager(new DebugRepaintManager());
            }
        }
        // loadIcon calls the abstract getIconFile here, so a subclass implementation runs before
        // that subclass's own fields are initialised.
        setIconImage(loadIcon());
        // The window system no longer closes the frame by itself; WindowCloseHandler decides
        // whether to save and exit or just hide.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseHandler());

        sessionListener = new SessionListener();

        // Both listeners are registered on the application-wide singleton, so events from it reach
        // every frame.
        ApplicationData.getInstance().addListener(sessionListener);
        ApplicationData.getInstance().addListener(new EventHandler());

        // System details are logged once, by the top-level frame only; backslashes are turned into
        // slashes so paths read the same on every OS.
        if(owner == null) {
            // Log system information
            logger.info("os.name " + System.getProperty("os.name"));
            logger.info("os.version " + System.getProperty("os.version"));
            logger.info("os.arch " + System.getProperty("os.arch"));
            logger.info("java.home " + System.getProperty("java.home").replace("\\", "/"));
            logger.info("java.version " + System.getProperty("java.version"));
            logger.info("user.home " + System.getProperty("user.home").replace("\\", "/"));
            logger.info(MessageFormatter.format("Info|ProgramVersion", getDisplayName(), getAppInfo().getVersion()));
        }
    }

    /**
     * Restores the maximized state of the frame when it is shown.
     *
     * @param v visible/invisible
     */
    @Override
    public void setVisible(final boolean v) {
        // The maximized state is set before the frame is shown; a restored size and position come
        // from restoreBounds, not from here.
        if(v && project != null) {
            if(project.isMaximized()) {
                setExtendedState(MAXIMIZED_BOTH);
            }
        }
        super.setVisible(v);
    }

    /**
     * Makes the frame the topmost, restoring it first if it is iconified.
     */
    @Override
    public void toFront() {
        int extendedState = getExtendedState();
        // Only the ICONIFIED bit is cleared, so other bits are kept: a state of
        // MAXIMIZED_BOTH|ICONIFIED (6|1 = 7) becomes 6 and the window comes back maximized.
        if((extendedState & JFrame.ICONIFIED) != 0) {
            setExtendedState(extendedState & ~JFrame.ICONIFIED);
        }
        super.toFront();
    }

    public AppMenuBar getAppMenuBar() {
        // The cast fails with a ClassCastException if a menu bar of another type was installed,
        // and getJMenuBar goes through this cast too.
        return (AppMenuBar)super.getJMenuBar();
    }

    @Override
    public void setJMenuBar(final JMenuBar menuBar) {
        // Show the program icon at the start of the menu bar
        if(!SystemInfo.isMacOs() && loadIcon() != null) {
            Image image = loadIcon().getScaledInstance(25, 25, Image.SCALE_SMOOTH);
            IconButton button = new IconButton(new ImageIcon(image));
            button.setBorder(null);
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setFocusable(false);
            button.setContentAreaFilled(false);
            menuBar.add(button, 0);
        }
        super.setJMenuBar(menuBar);
    }

    /**
     * Called from the constructor of a top-level frame to log the program version, before subclass
     * fields are set.
     */
    public abstract ProgramInfo getAppInfo();

    public String getClassName() {
        return getClass().getSimpleName();
    }

    public String getDisplayName() {
        return getClassName();
    }

    public BaseFrame getOwnerFrame() {
        return owner;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public abstract File getIconFile();

    public Image loadIcon() {
        if(icon == null) {
            File iconFile = getIconFile();
            if(iconFile != null) {
                icon = ImageLoader.load(iconFile);
            }
        }
        return icon;
    }

    public ContentPanel getNorthPanel() {
        return northPanel;
    }

    /**
     * The panel is wrapped in a ContentPanelHolder for the layout, but getNorthPanel returns the
     * unwrapped panel.
     */
    protected void setNorthPanel(final ContentPanel m) {
        northPanel = m;
        add(new ContentPanelHolder(m), BorderLayout.NORTH);
    }

    public StatusBar getSouthPanel() {
        return southPanel;
    }

    protected void setSouthPanel(final StatusBar s) {
        southPanel = s;
        add(s, BorderLayout.SOUTH);
    }

    public LogSink getLogSink() {
        // Owned frames walk up the owner chain, so every frame in a chain shares the top-level
        // frame's sink.
        if(owner != null) {
            return owner.getLogSink();
        }
        return logSink;
    }

    public void setLogSink(final LogSink logSink) {
        if(owner != null) {
            // Only a top-level frame may hold its own sink, since owned frames never read this
            // field.
            throw new IllegalStateException("Owner is not null");
        }
        this.logSink = logSink;
    }

    public ProjectSettings getProject() {
        return project;
    }

    protected void setProject(final ProjectSettings v) {
        // The argument must not be null; the session listener is registered so project changes
        // reach it.
        project = v;
        project.addListener(sessionListener);
    }

    /**
     * Restores the bounds of the frame if the bounds are known.
     */
    protected void restoreBounds() {
        // Screen bounds
        Rectangle r = new Rectangle(new Point(0, 0), getToolkit().getScreenSize());
        if(project == null || project.getBounds() == null) {
            r.width *= 0.7;
            r.height *= 0.7;
            setBounds(r);
        } else {
            // Saved bounds are clamped into 95% of the screen (1824x1026 at 1920x1080): a saved x
            // of 1000 with width 1200 ends at 2200 and is moved to x = 624.
            r.width *= 0.95;
            r.height *= 0.95;
            Rectangle fb = project.getBounds();
            if(fb.width > r.width) {
                fb.width = r.width;
            }
            if(fb.height > r.height) {
                fb.height = r.height;
            }
            if(fb.x < r.x) {
                fb.x = r.x;
            } else if(fb.x + fb.width > r.width) {
                fb.x = r.width - fb.width;
            }
            if(fb.y < r.y) {
                fb.y = r.y;
            } else if(fb.y + fb.height > r.height) {
                fb.y = r.height - fb.height;
            }
            setBounds(fb);
        }
    }

    /**
     * The application data, component state and project are saved in separate steps, and a failure
     * in the first or last step is logged without stopping the others.
     */
    public void saveState() {
        try {
            if(isTopLevel()) {
                ApplicationData.getInstance().save();
            }
        } catch(Exception e) {
            logger.error(null, e);
        }
        ComponentState.save((Component) this);
        try {
            if(project != null) {
                // Only an exact MAXIMIZED_BOTH counts as maximized; in that case the bounds are
                // left as they were, so the last normal size is what comes back after
                // un-maximizing.
                if(getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                    project.setMaximized(true);
                } else {
                    project.setMaximized(false);
                    project.setBounds(getBounds());
                }
                project.save();
            }
        } catch(Exception e) {
            logger.error(null, e);
        }
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    public FrameExtension getExtension(){
        if(extension == null){
            // Falls back to an empty FrameExtension subclass so callers never get null.
            extension = new DefaultExtension();
        }
        return extension;
    }

    protected void setExtension(final FrameExtension v){
        extension = v;
    }

    public WorkerThread getWorker() {
        if(worker == null) {
            // The worker thread is started on first request and then reused for the life of the
            // frame.
            worker = new WorkerThread(this);
            worker.start();
        }
        return worker;
    }

    public DialogProvider getDialogs() {
        if(dialogs == null) {
            dialogs = new DialogProvider(this);
        }
        return dialogs;
    }

    public boolean isTopLevel() {
        return owner == null;
    }

    protected void refreshTitle() {
        if(titleSource != null) {
            setTitle(titleSource.toString());
        }
        // The extension field is read directly, so a default extension is not created just to
        // update it.
        if(extension != null){
            extension.update();
        }
        FrameUpdater.update(this);
    }

    /**
     * State is saved before the frame exits or is disposed, so nothing is lost on close.
     */
    public void requestClose() {
        saveStateSafely();
        exitOrDispose();
    }

    /**
     * Also catches exceptions from ComponentState.save, which saveState itself does not catch.
     */
    public void saveStateSafely() {
        try {
            saveState();
        } catch(Exception e) {
            logger.error(null, e);
        }
    }

    /**
     * Ends the application or disposes all resources and the frame itself.
     */
    public void exitOrDispose() {
        // System.exit ends the whole JVM, including any owned frames and the worker thread.
        if(isTopLevel()) {
            System.exit(0);
        } else {
            // Clearing owner first means isTopLevel returns true for the disposed frame from then
            // on.
            owner = null;
            removeAll();
            dispose();
        }
    }

    @Override
    public JMenuBar getJMenuBar() {
        return getAppMenuBar();
    }


    /**
     * Event handler for this application.
     */
    private class EventHandler implements Listener {

        private final BaseFrame owner;

        private EventHandler() {
            this.owner = BaseFrame.this;
        }

        @Override
        public void handleEvent(final EventObject event) {
            if(event instanceof StateChangeEvent) {
                // Every StateChangeEvent rebuilds the title; any other event type is ignored.
                owner.refreshTitle();
            }
        }

    }

    /**
     * Handles the window close events.
     */
    private class WindowCloseHandler extends WindowAdapter {

        private final BaseFrame owner;

        private WindowCloseHandler() {
            this.owner = BaseFrame.this;
        }

        @Override
        public void windowClosing(final WindowEvent e) {
            // Only the top-level frame saves and exits on close; an owned frame is hidden and can
            // be shown again.
            if(owner.isTopLevel()) {
                owner.requestClose();
            } else {
                owner.setVisible(false);
            }
        }

    }

    private static class DefaultExtension extends FrameExtension {
    }

}
