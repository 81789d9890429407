/*
 * Pastes clipboard text into the target text component with paste(). It uses the paste keystroke
 * by default, plus any user shortcut from the application settings.
 */
package nl.oblano.application.action;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

public class EditPasteAction extends TextComponentAction {

    public EditPasteAction(final MainWindow owner) {
        setName(Literals.literal("Action|Edit|PasteText"));
        setActionCommand("EditPasteAction");
        setAccelerators(KeyboardShortcuts.getPasteKeyStroke(),
                owner.getApplicationSettings().getShortcut("EditPasteAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            textComponent.paste();
        }
    }

    @Override
    public boolean hasDefaultKeyBinding() {
        return true;
    }

    @Override
    public void updateState(final JTextComponent textComponent) {
        // The system clipboard is queried on every state update. The action is enabled only while
        // the clipboard offers string data, so non-text content leaves it disabled even in an
        // editable field.
        setEnabled(
                textComponent != null && textComponent.isEnabled() && textComponent.isEditable() &&
                        Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor));
    }

}
