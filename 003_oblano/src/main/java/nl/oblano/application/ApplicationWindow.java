package nl.oblano.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.RepaintManager;

import nl.oblano.application.event.ApplicationStateListener;
import nl.oblano.application.event.DataEvent;
import nl.oblano.application.view.component.MenuBar;
import nl.oblano.application.view.component.StatusBar;
import nl.oblano.application.view.component.ToolBarBase;
import nl.oblano.application.view.component.DialogManager;
import nl.oblano.application.view.component.ToolBarPanel;
import nl.oblano.application.data.ColorCollection;
import nl.oblano.application.data.ProgramInfo;
import nl.oblano.application.data.Settings;
import nl.oblano.application.gui.DebugRepaintManager;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.Icons;
import nl.oblano.application.gui.ScreenUpdateHandler;
import nl.oblano.application.gui.WindowUtils;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.events.ColorListener;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the base class for all windows and frames.
 *
 */

public abstract class ApplicationWindow extends JFrame {

	protected static final Logger logger = LoggerFactory.getLogger(ApplicationWindow.class); // NON-NLS

	private Image icon;
	private ToolBarBase toolBar;
	private StatusBar statusBar;
	private ApplicationWindow owner;
	private ActionMap extension;
	private final ApplicationStateListener stateListener;
	private ScreenUpdateHandler backgroundTask;
	private DialogManager dialogs;
	private ColorCollection document;
	private TextItem titleProvider;
	private LogBuffer logBuffer;

	/**
	 * Constructs an instance.
	 */
	protected ApplicationWindow() {
		this(null);
	}

	/**
	 * Constructs an instance.
	 *
	 * @param owner owner
	 */
	protected ApplicationWindow(final ApplicationWindow owner) {
		this.owner = owner;
		// The debug repaint manager is installed only when debug logging is on. RepaintManager is
		// global, so it is installed only if it is not already the current one.
		if (logger.isDebugEnabled()) {
			final RepaintManager repaintManager = RepaintManager.currentManager(this);
			if (!(repaintManager instanceof DebugRepaintManager)) {
				RepaintManager.setCurrentManager(new DebugRepaintManager());
			}
		}
		this.setIconImage(this.loadIconImage());
		// The window does not close itself. WindowCloseHandler decides instead: a top-level window
		// saves its state and ends the program, while a child window is only hidden.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowCloseHandler());
		this.stateListener = new ApplicationStateListener();
		Settings.getInstance().addListener(this.stateListener);
		Settings.getInstance().addListener(new ApplicationEventListener());
		// System information is logged only by the top-level window.
		if (this.owner == null) {
			logger.info("os.name " + System.getProperty("os.name")); // NON-NLS
			logger.info("os.version " + System.getProperty("os.version")); // NON-NLS
			logger.info("os.arch " + System.getProperty("os.arch")); // NON-NLS
			logger.info("java.home " + System.getProperty("java.home").replace("\\", "/")); // NON-NLS NON-NLS
			logger.info("java.version " + System.getProperty("java.version")); // NON-NLS
			logger.info("user.home " + System.getProperty("user.home").replace("\\", "/")); // NON-NLS NON-NLS
			// This runs inside the constructor, so overrides of getProgramName and getProgramInfo
			// must not depend on subclass fields, which are not yet initialized here.
			logger.info(Messages.translate("Info|ProgramVersion", new Object[]{this.getProgramName(), this.getProgramInfo().getVersion()}));
		}
	}

