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
 * Redoes the last undone edit of the family tree. The action is enabled while the undo
 * manager of the open document has an edit to redo; the tooltip names that edit.
 */
public final class EditRedoAction extends AppAction implements EventListener {

    private final MainWindow window;

    public EditRedoAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Edit|Redo"));
        setTooltip(Literals.literal("Action|Edit|Redo"));
        setIcons(IconName.EDIT_REDO);
        setActionCommand("EditRedoAction");
        setAccelerators(KeyboardShortcuts.getRedoKeyStroke(),
                window.getSettings().getShortcut("EditRedoAction"));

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
        if (document != null && document.getUndoManager().canRedo()) {
            document.getUndoManager().redo();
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
                && document.getUndoManager().canRedo();
        setEnabled(enabled);
        if (enabled) {
            setTooltip(document.getUndoManager().getRedoName());
        } else {
            setTooltip(Literals.literal("Action|Edit|Redo"));
        }
    }

}
