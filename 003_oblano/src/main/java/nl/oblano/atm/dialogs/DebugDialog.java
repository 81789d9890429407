/*
 * Edits the application's debug groups with an OptionsPanel built from the groups' items. The
 * groups object comes from the options once, at construction, and the dialog changes that same
 * object. On OK the panel's state is applied to the groups, the groups are saved, and they are set
 * back into the options. Cancel never calls apply.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DebugGroups;
import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.OptionsPanel;
import nl.oblano.text.TextKeys;

/**
 * This class implements the debug dialog.
 */

public final class DebugDialog extends BaseDialog {

    private final DebugPanel panel;


    public DebugDialog(final MainWindow application) {

        super(application);

        setTitleSource(TextKeys.keyOf("Title|Debug"));

        setResizable(false);

        this.panel = new DebugPanel(application.getOptions().getDebugGroups());

        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(this.panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    protected void accept() {
        // getGroups applies the panel's state before save runs, so the saved groups match what is
        // on screen.
        this.panel.getGroups().save();
        getAtmWindow().getOptions().setDebugGroups(this.panel.getGroups());
        setVisible(false);
    }


    /**
     * This class implements the debug panel.
     */

    private static class DebugPanel extends BasePanel {

        private final OptionsPanel groupsPanel;
        private final DebugGroups groups;


        DebugPanel(final DebugGroups groups) {

            this.groups = groups;
            this.groupsPanel = new OptionsPanel(this.groups.getItems());

            add(this.groupsPanel);
        }

        public DebugGroups getGroups() {
            // Writes the panel's current choices into the shared groups object before returning
            // it.
            this.groupsPanel.apply();
            return this.groups;
        }
    }

}