	/**
	 * Displays the window.
	 *
	 * @param visible {@code true} to display the window, {@code false} to hide the window
	 */
	@Override
	public void setVisible(final boolean visible) {
		if (visible) {
			// The extended state is applied before the window is shown, so a window saved as
			// maximized opens maximized.
			if (this.document != null && this.document.isMaximized()) {
				this.setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Shows the window on the screen front.
	 */
	@Override
	public void toFront() {
		final int extendedState = this.getExtendedState();
		// Only the ICONIFIED bit is cleared and the other bits are kept. For example,
		// ICONIFIED|MAXIMIZED_BOTH becomes MAXIMIZED_BOTH, so the window comes back maximized.
		if ((extendedState & Frame.ICONIFIED) != 0) {
			this.setExtendedState(extendedState & ~Frame.ICONIFIED);
		}
		super.toFront();
	}

	/**
	 * Returns the menubar.
	 *
	 * @return The menubar
	 */
	public MenuBar getApplicationMenuBar() {
		// This must call super, because getJMenuBar is overridden to call this method and would
		// otherwise recurse. The cast requires the installed bar to be a MenuBar or null.
		return (MenuBar)super.getJMenuBar();
	}

	/**
	 * Returns a string representation of this window.
	 *
	 * @return a string representation of this window
	 */
	@Override
	public String toString() {
		return this.getProgramName();
	}

	/**
	 * Returns the icon file of the window.
	 *
	 * @return the icon file of the window
	 */
	public abstract File getIconFile();

	/**
	 * Returns the program information.
	 *
	 * @return the program information
	 */
	public abstract ProgramInfo getProgramInfo();

	/**
	 * Returns the simple class name.
	 *
	 * @return the simple class name
	 */
	public String getSimpleClassName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Returns the program name, by default the simple class name.
	 *
	 * @return the program name
	 */
	public String getProgramName() {
		return this.getSimpleClassName();
	}

	/**
	 * Returns the owner of this window.
	 *
	 * @return the owner of this window
	 */
	public ApplicationWindow getOwnerWindow() {
		return this.owner;
	}

	/**
	 * Returns the icon image for this window.
	 *
	 * @return the icon image for this window
	 */
	public Image loadIconImage() {
		// The image is loaded once and kept. If getIconFile returns null, every call tries again
		// and returns null.
		if (this.icon == null) {
			final File file = this.getIconFile();
			if (file != null) {
				this.icon = Icons.loadImage(file);
			}
		}
		return this.icon;
	}

	/**
	 * Returns the toolbar of the window.
	 *
	 * @return the toolbar
	 */
	public ToolBarBase getToolBar() {
		return this.toolBar;
	}

	/**
	 * Sets the toolbar for the window.
	 *
	 * @param toolBar toolbar to set
	 */
	protected void setToolBar(final ToolBarBase toolBar) {
		this.toolBar = toolBar;
		this.add(new ToolBarPanel(toolBar), BorderLayout.NORTH);
	}

	/**
	 * Returns the statusbar of the window.
	 *
	 * @return the statusbar of the window
	 */
	public StatusBar getStatusBar() {
		return this.statusBar;
	}

	/**
	 * Sets the statusbar of the window.
	 *
	 * @param statusBar statusbar to set
	 */
	protected void setStatusBar(final StatusBar statusBar) {
		this.statusBar = statusBar;
		this.add(statusBar, BorderLayout.SOUTH);
	}

	/**
	 * Returns the logbuffer for the window.
	 *
	 * @return the logbuffer for the window
	 */
	public LogBuffer getLogBuffer() {
		// Child windows always use the log buffer of their owner.
		if (this.owner != null) {
			return this.owner.getLogBuffer();
		}
		return this.logBuffer;
	}

	/**
	 * Sets the logbuffer for the window.
	 *
	 * @param logBuffer logbuffer to set
	 */
	public void setLogBuffer(final LogBuffer logBuffer) {
		// Only a top-level window may hold its own log buffer.
		if (this.owner != null) {
			throw new IllegalStateException("Owner is not null"); // NON-NLS
		}
		this.logBuffer = logBuffer;
	}

	/**
	 * Returns the document linked to the window.
	 *
	 * @return the document linked to the window
	 */
	public ColorCollection getDocument() {
		return this.document;
	}

	/**
	 * Sets the document for this window.
	 *
	 * @param document document to set
	 */
	protected void setDocument(final ColorCollection document) {
		this.document = document;
		// The document must not be null.
		this.document.addListener(this.stateListener);
	}

	/**
	 * Saves the state of the window.
	 */
	public void saveWindowState() {
		// Settings and the document are saved in separate try blocks, so a failure in one does not
		// prevent the other.
		try {
			Settings.getInstance().save();
		} catch (final Exception exception) {
			logger.error(null, exception);
		}
		HelpUtils.closeHelp((Component) this);
		try {
			if (this.document != null) {
				// The bounds are stored only when the window is neither maximized nor minimized, so
				// the saved normal size is not overwritten by the maximized or minimized size.
				final int extendedState = this.getExtendedState();
				if ((extendedState & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
					this.document.setMaximized(true);
				} else {
					this.document.setMaximized(false);
					if ((extendedState & Frame.ICONIFIED) == 0) {
						this.document.setBounds(this.getBounds());
					}
				}
				this.document.save();
			}
		} catch (final Exception exception) {
			logger.error(null, exception);
		}
	}

	/**
	 * Returns the application state listener.
	 *
	 * @return the application state listener
	 */
	public ApplicationStateListener getStateListener() {
		return this.stateListener;
	}

	/**
	 * Returns the extension.
	 *
	 * @return the extension
	 */
	public ActionMap getExtension() {
		if (this.extension == null) {
			this.extension = new DefaultExtension();
		}
		return this.extension;
	}

	/**
	 * Sets the extension.
	 *
	 * @param extension extension
	 */
	protected void setExtension(final ActionMap extension) {
		this.extension = extension;
	}

	/**
	 * Returns the background task.
	 *
	 * @return the background task
	 */
	public ScreenUpdateHandler getBackgroundTask() {
		// The background task is created and started on first use.
		if (this.backgroundTask == null) {
			this.backgroundTask = new ScreenUpdateHandler(this);
			this.backgroundTask.start();
		}
		return this.backgroundTask;
	}

	/**
	 * Returns the dialogs.
	 *
	 * @return the dialogs
	 */
	public DialogManager getDialogs() {
		if (this.dialogs == null) {
			this.dialogs = new DialogManager(this);
		}
		return this.dialogs;
	}

	/**
	 * Returns {@code true} if this is a top level window and {@code false} if otherwise.
	 *
	 * @return {@code true} if this is a top level window and {@code false} if otherwise
	 */
	public boolean isTopLevel() {
		return this.owner == null;
	}

	/**
	 * Updates the title.
	 */
	protected void updateTitle() {
		if (this.titleProvider != null) {
			this.setTitle(this.titleProvider.toString());
		}
		// The extension is updated only if it already exists. updateTitle never creates the
		// default extension.
		if (this.extension != null) {
			this.extension.update();
		}
		WindowUtils.refresh(this);
	}

	/**
	 * Closes the application.
	 */
	public void close() {
		// State must be saved first, because exitOrDispose may call System.exit and never return.
		this.saveState();
		this.exitOrDispose();
	}

	/**
	 * Saves the state of the application.
	 */
	public void saveState() {
		try {
			this.saveWindowState();
		} catch (final Exception exception) {
			logger.error(null, exception);
		}
	}

	/**
	 * Exits the application or disposes the window.
	 */
	public void exitOrDispose() {
		if (this.isTopLevel()) {
			// Exiting ends the whole JVM, including any child windows.
			System.exit(0);
		} else {
			// After this line isTopLevel returns true and getLogBuffer returns this window's own
			// buffer.
			this.owner = null;
			this.removeAll();
			this.dispose();
		}
	}

	/**
	 * Returns the menu bar.
	 *
	 * @return The menu bar
	 */
	@Override
	public JMenuBar getJMenuBar() {
		return this.getApplicationMenuBar();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// INNER CLASSES
	////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * A window closing handler.
	 */
	private class WindowCloseHandler extends WindowAdapter {

		/**
		 * Closes the application if this is the top level window, otherwise hides the window.
		 *
		 * @param event event
		 */
		@Override
		public void windowClosing(final WindowEvent event) {
			if (ApplicationWindow.this.isTopLevel()) {
				ApplicationWindow.this.close();
			} else {
				ApplicationWindow.this.setVisible(false);
			}
		}
	}

	/**
	 * An event listener.
	 */
	private class ApplicationEventListener implements ColorListener {

		/**
		 * Handles the given document event.
		 *
		 * @param event the document event
		 */
		@Override
		public void handleEvent(final EventObject event) {
			// Only DataEvent instances trigger a title update.
			if (event instanceof DataEvent) {
				ApplicationWindow.this.updateTitle();
			}
		}
	}

	/**
	 * A default extension.
	 */
	private static class DefaultExtension extends ActionMap {
	}
}
