/*
 * Empties the target text component through setText. It is enabled only while that component is
 * enabled, editable and holds some text. Its accelerator is the clear keystroke unless the
 * window's accelerator settings give a user choice.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.text.TextKeys;

/**
 * Clears the text of a text component.
 */
public class EditClearAction extends TextComponentAction {

    public EditClearAction(final ApplicationWindow owner) {
        setName(TextKeys.keyOf("Action|Edit|Clear"));
        setActionCommand("EditClearAction");
        setAccelerators(HelpUtils.getClearKeyStroke(),
                owner.getAcceleratorSettings().getUserAccelerator("EditClearAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            // A null argument to setText deletes all existing text.
            textComponent.setText(null);
        }
    }

    @Override
    public boolean isClipboardAction() {
        return false;
    }

    @Override
    public void updateEnabled(final JTextComponent textComponent) {
        // getText is checked for null before isEmpty, so a missing or empty text leaves the action
        // disabled.
        setEnabled(
                textComponent != null && textComponent.isEnabled() && textComponent.isEditable() &&
                        textComponent.getText() != null && !textComponent.getText().isEmpty());
    }

}
