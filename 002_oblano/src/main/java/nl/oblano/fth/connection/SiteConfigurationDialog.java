/*
 * Edits a working copy of the configured sites: a list on the left and a ConnectionPanel with the
 * selected site's details on the right. Each showing reloads the copy with new Site(s) for every
 * configured site. syncSelectedSite writes the details panel's edits back into the copy, and the
 * code calls it before an action reads the list or the selection moves. On OK every site is
 * checked for a host and a user. If all pass, the configuration's sites are replaced and the
 * dialog hides. A failing site is selected and a warning shown. The configuration's setSites is
 * called only from saveData.
 */
package nl.oblano.fth.connection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.HelpPage;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.Site;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * Dialog for setting up site configurations.
 */

public class SiteConfigurationDialog extends SiteDialog {

    // Private properties
    private static final Translatable missingHostMessage = Literals.literal("Msg|HostNameMissing");
    /**
     * The warnings validateSite shows when a site's user is null; the host message above serves
     * the same purpose for the host.
     */
    private static final Translatable missingUserMessage = Literals.literal("Msg|UserNameMissing");
    private final SiteConfigurationPanel panel;
    /**
     * False until the first showing, which packs the dialog and pins that size as the minimum;
     * later showings keep whatever size the user set.
     */
    boolean sizeFixed;

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public SiteConfigurationDialog(final MainWindow app) {

        super(app);

        setDialogTitle(Literals.literal("Title|Configuration"));
        setResizable(true);

        panel = new SiteConfigurationPanel(app);

        BookmarkBar bookmarkBar = new BookmarkBar(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(bookmarkBar, BorderLayout.SOUTH);

        setManualItem(HelpPage.START.getHelpLink());

    }

    @Override
    protected String getStorageKey() {
        return "SiteConfigurationDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Reloading on each showing drops unsaved edits from an earlier cancelled session.
            panel.loadSites();
            if (!sizeFixed) {
                pack();
                setMinimumSize(getSize());
                sizeFixed = true;
            }
        }
        super.setVisible(visible);
    }

    @Override
    protected void saveData() {

        // Any exception, from validation or from setSites, returns without hiding the dialog; this
        // catch shows no message of its own, and the warning comes from validateSite.
        try {
            List<Site> sites = panel.getValidatedSites();
            getApp().getConfiguration().setSites(sites);
        } catch (Exception e) {
            return;
        }

        setVisible(false);

    }

    /**
     * Panel for editing the site configurations.
     */
    private class SiteConfigurationPanel extends TooltipPanel {

        // Private properties
        private final JList<Site> siteList;
        private final ConnectionPanel detailsPanel;
        private final LocalizedButton addButton;
        private final LocalizedButton removeButton;
        private final LocalizedButton renameButton;
        private final LocalizedButton moveUpButton;
        private final LocalizedButton moveDownButton;
        /**
         * Created on first use and shared by addSite and renameSite; each call sets its name field
         * before showing it.
         */
        private SiteNameDialog nameDialog;
        private final MainWindow app;
        /**
         * The working copy edited by all actions; its order is the display order and the order
         * handed to setSites.
         */
        private List<Site> sites;
        /**
         * Set while the list is filled by a fresh load, and during onSelectionChanged. This keeps
         * the listener from syncing the details panel's old site into the new list, since
         * syncSelectedSite would put a discarded edit back by name.
         */
        private boolean updating;

        /**
         * The public constructor.
         *
         * @param app Reference to the application.
         */
        SiteConfigurationPanel(final MainWindow app) {

            super();

            this.app = app;

            siteList = new JList<>(new DefaultListModel<Site>());
            siteList.addListSelectionListener(new ListSelectionHandler());
            JScrollPane scrollPane = Borders.wrapInScrollPane(siteList, new Dimension(100, 100));

            // A single handler serves all five buttons and dispatches on the event source.
            final ActionHandler ah = new ActionHandler();

            addButton = new LightToolButton(IconLibrary.getSmallIcon(IconLibrary.IconName.EDIT_ADD));
            addButton.setLocalizedToolTipText(Literals.literal("Button|Add"));
            addButton.addActionListener(ah);

            removeButton = new LightToolButton(IconLibrary.getSmallIcon(IconLibrary.IconName.EDIT_DELETE));
            removeButton.setLocalizedToolTipText(Literals.literal("Button|Remove"));
            removeButton.addActionListener(ah);

            renameButton = new LocalizedButton(Literals.literal("Button|Rename"));
            renameButton.addActionListener(ah);

            moveUpButton = new LightToolButton(IconLibrary.getSmallIcon(IconLibrary.IconName.ARROW_UP));
            moveUpButton.addActionListener(ah);
            moveUpButton.setLocalizedToolTipText(Literals.literal("Tip|MoveUp"));

            moveDownButton = new LightToolButton(IconLibrary.getSmallIcon(IconLibrary.IconName.ARROW_DOWN));
            moveDownButton.addActionListener(ah);
            moveDownButton.setLocalizedToolTipText(Literals.literal("Tip|MoveDown"));

            // Set up the details panel
            detailsPanel = new ConnectionPanel(app, true);

            // Set up the left-side panel
            TooltipPanel p = new TooltipPanel(new MigLayout(
                    "insets 0, gapx 10!, gapy 10!", "[grow]"));
            // The list takes all spare height; the five buttons below share one row through split
            // 5.
            p.add(scrollPane, "grow, pushy, wrap");
            p.add(addButton, "split 5");
            p.add(removeButton);
            p.add(renameButton);
            p.add(moveUpButton);
            p.add(moveDownButton);

            // Add the panels to the main panel
            add(new HorizontalSplitPane(p, detailsPanel));

        }

