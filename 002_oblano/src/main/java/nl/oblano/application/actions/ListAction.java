/*
 * Empty abstract base for list actions, adding nothing to AppAction.
 */
package nl.oblano.application.actions;

public abstract class ListAction extends AppAction {
}
