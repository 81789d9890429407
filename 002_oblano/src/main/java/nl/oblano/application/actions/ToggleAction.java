package nl.oblano.application.actions;

import nl.oblano.application.data.FileHistory;
import nl.oblano.messages.Literals;

/**
 * Base class for the recent files menu.
 */
public abstract class ToggleAction extends ComboAction {

    private final FileHistory recentFiles;
    private final String preferenceKey;
    private boolean enabled = true;
    private boolean locked = true;

    /**
     * Creates a new instance.
     *
     * @param recentFiles   the recent files
     * @param preferenceKey the preference key
     */
    public ToggleAction(final FileHistory recentFiles, final String preferenceKey) {
        this.recentFiles = recentFiles;
        this.preferenceKey = preferenceKey;

        setName(Literals.literal("Menu|File|RecentFiles"));
        setActionCommand("RecentFilesMenuAction");
        // The menu stays locked while the history holds no files for the key.
        recentFiles.register(event -> {
            if (event instanceof FileHistory.HistoryChangeEvent historyEvent
                    && historyEvent.getKey().equals(preferenceKey)) {
                setLocked(recentFiles.getFiles(preferenceKey).isEmpty());
            }
        });
        setLocked(recentFiles.getFiles(preferenceKey).isEmpty());
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        updateEnabled();
    }

    /**
     * Returns the recently open files.
     *
     * @return the recently open files
     */
    public FileHistory getRecentFiles() {
        return recentFiles;
    }

    /**
     * Returns the preference key.
     *
     * @return the preference key
     */
    public String getPreferenceKey() {
        return preferenceKey;
    }

    /**
     * Locks/unlocks this action. Only when the action is enabled and unlocked, the actual action will be enabled.
     *
     * @param locked if <code>true</code> the action is disabled
     */
    public void setLocked(final boolean locked) {
        this.locked = locked;
        updateEnabled();
    }

    private void updateEnabled() {
        super.setEnabled(this.enabled && !this.locked);
    }

}
