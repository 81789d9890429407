package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.text.MessageKey;

public class EditInsertSpecialCharacterAction extends TextComponentAction {

    public EditInsertSpecialCharacterAction(final ApplicationWindow owner) {
        setName(new MessageKey("Action|Edit|InsertSpecialCharacter"));
        setActionCommand("EditInsertSpecialCharacterAction");
        setAccelerators(HelpUtils.getInsertSpecialCharacterKeyStroke(),
                owner.getAcceleratorSettings().getUserAccelerator("EditInsertSpecialCharacterAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            Dialogs.showTextSearch(textComponent);
        }
    }

    @Override
    public boolean isClipboardAction() {
        return false;
    }

    @Override
    public void updateEnabled(final JTextComponent textComponent) {
        setEnabled(textComponent != null && textComponent.isEnabled() && textComponent.isEditable());
    }

}
