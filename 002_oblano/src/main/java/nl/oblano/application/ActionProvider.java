package nl.oblano.application;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.oblano.application.actions.AppAction;

/**
 * Base class that defines the contract used to interact with application
 * actions.
 */
public abstract class ActionProvider {

    /**
     * All the commands handled by this manager.
     */
    private final Map<String, AppAction> commands;

    /**
     * Mapping of action groups, identified by command names. Each group
     * consists of a list of actions. The status of all actions in a group
     * can be controlled together. The key in the map is the name of the
     * action group and the value is an ActionGroup entry.
     */
    private final Map<String, ActionGroup> groups;

    /**
     * Constructor.
     */
    public ActionProvider() {
        // Concurrent maps reject null keys, so getAction(null) throws NullPointerException
        // instead of returning null.
        commands = new ConcurrentHashMap<>();
        groups = new ConcurrentHashMap<>();
    }

    /**
     * Refreshes all commands.
     */
    public void refreshAll() {
        for ( final AppAction command: getCommands() ) {
            command.updateTexts();
        }
    }

    /**
     * Returns the AppAction with the given command.
     *
     * @param commandName a command name
     * @return the AppAction connected to the given command or {@code null}
     *      when no action is found for the given command
     */
    public AppAction getAction(final String commandName) {
        return commands.get(commandName);
    }

    /**
     * Triggers the action with the given command name and returns if the action
     * was actually fired.
     *
     * @param commandName the command of the action to perform
     * @return if the action was fired.
     */
    public boolean trigger(String commandName) {
        final AppAction command = getAction(commandName);
        if ( command != null ) {
            // A disabled command returns false, the same as an unknown name, and is not fired.
            if ( command.isEnabled() ) {
                // The provider is the event source and the command name is the action command.
                command.actionPerformed(new ActionEvent(
                        this, ActionEvent.ACTION_PERFORMED, commandName));
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a given command.
     *
     * @param command a command to register
     */
    protected void addAction(final AppAction command) {
        final String commandKey = command.getActionCommand();
        if ( commandKey == null || commandKey.trim().isEmpty() ) {
            throw new IllegalArgumentException(
                    "Action has no command key " + command);
        }
        // Each command key maps to exactly one action. Registering a second action under the same
        // key fails instead of replacing the first.
        if ( commands.containsKey(commandKey) ) {
            throw new IllegalArgumentException(
                    "Duplicate command key " + commandKey);
        }
        commands.put(commandKey, command);
        // Groups may be set before or after a command is registered. Both paths call addCommand,
        // which ignores repeats.
        final ActionGroup group = groups.get(commandKey);
        if ( group != null ) {
            group.addCommand(command);
        }
    }

    /**
     * Returns all commands handled by this manager.
     *
     * @return a list with all commands in this manager. Changing the list
     *         has no influence on the commands registered.
     */
    protected List<AppAction> getCommands() {
        // A copy, so callers can iterate or change it while commands are registered concurrently.
        return new ArrayList<>(commands.values());
    }

    /**
     * Sets the action groups used by a document.
     *
     * @param groups a map with groups. The key in the map should be the name
     *               of the action group and the value an ActionGroup entry.
     */
    protected void setGroups(final Map<String, ActionGroup> groups) {
        // Old groups are dropped, but their actions keep whatever enabled state they last
        // received.
        this.groups.clear();
        this.groups.putAll(groups);
        for ( final Map.Entry<String, ActionGroup> entry: groups.entrySet() ) {
            final AppAction command = getAction(entry.getKey());
            if ( command != null ) {
                entry.getValue().addCommand(command);
            }
        }
    }

    /**
     * Returns a name for the command manager.
     *
     * @return the simple class name of this class
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Describes an group of actions that should be handled together.
     */
    public static class ActionGroup {

        /**
         * List of commands in this group.
         */
        private final List<AppAction> commands;

        /**
         * Current state of active/inactive.
         */
        private boolean enabled;

        /**
         * Constructor.
         */
        public ActionGroup() {
            commands = new ArrayList<>();
        }

        /**
         * Returns the current enabled status of the group.
         *
         * @return {@code true} when the commands are enabled and
         *      {@code false} otherwise.
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Sets the current enabled status of the group.
         *
         * @param enabled {@code true} when the commands are enabled and
         *      {@code false} otherwise
         */
        public void setEnabled(final boolean enabled) {
            // Actions are only updated when the state really changes. A new group starts disabled.
            if ( this.enabled != enabled ) {
                this.enabled = enabled;
                for ( final AppAction command: commands ) {
                    command.setEnabled(this.enabled);
                }
            }
        }

        /**
         * Adds a given command to the group.
         *
         * @param command a command
         */
        public void addCommand(final AppAction command) {
            if ( !commands.contains(command) ) {
                commands.add(command);
                // A command joining a group takes on the group's state at once. Adding to a new
                // group therefore disables the command.
                command.setEnabled(this.enabled);
            }
        }

        @Override
        public String toString() {
            return "State: " + enabled;
        }

    }

}
