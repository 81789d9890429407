/*
 * Copies the selected text of the target text component to the clipboard with copy(). The copy
 * keystroke is the default accelerator, and setAccelerators receives the user shortcut from the
 * application settings.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

public class EditCopyAction extends TextComponentAction {

    public EditCopyAction(final MainWindow owner) {
        setName(Literals.literal("Action|Edit|CopyText"));
        setActionCommand("EditCopyAction");
        setAccelerators(KeyboardShortcuts.getCopyKeyStroke(),
                owner.getApplicationSettings().getShortcut("EditCopyAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            textComponent.copy();
        }
    }

    @Override
    public boolean hasDefaultKeyBinding() {
        // Marks copy as one of the actions that have a default key binding.
        return true;
    }

    @Override
    public void updateState(final JTextComponent textComponent) {
        // Editability is not required because copying does not change the text; a null selection
        // disables the action.
        setEnabled(
                textComponent != null && textComponent.isEnabled() && textComponent.getSelectedText() != null);
    }

}
