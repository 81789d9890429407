/*
 * Deletes the selected text of the text component taken from the event, a popup menu or the focus,
 * and is enabled only while that component is enabled, editable and has a selection.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Action that deletes the selected text of a text component.
 */
public class DeleteAction extends TextComponentAction {

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public DeleteAction(final MainWindow application) {
        setName(Literals.literal("Action|Edit|Delete"));
        setActionCommand("EditDeleteAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("EditDeleteAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JTextComponent component = getTextComponent(e);
        if (component != null) {
            // Replacing the selection with an empty string removes it; with no selection nothing
            // changes.
            component.replaceSelection("");
        }
    }

    @Override
    public void updateState(final JTextComponent component) {
        // getSelectedText returns null when nothing is selected, so the action stays disabled
        // until text is selected.
        setEnabled(component != null && component.isEnabled() && component.isEditable() &&
                   component.getSelectedText() != null);
    }

}
