package nl.oblano.application.action;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.text.TextKeys;

public class EditPasteAction extends TextComponentAction {

    public EditPasteAction(final ApplicationWindow owner) {
        setName(TextKeys.keyOf("Action|Edit|PasteText"));
        setActionCommand("EditPasteAction");
        setAccelerators(HelpUtils.getPasteKeyStroke(),
                owner.getAcceleratorSettings().getUserAccelerator("EditPasteAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final JTextComponent textComponent = getTextComponent(event);
        if(textComponent != null) {
            textComponent.paste();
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
                        Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor));
    }

}
