package nl.oblano.application.swing.components;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.JTextArea;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.ExcludableAction;

public class ActionTextArea extends JTextArea {

    private final PopupHandler provider;

    public ActionTextArea(final MainWindow w) {
        // Uses the popup handler of the given window.
        this(w.getPopupHandler());
    }

    public ActionTextArea(final PopupHandler provider) {
        this.provider = provider;
        setLineWrap(true);
        setWrapStyleWord(true);
        if(provider != null) {
            // The provider listens for mouse events on the area to show its popup.
            addMouseListener(provider);
            // Bind the key strokes of the provider's actions to this text area
            for(AppAction action: provider.getActions()) {
                if(action.getKeyStroke() != null) {
                    if(!(action instanceof ExcludableAction && ((ExcludableAction) action).isExcluded())) {
                        getInputMap().put(action.getKeyStroke(), action.getActionKey());
                        getActionMap().put(action.getActionKey(), action);
                    }
                }
            }
        }
        // Inactive drop target, so drops are not handled by the text area
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, null, false);
    }

    public ActionTextArea() {
        // The cast selects the PopupHandler constructor, since a bare null would be ambiguous
        // between the two.
        this((PopupHandler) null);
    }

    // Public methods

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

}
