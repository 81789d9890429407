/*
 * Lets the user pick a configured site to log in to. Each showing reloads the list, clears the
 * previous result and preselects a site. That site is the one whose id matches the id stored in
 * the settings, otherwise the first. OK, or a double click in the list, runs saveData. saveData
 * stores the selection and hides the dialog, or warns when nothing is selected. getSelectedSite
 * therefore returns null after a cancel. A ConnectionPanel beside the list shows the selected
 * site's details.
 */
package nl.oblano.fth.connection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.Site;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting a site to log in to.
 */

public class SiteLoginDialog extends SiteDialog {

    // Private properties
    private static final Translatable nothingSelectedMessage = Literals.literal("Msg|NothingSelected");
    private final LoginPanel panel;
    /**
     * The accepted choice: null from each showing until saveData finds a selected site.
     */
    private Site selectedSite;
    /**
     * False until the first showing packs the dialog and pins its size as the minimum.
     */
    boolean sizeFixed;

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public SiteLoginDialog(final MainWindow app) {

        super(app);

        setDialogTitle(Literals.literal("Title|Login"));
        setResizable(true);

        panel = new LoginPanel(app);

        setOkText(Literals.literal("Button|Login"));

        BookmarkBar toolBar = new BookmarkBar(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(toolBar, BorderLayout.SOUTH);

    }

    @Override
    protected String getStorageKey() {
        return "SiteLoginDialog";
    }

    @Override
    public void setVisible(final boolean visible) {

        if (visible) {
            // Reloading on each showing picks up sites added or changed since the last showing.
            panel.reload();
            selectedSite = null;
            if (!sizeFixed) {
                pack();
                setMinimumSize(getSize());
                sizeFixed = true;
            }
        }

        super.setVisible(visible);

    }

    /**
     * Returns the selected site configuration.
     *
     * @return The selected site configuration.
     */
    public Site getSelectedSite() {
        return selectedSite;
    }

    @Override
    protected void saveData() {

        selectedSite = panel.getSelectedSite();

        // Happens when no sites are configured, because reload then selects nothing.
        if (selectedSite == null) {
            MessageDialogs.showWarning(this, nothingSelectedMessage);
            return;
        }

        setVisible(false);

    }

    /**
     * Panel showing all available site configurations.
     */
    private class LoginPanel extends TooltipPanel {

        // Private properties
        private final JList<Site> siteList;
        private final ConnectionPanel detailsPanel;
        private final MainWindow app;

        /**
         * The public constructor.
         *
         * @param app Reference to the application.
         */
        LoginPanel(final MainWindow app) {

            super();

            this.app = app;

            siteList = new JList<>();
            siteList.addListSelectionListener(new SiteSelectionHandler());
            siteList.addMouseListener(new PopupTriggerHandler());
            JScrollPane scrollPane = Borders.wrapInScrollPane(siteList, new Dimension(150, 100));

            detailsPanel = new ConnectionPanel(app, false);

            // Add the panels to the main panel
            add(new HorizontalSplitPane(scrollPane, detailsPanel, 0.25));

        }

        public void reload() {

            final List<Site> sites = app.getConfiguration().getSites();
            // Replaces the list's contents with the configuration's current sites.
            siteList.setListData(sites.toArray(new Site[0]));

            if (!sites.isEmpty()) {
                // -1 means no last site is recorded, so the first site is selected. An id that
                // matches no site selects the first site too.
                int site = app.getSettings().getSiteId();
                if (site == -1) {
                    siteList.setSelectedIndex(0);
                } else {
                    // Compares ids rather than names.
                    for (final Site s : sites) {
                        if (s.getId() == site) {
                            siteList.setSelectedValue(s, true);
                            break;
                        }
                    }
                    if (siteList.isSelectionEmpty()) {
                        siteList.setSelectedIndex(0);
                    }
                }
            }

        }

        public Site getSelectedSite() {
            return siteList.getSelectedValue();
        }


        private void onSelectionChanged() {
            // Passes null when nothing is selected.
            detailsPanel.setData(siteList.getSelectedValue());
        }

        private void confirm() {
            // Calls saveData directly, so a double click goes through the same check and hiding as
            // the OK button.
            SiteLoginDialog.this.saveData();
        }

        private class SiteSelectionHandler implements ListSelectionListener {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                onSelectionChanged();
            }

        }

        /**
         * Passes clicked, pressed and released events alike to isDoubleClick; only the events it
         * accepts confirm the choice, and no popup is shown.
         */
        private class PopupTriggerHandler extends MouseAdapter {

            @Override
            public void mouseClicked(final MouseEvent e) {
                handleMouse(e);
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                handleMouse(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                handleMouse(e);
            }

            private void handleMouse(final MouseEvent e) {
                if (KeyboardShortcuts.isDoubleClick(e)) {
                    confirm();
                }
            }

        }

    }

}
