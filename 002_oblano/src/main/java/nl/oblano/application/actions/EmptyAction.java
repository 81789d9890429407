package nl.oblano.application.actions;

/**
 * Doesn't do anything, but serves as a place holder.
 */
public abstract class EmptyAction extends AppAction {
}
