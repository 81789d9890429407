package nl.oblano.application.swing.components;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.JTextArea;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.widgets.PopupMenuHandler;

public class ActionTextArea extends JTextArea {

    private final PopupMenuHandler provider;

    public ActionTextArea(final MainWindow w) {
        // Uses the popup handler of the given window.
        this(w.getPopupHandler());
    }

    public ActionTextArea(final PopupMenuHandler provider) {
        this.provider = provider;
        setLineWrap(true);
        setWrapStyleWord(true);
        if(provider != null) {
            // The provider listens for mouse events on the area to show its popup.
            addMouseListener(provider);
            // Bind the key strokes of the provider's actions to this text area
            for(AppAction action: provider.getActions()) {
                if(action.getAccelerator() != null) {
                    if(!(action instanceof TextComponentAction && ((TextComponentAction) action).hasDefaultKeyBinding())) {
                        getInputMap().put(action.getAccelerator(), action.getActionCommand());
                        getActionMap().put(action.getActionCommand(), action);
                    }
                }
            }
        }
        // Inactive drop target, so drops are not handled by the text area
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, null, false);
    }

    public ActionTextArea() {
        // The cast selects the PopupMenuHandler constructor, since a bare null would be ambiguous
        // between the two.
        this((PopupMenuHandler) null);
    }

    // Public methods

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

}
