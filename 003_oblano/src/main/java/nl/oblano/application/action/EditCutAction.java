package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.text.TextKeys;

public class EditCutAction extends TextComponentAction {

    public EditCutAction(final ApplicationWindow owner) {
        setName(TextKeys.keyOf("Action|Edit|CutText"));
        setActionCommand("EditCutAction");
        setAccelerators(HelpUtils.getCutKeyStroke(),
                owner.getAcceleratorSettings().getUserAccelerator("EditCutAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            textComponent.cut();
        }
    }

    @Override
    public boolean isClipboardAction() {
        return true;
    }

    @Override
    public void updateEnabled(final JTextComponent textComponent) {
        setEnabled(
                textComponent != null && textComponent.isEnabled() && textComponent.isEditable() &&
                        textComponent.getSelectedText() != null);
    }

}
