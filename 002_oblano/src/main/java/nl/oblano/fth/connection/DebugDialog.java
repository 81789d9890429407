package nl.oblano.fth.connection;

import java.awt.BorderLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.DebugGroups;
import nl.oblano.messages.Literals;

/**
 * Debug dialog.
 */

public class DebugDialog extends SiteDialog {

    // Private properties
    final private DebugPanel panel;

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public DebugDialog(final MainWindow app) {

        super(app);

        setDialogTitle(Literals.literal("Title|Debug"));

        // The panel works directly on the DebugGroups held by the settings.
        panel = new DebugPanel(app.getSettings().getDebugGroups());

        BookmarkBar bookmarkBar = new BookmarkBar(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(bookmarkBar, BorderLayout.SOUTH);

        pack();
        // Set after pack, so the dialog keeps exactly its packed size.
        setResizable(false);

    }

    @Override
    protected void saveData() {
        // getGroups saves the list edits before returning, and both calls return the same object.
        // Log levels are applied first, then the groups are stored in the settings.
        panel.getGroups().applyLogLevels();
        getApp().getSettings().setDebugGroups(panel.getGroups());
        setVisible(false);
    }

    /**
     * Panel with logging preferences for each functional group.
     */
    private static class DebugPanel extends TooltipPanel {

        // Private properties
        final private ItemList groupsPanel;
        final private DebugGroups groups;

        /**
         * The public constructor.
         *
         * @param groups Logging preferences.
         */
        DebugPanel(final DebugGroups groups) {

            this.groups = groups;

            groupsPanel = new ItemList(groups.getOptions());
            add(groupsPanel);

        }

        /**
         * Returns the logging preferences.
         *
         * @return The logging preferences.
         */
        public DebugGroups getGroups() {
            // Edits made in the list reach groups only here, so callers must go through this
            // method to see them.
            groupsPanel.applySelection();
            return groups;
        }

    }

}
