package nl.oblano.atm.facts.model;

/**
 * Interface for actions that can be reloaded.
 */
public interface Reloadable {

    /**
     * RecordPopupListener calls this before showing the popup or running a double-click action,
     * and RecordTable before the Enter key runs the action.
     */
    void reload();

}
