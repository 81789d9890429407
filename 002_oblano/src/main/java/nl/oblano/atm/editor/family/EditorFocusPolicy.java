package nl.oblano.atm.editor.family;

import java.awt.Component;

import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

/**
 * Focus traversal policy of the editor panels: the layout order, skipping text components that
 * cannot be edited.
 */
public final class EditorFocusPolicy extends LayoutFocusTraversalPolicy {

    @Override
    protected boolean accept(final Component component) {
        if (component instanceof JTextComponent && !((JTextComponent)component).isEditable()) {
            return false;
        }
        return super.accept(component);
    }

}