        /**
         * Syncs first so that edits to the site shown in the details panel are checked. It stops
         * at the first site that fails, which validateSite has already selected and warned about.
         */
        public List<Site> getValidatedSites() throws Exception {
            syncSelectedSite();
            for (final Site site : sites) {
                if (!validateSite(site)) {
                    throw new Exception();
                }
            }
            return sites;
        }

        public void loadSites() {
            // Each site is copied, so edits touch only this list until saveData stores it.
            sites = new ArrayList<>();
            for (Site s : app.getConfiguration().getSites()) {
                sites.add(new Site(s));
            }
            updating = true;
            refreshList(null);
            updating = false;
        }

        private void onSelectionChanged() {
            // Skips selection events caused by programmatic changes while the flag is set.
            if (updating) {
                return;
            }
            updating = true;
            final Site selectedSite = siteList.getSelectedValue();
            // The details panel still holds the previously shown site, so its edits are stored
            // before the panel switches to the new selection.
            syncSelectedSite();
            detailsPanel.setData(selectedSite);
            updateButtons();
            updating = false;
        }

        /**
         * Takes the site from the details panel and looks for the working entry with the same
         * name. If the two differ by equals, the entry is replaced at its index in both the list
         * and the list model. For example, with sites [A, B] and B's host changed in the panel,
         * index 1 is replaced in both. Nothing happens when the panel holds no site.
         */
        private void syncSelectedSite() {

            final Site currentSite = detailsPanel.getData();
            if (currentSite == null) {
                return;
            }

            for (final Site site : sites) {
                if (site.getName().equals(currentSite.getName())) {
                    if (!site.equals(currentSite)) {
                        int index = sites.indexOf(site);
                        if (index != -1) {
                            sites.set(index, currentSite);
                        }
                        DefaultListModel<Site> lm = (DefaultListModel)siteList.getModel();
                        index = lm.indexOf(site);
                        if (index != -1) {
                            lm.setElementAt(currentSite, index);
                        }
                    }
                    // Stops at the first name match; addSite and renameSite refuse duplicate
                    // names, so there is no second one.
                    break;
                }
            }

        }

        /**
         * Only null counts as missing here. Selecting the failing site fires the selection
         * listener, which shows it in the details panel beside the warning.
         */
        private boolean validateSite(final Site site) {
            if (site.getHost() == null) {
                siteList.setSelectedValue(site, true);
                MessageDialogs.showWarning(app, missingHostMessage);
                return false;
            }
            if (site.getUser() == null) {
                siteList.setSelectedValue(site, true);
                MessageDialogs.showWarning(app, missingUserMessage);
                return false;
            }
            return true;
        }

        private void addSite() {

            // Stores pending detail edits before the new site's refreshList replaces what the
            // details panel shows.
            syncSelectedSite();

            if (nameDialog == null) {
                nameDialog = new SiteNameDialog(SiteConfigurationDialog.this);
            }
            // Clears the name left from an earlier add or rename.
            nameDialog.setName(null);
            nameDialog.setVisible(true);
            if (nameDialog.isCancelled()) {
                return;
            }

            final String newName = nameDialog.getName();
            for (final Site existingSite : sites) {
                if (existingSite.getName().equals(newName)) {
                    MessageDialogs.showWarning(app, new MessageKey("Msg|SiteNameExists", newName));
                    return;
                }
            }

            // The id comes from the configuration even though the site is not saved until OK.
            final int id = app.getConfiguration().nextId();
            // The new site starts with a null host and the FTP protocol, so OK fails validation
            // until a host is entered.
            final Site newSite = new Site(id, newName, null, Protocol.FTP);
            sites.add(newSite);
            refreshList(newSite);

        }

