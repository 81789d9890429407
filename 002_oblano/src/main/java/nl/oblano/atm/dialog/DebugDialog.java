/*
 * Lets the user toggle debug groups and, on OK, applies their log levels and stores them in the
 * settings. The panel works directly on the DebugGroups object taken from the main window's
 * settings. When OK is pressed, saveData applies the list selection to that object, applies the
 * log levels and writes the same object back to the settings. Cancel skips both steps.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DebugGroups;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting debug groups.
 * The selection is applied and stored in the configuration.
 */
public final class DebugDialog extends AtmDialog {

    private final DebugPanel debugPanel;

    public DebugDialog(final MainWindow mainWindow) {
        super(mainWindow);

        this.setDialogTitle(Literals.literal("Title|Debug"));

        // The panel gets the settings' own DebugGroups instance, so applying the selection changes
        // that object, not a copy.
        this.debugPanel = new DebugPanel(mainWindow.getSettings().getDebugGroups());
        final BookmarkBar bookmarkBar = new BookmarkBar(this.getOkButton(), this.getCancelButton());
        this.add(this.debugPanel, BorderLayout.CENTER);
        this.add(bookmarkBar, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);
    }


    @Override
    protected void saveData() {
        // Log levels are applied before the groups are stored, so the running logging matches the
        // saved configuration. Each getGroups call re-applies the list selection first.
        this.debugPanel.getGroups().applyLogLevels();
        this.getApp().getSettings().setDebugGroups(debugPanel.getGroups());
        this.setVisible(false);
    }


    private static class DebugPanel extends TooltipPanel {

        private final ItemList groupsView;
        private final DebugGroups groups;

        /**
         * Only the group options are shown, with no layout or title of their own.
         */
        DebugPanel(final DebugGroups groups) {
            super();
            this.groups = groups;
            this.groupsView = new ItemList(groups.getOptions());
            this.add(this.groupsView);
        }

        /**
         * Copies the checked state of the list into the groups before returning them.
         */
        public DebugGroups getGroups() {
            this.groupsView.applySelection();
            return this.groups;
        }

    }

}
