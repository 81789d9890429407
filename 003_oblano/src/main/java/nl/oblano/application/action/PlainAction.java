package nl.oblano.application.action;

/**
 * Base class for general actions.
 */
public abstract class PlainAction extends BaseAction {

}
