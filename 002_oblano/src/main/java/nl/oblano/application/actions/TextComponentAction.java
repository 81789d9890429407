package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Base class for actions that work on a text component: the component the
 * event came from, the component a popup menu was opened on, or else the
 * focused text component.
 */
public abstract class TextComponentAction extends AppAction {

    private final FocusedComponentFinder finder = new FocusedComponentFinder();

    /**
     * The text component the popup menu of this action was opened on.
     */
    private JTextComponent textComponent;

    /**
     * Sets the text component this action works on and updates the state of
     * this action for it.
     *
     * @param textComponent the text component
     */
    public void setTextComponent(final JTextComponent textComponent) {
        this.textComponent = textComponent;
        updateState(textComponent);
    }

    /**
     * Returns the text component for the given event: its source if that is a
     * text component, else the component set with
     * {@link #setTextComponent(JTextComponent)}, else the focused text
     * component.
     *
     * @param e the event
     * @return the text component or {@code null}
     */
    protected JTextComponent getTextComponent(final ActionEvent e) {
        if (e != null && e.getSource() instanceof JTextComponent source) {
            return source;
        }
        if (textComponent != null) {
            return textComponent;
        }
        return finder.getFocused();
    }

    /**
     * Returns whether this action changes the text of the component.
     *
     * @return {@code true} if this action edits the text
     */
    public boolean isTextEditAction() {
        return true;
    }

    /**
     * Returns whether this action needs a component with text.
     *
     * @return {@code true} if this action needs text
     */
    public boolean isTextRequired() {
        return true;
    }

    /**
     * Returns whether text components already bind the key stroke of this
     * action (cut, copy and paste), so it must not be bound again.
     *
     * @return {@code true} if text components have a key binding for this action
     */
    public boolean hasDefaultKeyBinding() {
        return false;
    }

    /**
     * Updates the state of this action for the given text component.
     *
     * @param component the text component, can be {@code null}
     */
    public abstract void updateState(JTextComponent component);


    /**
     * Gives access to the focused text component as Swing text actions see it.
     */
    private static class FocusedComponentFinder extends TextAction {

        FocusedComponentFinder() {
            super("FocusedComponentFinder");
        }

        JTextComponent getFocused() {
            return getFocusedComponent();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // nothing
        }

    }

}