        private void renameSite() {

            // Stores pending detail edits first, as addSite does; the selected site is read after.
            syncSelectedSite();
            final Site currentSite = siteList.getSelectedValue();
            if (nameDialog == null) {
                nameDialog = new SiteNameDialog(SiteConfigurationDialog.this);
            }
            // Starts the name dialog from the current name. The selection is never null here,
            // because the Rename button is enabled only with exactly one site selected.
            nameDialog.setName(currentSite.getName());
            nameDialog.setVisible(true);
            if (nameDialog.isCancelled()) {
                return;
            }

            final String newName = nameDialog.getName();
            // An unchanged name does nothing, which also avoids the duplicate check matching the
            // site against itself.
            if (newName.equals(currentSite.getName())) {
                return;
            }

            for (final Site existingSite : sites) {
                if (existingSite.getName().equals(newName)) {
                    MessageDialogs.showWarning(app, new MessageKey("Msg|SiteNameExists", newName));
                    return;
                }
            }

            final Site newSite = new Site(currentSite);
            newSite.setName(newName);

            // The renamed copy takes the old site's position, so the order does not change.
            int index = sites.indexOf(currentSite);
            if (index != -1) {
                sites.remove(currentSite);
                sites.add(index, newSite);
                refreshList(newSite);
            }

        }

        /**
         * Handles a multiple selection. Pending edits in the details panel are not synced, since
         * the site it shows is among the removed ones. Afterwards the first remaining site is
         * selected.
         */
        private void removeSites() {
            for (final Site site : siteList.getSelectedValuesList()) {
                sites.remove(site);
            }
            refreshList(null);
        }

        /**
         * The Up button is disabled at index 0, so index - 1 is never negative. For example, a
         * site at index 2 is removed and put back at index 1. The sync comes first so the object
         * moved is the one holding the latest edits.
         */
        private void moveSiteUp() {
            syncSelectedSite();
            final int index = siteList.getSelectedIndex();
            final Site site = siteList.getSelectedValue();
            sites.remove(site);
            sites.add(index - 1, site);
            refreshList(site);
        }

        /**
         * The Down button is disabled on the last entry; removing first shrinks the list, so index
         * + 1 is at most its new size.
         */
        private void moveSiteDown() {
            syncSelectedSite();
            final int index = siteList.getSelectedIndex();
            final Site site = siteList.getSelectedValue();
            sites.remove(site);
            sites.add(index + 1, site);
            refreshList(site);
        }

        /**
         * Rebuilds the model from the working list. It selects the given site, otherwise the first
         * one, and shows that selection in the details panel. With an empty list nothing is
         * selected and the details panel gets null.
         */
        private void refreshList(final Site selectedSite) {
            final DefaultListModel<Site> lm = (DefaultListModel)siteList.getModel();
            lm.removeAllElements();
            for (final Site s : sites) {
                lm.addElement(s);
            }
            if (selectedSite != null) {
                siteList.setSelectedValue(selectedSite, true);
            } else if (!sites.isEmpty()){
                siteList.setSelectedIndex(0);
            }
            final Site site = siteList.getSelectedValue();
            detailsPanel.setData(site);
            updateButtons();
        }

        /**
         * With three sites and one selected at index 2, Up is enabled and Down is not. With two
         * selected, only Remove stays enabled, and the details panel is disabled.
         */
        private void updateButtons() {
            final int amount = siteList.getSelectedIndices().length;
            final int index = siteList.getSelectedIndex();
            detailsPanel.setEnabled(amount == 1);
            renameButton.setEnabled(amount == 1);
            removeButton.setEnabled(amount > 0);
            final boolean mayChangeOrder = amount == 1 && sites.size() > 1;
            moveUpButton.setEnabled(mayChangeOrder && index != 0);
            moveDownButton.setEnabled(mayChangeOrder && index != sites.size() - 1);
        }

        private class ListSelectionHandler implements ListSelectionListener {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Ignores the events fired while a selection is still being dragged; only the
                // final one is handled.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                onSelectionChanged();
            }

        }

        private class ActionHandler implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (e.getSource() == addButton) {
                    addSite();
                } else if (e.getSource() == renameButton) {
                    renameSite();
                } else if (e.getSource() == removeButton) {
                    removeSites();
                } else if (e.getSource() == moveUpButton) {
                    moveSiteUp();
                } else if (e.getSource() == moveDownButton) {
                    moveSiteDown();
                }
            }

        }

    }

}
