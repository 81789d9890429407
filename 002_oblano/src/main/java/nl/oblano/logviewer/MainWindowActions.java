package nl.oblano.logviewer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.action.AboutAction;
import nl.oblano.application.action.ColumnVisibilityAction;
import nl.oblano.application.action.CopyAction;
import nl.oblano.application.action.ExitAction;
import nl.oblano.application.action.HidePanelAction;
import nl.oblano.application.action.SelectAllAction;
import nl.oblano.application.action.SelectNoneAction;
import nl.oblano.application.action.ShowHelpAction;
import nl.oblano.application.action.ShowPanelAction;
import nl.oblano.application.action.ShowStartPageAction;
import nl.oblano.application.action.TogglePanelAction;
import nl.oblano.application.action.ViewSettingsAction;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;
import nl.oblano.event.EventListener;
import nl.oblano.logviewer.action.ClearBufferAction;
import nl.oblano.logviewer.action.FileCloseAction;
import nl.oblano.logviewer.action.FileCloseAllAction;
import nl.oblano.logviewer.action.FileListAction;
import nl.oblano.logviewer.action.FileOpenAction;
import nl.oblano.logviewer.action.FindAction;
import nl.oblano.logviewer.action.FindNextAction;
import nl.oblano.logviewer.action.LevelFilterAction;
import nl.oblano.logviewer.action.RecentFilesAction;
import nl.oblano.logviewer.event.LogFileEvent;
import nl.oblano.logviewer.event.SelectionEvent;
import nl.oblano.logviewer.gui.view.RecordTableModel;
import nl.oblano.logviewer.page.ViewPage;

public class MainWindowActions extends ActionProvider implements EventListener {

    // Instance variables ------------------------------------------------------

    private final MainWindow mainWindow;
    private final boolean showFileNames;
    private final ActionState fileOpenState = new ActionState();
    private final ActionState fileCloseState = new ActionState();
    private final ActionState bufferClearState = new ActionState();
    private final ActionState findState = new ActionState();

    private boolean logOpened;
    private boolean logLoaded;
    private LogRecord currentSelection;

    // Constructors ------------------------------------------------------------

    /**
     * Creates a new component.
     *
     * @param mainWindow The main window.
     */
    public MainWindowActions(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        // Read once. A later change to the window's flag does not affect the action states.
        this.showFileNames = mainWindow.isShowFileNames();
        this.createActions();
        this.setActionMap(this.createActionMap());
        // Registered last, once all actions and the action map exist, because any incoming event
        // updates their states.
        mainWindow.getEventSource().addListener(this);
    }

    // Public methods ----------------------------------------------------------

    @Override
    public void handleEvent(final EventObject event) {

        // LOADED and ADDED both mean records are present. Any other change type leaves logLoaded
        // as it is, but the states are still refreshed.
        if (event instanceof LogBuffer.ChangeEvent) {
            final LogBuffer.ChangeEvent changeEvent = (LogBuffer.ChangeEvent)event;
            if (changeEvent.getType().equals(LogBuffer.ChangeEvent.ChangeType.LOADED)) {
                this.logLoaded = true;
            } else if (changeEvent.getType().equals(LogBuffer.ChangeEvent.ChangeType.CLEARED)) {
                this.logLoaded = false;
            } else if (changeEvent.getType().equals(LogBuffer.ChangeEvent.ChangeType.ADDED)) {
                this.logLoaded = true;
            }
            this.updateActionStates();
        } else if (event instanceof SelectionEvent) {
            this.currentSelection = ((SelectionEvent)event).getRecord();
            this.updateActionStates();
        } else if (event instanceof LogFileEvent) {
            // The state follows the latest event only: OPENED sets it, and any other type clears
            // it. MainWindow fires CLOSED only once no file is left open.
            this.logOpened = ((LogFileEvent)event).getType().equals(LogFileEvent.Type.OPENED);
            this.updateActionStates();
        }
    }

    /**
     * Adds the actions that work on the given record table model.
     *
     * @param model The record table model.
     */
    public void addPanelActions(final RecordTableModel model) {
        this.addAction(new ShowPanelAction(this.mainWindow, model));
        this.addAction(new HidePanelAction(this.mainWindow, model));
        this.addAction(new TogglePanelAction(this.mainWindow, model));
    }

    // Private methods ---------------------------------------------------------

    private void updateActionStates() {
        final boolean selection = this.currentSelection != null;
        // The open actions depend only on showFileNames, which is fixed at construction.
        this.fileOpenState.setEnabled(this.showFileNames);
        this.fileCloseState.setEnabled(this.logOpened);
        this.bufferClearState.setEnabled(this.logLoaded);
        this.findState.setEnabled(selection);
    }

    private void createActions() {
        this.addAction(new AboutAction());
        this.addAction(new FileOpenAction(this.mainWindow));
        this.addAction(new FileCloseAction(this.mainWindow));
        this.addAction(new RecentFilesAction(this.mainWindow));
        this.addAction(new FileCloseAllAction(this.mainWindow));
        this.addAction(new ViewSettingsAction(this.mainWindow));
        this.addAction(new SelectAllAction());
        this.addAction(new ColumnVisibilityAction(this.mainWindow, "Column.Visibility"));
        this.addAction(new FileListAction(this.mainWindow));
        this.addAction(new FindAction());
        // One filter action is created for each LogLevel constant, so a new level gets its own
        // action without changes here.
        for (final LogLevel level: LogLevel.class.getEnumConstants()) {
            this.addAction(new LevelFilterAction(this.mainWindow, level));
        }
        this.addAction(new CopyAction());
        this.addAction(new SelectNoneAction());
        this.addAction(new ClearBufferAction(this.mainWindow));
        this.addAction(new ShowHelpAction());
        this.addAction(new ShowStartPageAction(this.mainWindow, ViewPage.START.getId()));
        this.addAction(new ExitAction(this.mainWindow));
        this.addAction(new FindNextAction(this.mainWindow));
    }

    private Map<String, ActionState> createActionMap() {
        // Several action ids share one ActionState, so they are enabled and disabled together, for
        // example opening a file and the recent files menu.
        final Map<String, ActionState> map = new HashMap<>();
        map.put("FileOpenAction", this.fileOpenState);
        map.put("RecentFilesMenuAction", this.fileOpenState);
        map.put("FileCloseAction", this.fileCloseState);
        map.put("FileCloseAllAction", this.fileCloseState);
        map.put("ViewClearBufferAction", this.bufferClearState);
        map.put("FindMenuAction", this.bufferClearState);
        return map;
    }

}
