package nl.oblano.atm.action;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.actions.CheckAction;
import nl.oblano.application.undo.EditUndoManager;
import nl.oblano.application.undo.NamedCompoundEdit;
import nl.oblano.atm.MainWindow;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Base of the action that switches the edit messages on or off (option "Show.EditMessage").
 * While it is selected, each finished edit of the family tree is named in the main window, and
 * each undo and redo too, in their own colors.
 */
public abstract class EditMessageAction extends CheckAction implements EventListener {

    private final MainWindow window;
    private Color editColor;
    private Color undoRedoColor;

    protected EditMessageAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Edit|ShowEditMessages"));
        setActionCommand("EditShowMessagesAction");
        setAccelerators(null, window.getSettings().getShortcut("EditShowMessagesAction"));
        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(EditUndoManager.EditEvent.class);
        eventClasses.add(nl.oblano.application.data.ApplicationSettings.PropertyEvent.class);
        window.getEventBus().registerForTypes(this, eventClasses);
    }

    /**
     * The menu item has already switched the selection; it is stored in the settings.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        window.getSettings().setOptionValue("Show.EditMessage", isSelected());
    }

    @Override
    public void handleEvent(final EventObject event) {
        if (isSelected() && event instanceof EditUndoManager.EditEvent editEvent
                && editEvent.getEdit() instanceof NamedCompoundEdit edit) {
            switch (editEvent.getType()) {
                case END_EDIT -> window.getMainPanel().showMessage(edit.getName(), editColor);
                case UNDO_EDIT -> window.getMainPanel().showMessage(
                        new MessageKey("Msg|EditUndone", edit.getName()), undoRedoColor);
                case REDO_EDIT -> window.getMainPanel().showMessage(
                        new MessageKey("Msg|EditRedone", edit.getName()), undoRedoColor);
                default -> {
                }
            }
        }
    }

    protected void setEditColor(final Color color) {
        this.editColor = color;
    }

    protected void setUndoRedoColor(final Color color) {
        this.undoRedoColor = color;
    }

}
