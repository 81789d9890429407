/*
 * Defines an edit action that empties the text component an event targets. It is enabled only
 * while that component is enabled, editable and holds text. The Delete key is its default
 * shortcut, replaced by any user shortcut stored in the application settings.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Action that clears the text of a text component.
 */
public class ClearAction extends TextComponentAction {

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public ClearAction(final MainWindow application) {
        setName(Literals.literal("Action|Edit|Clear"));
        setActionCommand("EditClearAction");
        setAccelerators(KeyboardShortcuts.getDeleteKeyStroke(), application.getApplicationSettings().getShortcut("EditClearAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JTextComponent component = getTextComponent(e);
        if (component != null) {
            // Passing null to setText removes the old text, leaving the component empty.
            component.setText(null);
        }
    }

    @Override
    public boolean isTextRequired() {
        return false;
    }

    @Override
    public void updateState(final JTextComponent component) {
        // A null component, or one that is disabled, read-only or already empty, leaves the action
        // disabled; the null check comes first so getText is never called on null.
        setEnabled(component != null && component.isEnabled() && component.isEditable() && component.getText() != null &&
                   !component.getText().isEmpty());
    }

}
