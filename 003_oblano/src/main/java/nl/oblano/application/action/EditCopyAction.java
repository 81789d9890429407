package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.text.TextKeys;

public class EditCopyAction extends TextComponentAction {

    public EditCopyAction(final ApplicationWindow owner) {
        setName(TextKeys.keyOf("Action|Edit|CopyText"));
        setActionCommand("EditCopyAction");
        setAccelerators(HelpUtils.getCopyKeyStroke(),
                owner.getAcceleratorSettings().getUserAccelerator("EditCopyAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            textComponent.copy();
        }
    }

    @Override
    public boolean isClipboardAction() {
        return true;
    }

    @Override
    public void updateEnabled(final JTextComponent textComponent) {
        setEnabled(
                textComponent != null && textComponent.isEnabled() && textComponent.getSelectedText() != null);
    }

}
