/*
 * Abstract BaseAction subtype with no members of its own.
 */
package nl.oblano.application.action;

public abstract class MarkerAction extends BaseAction {

}
