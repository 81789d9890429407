package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Base class for actions that operate on a text component.
 */
public abstract class TextActionBase extends BaseAction {

    private final DummyAction dummyAction = new DummyAction();

    /**
     * Retrieves the text component the event came from, or else the
     * focused text component.
     *
     * @param e the event
     * @return the text component
     */
    protected final JTextComponent findTextComponent(final ActionEvent e) {
        return dummyAction.resolveTextComponent(e);
    }

    /**
     * Checks whether this action is applicable.
     *
     * @return true if this action is applicable
     */
    public abstract boolean isApplicable();

    /**
     * Applies the action to the provided text component.
     *
     * @param textComponent text component
     */
    public abstract void applyTo(final JTextComponent textComponent);


    /**
     * Dummy class to be able to use the mechanism to retrieve the text component
     * for which the action is intended.
     */
    private static class DummyAction extends TextAction {

        DummyAction() {
            super("Dummy");
        }

        /**
         * Returns the text component for the event.
         *
         * @param e           the event
         * @return the text component
         */
        public JTextComponent resolveTextComponent(final ActionEvent e) {
            return getTextComponent(e);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // nothing
        }

    }

}
