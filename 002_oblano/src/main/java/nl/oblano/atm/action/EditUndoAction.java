package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.EditUndoManager;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Literals;

/**
 * Undoes the last edit of the family tree. The action is enabled while the undo
 * manager of the open document has an edit to undo; the tooltip names that edit.
 */
public final class EditUndoAction extends AppAction implements EventListener {

    private final MainWindow window;

    public EditUndoAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Edit|Undo"));
        setTooltip(Literals.literal("Action|Edit|Undo"));
        setIcons(IconName.EDIT_UNDO);
        setActionCommand("EditUndoAction");
        setAccelerators(KeyboardShortcuts.getUndoKeyStroke(),
                window.getSettings().getShortcut("EditUndoAction"));

        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(ApplicationEvent.class);
        eventClasses.add(EditUndoManager.EditEvent.class);
        window.getEventBus().registerForTypes(this, eventClasses);
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // A pending edit in the fact editor is committed first, so it is part of the history.
        window.getFactEditor().stopEditing();
        final FamilyTreeDocument document = window.getDocument();
        if (document != null && document.getUndoManager().canUndo()) {
            document.undo();
        }
        updateState();
    }

    @Override
    public void handleEvent(final EventObject event) {
        updateState();
    }

    private void updateState() {
        final FamilyTreeDocument document = window.getDocument();
        final boolean enabled = document != null && document.isOpened()
                && document.getUndoManager().canUndo();
        setEnabled(enabled);
        if (enabled) {
            setTooltip(document.getUndoManager().getUndoName());
        } else {
            setTooltip(Literals.literal("Action|Edit|Undo"));
        }
    }

}
