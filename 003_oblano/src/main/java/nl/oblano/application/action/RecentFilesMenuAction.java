/*
 * Abstract submenu action for recent files. actionPerformed does nothing, and it holds the
 * RecentFiles list and a name string for subclasses. Its real enabled state combines two flags:
 * the caller's setEnabled wish and a separate suppression flag. Both must allow it for the action
 * to be enabled.
 */
package nl.oblano.application.action;

import nl.oblano.application.data.RecentFiles;
import nl.oblano.text.TextKeys;

/**
 * Base class for a submenu with recently opened files.
 */
public abstract class RecentFilesMenuAction extends NoOpAction {

    private final RecentFiles files;
    private final String name;
    private boolean enabled = true;
    private boolean suppressed = false;


    /**
     * Constructor.
     */
    public RecentFilesMenuAction(final RecentFiles files, final String name) {
        super();
        this.files = files;
        this.name = name;
        setName(TextKeys.keyOf("Menu|File|RecentFiles"));
        setActionCommand("RecentFilesMenuAction");
        // Applies the initial flags (enabled and not suppressed), so the action starts enabled.
        updateEnabled();
    }

    /**
     * Records the caller's wish instead of applying it directly; updateEnabled then applies it
     * together with suppression.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        updateEnabled();
    }

    public RecentFiles getFiles() {
        return files;
    }

    public String getFileName() {
        return name;
    }

    public void setSuppressed(final boolean suppressed) {
        this.suppressed = suppressed;
        updateEnabled();
    }

    // --- Private Methods --------------------------------------------------------------------------------------------

    private void updateEnabled() {
        // With enabled true and suppressed true the action is disabled; clearing suppression
        // enables it again without another setEnabled call.
        super.setEnabled(enabled && !suppressed);
    }

}
