/*
 * Shows a text help dialog for the target text component through MessageDialogs.showTextHelp. The
 * italic keystroke is passed as the default accelerator, together with any user shortcut from the
 * settings.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.MessageKey;

public class EditInsertSpecialCharacterAction extends TextComponentAction {

    public EditInsertSpecialCharacterAction(final MainWindow owner) {
        setName(new MessageKey("Action|Edit|InsertSpecialCharacter"));
        setActionCommand("EditInsertSpecialCharacterAction");
        setAccelerators(KeyboardShortcuts.getItalicKeyStroke(),
                owner.getApplicationSettings().getShortcut("EditInsertSpecialCharacterAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            MessageDialogs.showTextHelp(textComponent);
        }
    }

    @Override
    public boolean hasDefaultKeyBinding() {
        // Returns false, unlike copy, cut and paste.
        return false;
    }

    @Override
    public void updateState(final JTextComponent textComponent) {
        // Needs only an enabled, editable component; no selection or existing text is required.
        setEnabled(textComponent != null && textComponent.isEnabled() && textComponent.isEditable());
    }

}
