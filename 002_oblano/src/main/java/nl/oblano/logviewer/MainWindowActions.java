package nl.oblano.logviewer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.actions.HelpAboutAction;
import nl.oblano.application.actions.TableColumnsAction;
import nl.oblano.application.actions.ToolsMenuAction;
import nl.oblano.application.actions.ExitAction;
import nl.oblano.application.actions.TableSelectionAction;
import nl.oblano.application.actions.ViewMenuAction;
import nl.oblano.application.actions.FileMenuAction;
import nl.oblano.application.actions.HelpMenuAction;
import nl.oblano.application.actions.WindowIconifyAction;
import nl.oblano.application.actions.TableSearchAction;
import nl.oblano.application.actions.HelpManualAction;
import nl.oblano.application.actions.TableRowAction;
import nl.oblano.application.actions.FindMenuAction;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;
import nl.oblano.event.EventListener;
import nl.oblano.logviewer.actions.ClearBufferAction;
import nl.oblano.logviewer.actions.CloseFileAction;
import nl.oblano.logviewer.actions.CloseAllAction;
import nl.oblano.logviewer.actions.OpenFileAction;
import nl.oblano.logviewer.actions.DeleteRecordAction;
import nl.oblano.logviewer.actions.LogLevelAction;
import nl.oblano.logviewer.actions.RecentFileAction;
import nl.oblano.logviewer.actions.ViewTableColumnsAction;
import nl.oblano.logviewer.event.LogFileEvent;
import nl.oblano.logviewer.event.RecordSelectedEvent;
import nl.oblano.logviewer.help.HelpPage;
import nl.oblano.logviewer.view.LogTable;

/**
 * Creates the log viewer's actions and keeps their enabled state in step with the window's state.
 * It listens on the main window's event bus for buffer changes, record selection and file open or
 * close events. Each event updates one of three flags, and then all action groups are enabled
 * again from those flags. The action ids are mapped to shared ActionGroup objects, so related
 * actions switch on and off together.
 */
public class MainWindowActions extends ActionProvider implements EventListener {

    // Instance variables ------------------------------------------------------

    private final MainWindow mainWindow;
    /**
     * True only for a root window. It fixes once, in the constructor, whether file opening is ever
     * enabled.
     */
    private final boolean showFileNames;
    private final ActionGroup fileOpenState = new ActionGroup();
    private final ActionGroup fileCloseState = new ActionGroup();
    private final ActionGroup bufferClearState = new ActionGroup();
    private final ActionGroup findState = new ActionGroup();

    /**
     * Follows the state of the last LogFileEvent. MainWindow posts CLOSED only when no file is
     * left open.
     */
    private boolean logOpened;
    /**
     * True after a LOADED or ADDED buffer change and false after CLEARED. It is used to enable
     * clearing the buffer.
     */
    private boolean logLoaded;
    /**
     * The record from the last RecordSelectedEvent. A null record means nothing is selected.
     */
    private LogRecord currentSelection;

    // Constructors ------------------------------------------------------------

    /**
     * Creates a new component.
     *
     * @param mainWindow The main window.
     */
    public MainWindowActions(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.showFileNames = mainWindow.isRootWindow();
        // The actions must exist before setGroups links their ids to the action groups.
        this.createActions();
        this.setGroups(this.createActionMap());
        // Registered last, so no event arrives before the actions and groups are in place.
        mainWindow.getEventBus().register(this);
    }

    // Public methods ----------------------------------------------------------

    @Override
    public void handleEvent(final EventObject event) {

        if (event instanceof LogBuffer.ChangeEvent) {
            final LogBuffer.ChangeEvent changeEvent = (LogBuffer.ChangeEvent)event;
            // Buffer change types other than LOADED, CLEARED and ADDED leave logLoaded as it is,
            // but the states are still updated.
            if (changeEvent.getType().equals(LogBuffer.ChangeEvent.ChangeType.LOADED)) {
                this.logLoaded = true;
            } else if (changeEvent.getType().equals(LogBuffer.ChangeEvent.ChangeType.CLEARED)) {
                this.logLoaded = false;
            } else if (changeEvent.getType().equals(LogBuffer.ChangeEvent.ChangeType.ADDED)) {
                this.logLoaded = true;
            }
            this.updateActionStates();
        } else if (event instanceof RecordSelectedEvent) {
            this.currentSelection = ((RecordSelectedEvent)event).getRecord();
            this.updateActionStates();
        } else if (event instanceof LogFileEvent) {
            // Any state other than OPENED counts as closed.
            this.logOpened = ((LogFileEvent)event).getState().equals(LogFileEvent.LogFileState.OPENED);
            this.updateActionStates();
        }
    }

    /**
     * Adds the actions that work on the given record table model.
     *
     * @param model The record table model.
     */
    public void addPanelActions(final LogTable model) {
        // Table actions depend on a particular table model, so they are added here from outside
        // and not in createActions.
        this.addAction(new TableSearchAction(this.mainWindow, model));
        this.addAction(new TableSelectionAction(this.mainWindow, model));
        this.addAction(new TableRowAction(this.mainWindow, model));
    }

    // Private methods ---------------------------------------------------------

    private void updateActionStates() {
        // Sets every group each time from the current flags, so the order in which events arrive
        // does not matter.
        final boolean selection = this.currentSelection != null;
        // Never changes after construction, but it is set again here along with the other groups.
        this.fileOpenState.setEnabled(this.showFileNames);
        this.fileCloseState.setEnabled(this.logOpened);
        this.bufferClearState.setEnabled(this.logLoaded);
        this.findState.setEnabled(selection);
    }

    private void createActions() {
        this.addAction(new HelpAboutAction(this.mainWindow));
        this.addAction(new OpenFileAction(this.mainWindow));
        this.addAction(new CloseFileAction(this.mainWindow));
        this.addAction(new RecentFileAction(this.mainWindow));
        this.addAction(new CloseAllAction(this.mainWindow));
        this.addAction(new ViewTableColumnsAction(this.mainWindow));
        this.addAction(new ViewMenuAction());
        this.addAction(new TableColumnsAction(this.mainWindow, "Column.Visibility"));
        this.addAction(new DeleteRecordAction(this.mainWindow));
        this.addAction(new FindMenuAction());
        // Adds one LogLevelAction for each LogLevel constant.
        for (final LogLevel level: LogLevel.class.getEnumConstants()) {
            this.addAction(new LogLevelAction(this.mainWindow, level));
        }
        this.addAction(new ToolsMenuAction());
        this.addAction(new FileMenuAction());
        this.addAction(new ClearBufferAction(this.mainWindow));
        this.addAction(new HelpMenuAction());
        this.addAction(new HelpManualAction(this.mainWindow, HelpPage.START.getHelpData()));
        this.addAction(new ExitAction(this.mainWindow));
        this.addAction(new WindowIconifyAction(this.mainWindow));
    }

    /**
     * The keys are action ids. Any id not in this map belongs to no group and is left alone by
     * updateActionStates.
     */
    private Map<String, ActionGroup> createActionMap() {
        // Several action ids share one ActionGroup, so they are enabled and disabled together, for
        // example opening a file and the recent files menu.
        final Map<String, ActionGroup> map = new HashMap<>();
        map.put("FileOpenAction", this.fileOpenState);
        map.put("RecentFilesMenuAction", this.fileOpenState);
        map.put("FileCloseAction", this.fileCloseState);
        map.put("FileCloseAllAction", this.fileCloseState);
        map.put("ViewClearBufferAction", this.bufferClearState);
        map.put("FindMenuAction", this.bufferClearState);
        return map;
    }

}
