package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Action that selects all text of a text component.
 */
public class SelectAllAction extends TextComponentAction {

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public SelectAllAction(final MainWindow application) {
        setName(Literals.literal("Action|Edit|SelectAll"));
        setActionCommand("EditSelectAllAction");
        setAccelerators(KeyboardShortcuts.getSelectAllKeyStroke(), application.getApplicationSettings().getShortcut("EditSelectAllAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JTextComponent component = getTextComponent(e);
        if (component != null) {
            component.selectAll();
        }
    }

    @Override
    public boolean isTextEditAction() {
        return false;
    }

    @Override
    public boolean hasDefaultKeyBinding() {
        return true;
    }

    @Override
    public void updateState(final JTextComponent component) {
        setEnabled(component != null && component.isEnabled() && component.getText() != null &&
                   !component.getText().isEmpty());
    }

}
