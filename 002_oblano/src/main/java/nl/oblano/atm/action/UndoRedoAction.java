package nl.oblano.atm.action;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.EditUndoManager;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Base of the action that tells in the main window which edit an undo and a redo would handle
 * next. It is enabled while the open family tree has an edit to undo or redo.
 */
public abstract class UndoRedoAction extends AppAction implements EventListener {

    private final MainWindow window;
    private Color messageColor;

    protected UndoRedoAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Edit|UndoRedoInfo"));
        setActionCommand("EditUndoRedoInfoAction");
        setAccelerators(null, window.getSettings().getShortcut("EditUndoRedoInfoAction"));
        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(ApplicationEvent.class);
        eventClasses.add(EditUndoManager.EditEvent.class);
        eventClasses.add(nl.oblano.application.data.ApplicationSettings.PropertyEvent.class);
        window.getEventBus().registerForTypes(this, eventClasses);
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final EditUndoManager undoManager = window.getDocument().getUndoManager();
        window.getMainPanel().showMessage(
                new MessageKey("Msg|UndoRedoInfo", undoManager.getUndoName(), undoManager.getRedoName()),
                messageColor);
    }

    @Override
    public void handleEvent(final EventObject event) {
        onEvent(event);
    }

    /**
     * Updates the enabled state; subclasses add their own handling.
     */
    public void onEvent(final EventObject event) {
        final FamilyTreeDocument document = window.getDocument();
        setEnabled(document != null && document.isOpened()
                && (document.getUndoManager().canUndo() || document.getUndoManager().canRedo()));
    }

    protected void setMessageColor(final Color color) {
        this.messageColor = color;
    }

}
