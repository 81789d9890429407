/*
 * Lets the user edit the list of remote sites and hands the edited list to the site manager on OK.
 * Each time the dialog is shown, setVisible reloads the manager's sites into the inner
 * SiteListPanel as new RemoteSite objects. Every list action first folds pending form edits back
 * through applyFormChanges, then changes the working list, and refreshList then rebuilds the JList
 * model, reselects and reloads the detail form. confirm collects and validates the working list
 * and passes it to the site manager only when each site has a host name and a user name; otherwise
 * the dialog stays open with the offending site selected.
 */
package nl.oblano.fth.site;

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

import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ArrowButton;
import nl.oblano.application.swing.component.ActionButton;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.LayoutPanel;
import nl.oblano.application.swing.component.SplitPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.Icons;
import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.fth.MainFrame;
import nl.oblano.fth.data.HelpTopic;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.RemoteSite;

/**
 * This class represents the dialog for configuring the
 * connections to servers.
 */

public class SiteConfigurationDialog extends BaseDialog{

    /**
     * Warnings shown by validateSite; the host name check runs first, so a site missing both only
     * reports the host name.
     */
    private final static TextItem hostNameMissingMessage = TextKeys.keyOf("Msg|HostNameMissing");
    private final static TextItem userNameMissingMessage = TextKeys.keyOf("Msg|UserNameMissing");

    private final SiteListPanel sitePanel;

    /**
     * Set after the first pack so later showings keep whatever size the user gave the dialog
     * instead of packing again.
     */
    boolean sizeFixed;


    public SiteConfigurationDialog(final MainFrame mainFrame){
        super(mainFrame);
        setTitleSource(TextKeys.keyOf("Title|Configuration"));
        setResizable(true);
        sitePanel = new SiteListPanel(mainFrame);
        ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(sitePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setHelpId(HelpTopic.START.getId());
    }

    @Override
    public String getDialogName(){
        return "SiteConfigurationDialog";
    }

    @Override
    public void setVisible(final boolean fl){
        if(fl){
            // Reloading on every showing means edits left from an earlier showing that never
            // reached the site manager are replaced by the manager's current sites.
            sitePanel.loadSites();
            if(!sizeFixed){
                // Packing before taking the size makes the packed layout the smallest size the
                // user can shrink the resizable dialog to.
                pack();
                setMinimumSize(getSize());
                sizeFixed = true;
            }
        }
        super.setVisible(fl);
    }

    @Override
    protected void confirm(){
        List<RemoteSite> sites;
        try{
            // collectSites throws when a site fails validation, after validateSite has already
            // selected it and shown a warning, so the catch only returns and keeps the dialog
            // open; a failure in setSites also ends here without closing.
            sites = sitePanel.collectSites();
            getMainFrame().getSiteManager().setSites(sites);
        }catch(Exception ex){
            return;
        }
        setVisible(false);
    }


    /**
     * Holds the working list of sites, the JList showing it, the editing form and the add, remove,
     * rename and move buttons, and keeps all of them in step.
     */
    private class SiteListPanel extends ChooserPanelBase{

        private final JList<RemoteSite> siteList;
        private final SiteFormPanel detailForm;
        private final ActionButton addButton;
        private final ActionButton deleteButton;
        private final ActionButton renameButton;
        private final ActionButton moveUpButton;
        private final ActionButton moveDownButton;

        private SiteNameDialog nameDialog;
        private final MainFrame mainFrame;

        /**
         * Working list whose order matches the JList model after every refreshList; moveUp and
         * moveDown depend on that, since they use JList indices as indices into this list.
         */
        private List<RemoteSite> sites;

        /**
         * Blocks re-entry into onSelectionChanged while it replaces list elements and reloads the
         * form, which may fire further selection events.
         */
        private boolean updating;


        SiteListPanel(final MainFrame frame){
            mainFrame = frame;
            // A DefaultListModel is created explicitly because refreshList and applyFormChanges
            // cast the model to it.
            siteList = new JList<>(new DefaultListModel<>());
            siteList.addListSelectionListener(new SelectionListener());
            JScrollPane scrollPane = ScrollPaneHelper.createScrollPane(siteList, new Dimension(100, 100));
            SiteButtonListener buttonListener = new SiteButtonListener();
            addButton = new ArrowButton(Icons.getIcon(IconKey.EDIT_ADD));
            addButton.setToolTipSource(TextKeys.keyOf("Button|Add"));
            addButton.addActionListener(buttonListener);
            deleteButton = new ArrowButton(Icons.getIcon(IconKey.EDIT_DELETE));
            deleteButton.setToolTipSource(TextKeys.keyOf("Button|Remove"));
            deleteButton.addActionListener(buttonListener);
            renameButton = new ActionButton(TextKeys.keyOf("Button|Rename"));
            renameButton.addActionListener(buttonListener);
            moveUpButton = new ArrowButton(Icons.getIcon(IconKey.ARROW_UP));
            moveUpButton.addActionListener(buttonListener);
            moveUpButton.setToolTipSource(TextKeys.keyOf("Tip|MoveUp"));
            moveDownButton = new ArrowButton(Icons.getIcon(IconKey.ARROW_DOWN));
            moveDownButton.addActionListener(buttonListener);
            moveDownButton.setToolTipSource(TextKeys.keyOf("Tip|MoveDown"));
            // Passing true gives the form its file chooser buttons and makes a protocol change
            // reset the port.
            detailForm = new SiteFormPanel(frame, true);
            LayoutPanel buttonPanel =
                    new LayoutPanel(
                            new MigLayout("insets 0, gapx 10!, gapy 10!", "[grow]"));
            // The list takes the growing top cell, and "split 5" puts the five buttons together in
            // the single row beneath it.
            buttonPanel.add(scrollPane, "grow, pushy, wrap");
            buttonPanel.add(addButton, "split 5");
            buttonPanel.add(deleteButton);
            buttonPanel.add(renameButton);
            buttonPanel.add(moveUpButton);
            buttonPanel.add(moveDownButton);
            add(new SplitPanel(buttonPanel, detailForm));
        }

        /**
         * Pending form edits are applied first so the site currently shown is validated with its
         * latest field values; validation stops at the first invalid site, and the working list
         * itself is returned.
         */
        public List<RemoteSite> collectSites() throws Exception{
            applyFormChanges();
            for(RemoteSite site: sites){
                if(!validateSite(site)){
                    throw new Exception();
                }
            }
            return sites;
        }

        public void loadSites(){
            // A fresh ArrayList of new RemoteSite objects means that adding, removing or replacing
            // entries here leaves the manager's list untouched until confirm calls setSites.
            sites = new ArrayList<>();
            for(RemoteSite site: mainFrame.getSiteManager().getSites()){
                sites.add(new RemoteSite(site));
            }
            refreshList(null);
        }

        /**
         * The new selection is read before applyFormChanges because the form still holds the
         * previously selected site; its edits are stored first, then the form loads the new site
         * and the buttons follow the new selection.
         */
        private void onSelectionChanged(){
            if(updating){
                return;
            }
            updating = true;
            RemoteSite selectedSite = siteList.getSelectedValue();
            applyFormChanges();
            detailForm.loadSite(selectedSite);
            updateButtons();
            updating = false;
        }

        /**
         * Writes the form's contents back into the working list and the model. buildSite returns
         * null when no site is loaded, and then nothing happens. The site is matched by name,
         * which add and rename keep unique, and replaced at the same position only if it no longer
         * equals the stored one.
         */
        private void applyFormChanges(){
            RemoteSite formSite = detailForm.buildSite();
            if(formSite == null){
                return;
            }
            for(RemoteSite site: sites){
                if(site.getName().equals(formSite.getName())){
                    if(!site.equals(formSite)){
                        // ArrayList.set is not a structural change, so replacing the element
                        // during the for-each loop does not break the iteration, and the loop ends
                        // right after anyway.
                        int index = sites.indexOf(site);
                        if(index != -1){
                            sites.set(index, formSite);
                        }
                        DefaultListModel<RemoteSite> listModel =
                                (DefaultListModel<RemoteSite>)siteList.getModel();
                        index = listModel.indexOf(site);
                        if(index != -1){
                            listModel.setElementAt(formSite, index);
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Selects the failing site so the user sees which one it is. buildSite turns an empty host
         * field into null, so an empty field counts as missing here.
         */
        private boolean validateSite(final RemoteSite site){
            if(site.getHostName() == null){
                siteList.setSelectedValue(site, true);
                Dialogs.showWarning(mainFrame, hostNameMissingMessage);
                return false;
            }
            if(site.getUserName() == null){
                siteList.setSelectedValue(site, true);
                Dialogs.showWarning(mainFrame, userNameMissingMessage);
                return false;
            }
            return true;
        }

        /**
         * Form edits are applied first because refreshList at the end reloads the form and would
         * drop them. A name already in the working list only produces a warning; otherwise the new
         * site gets an id from the site manager, no host, the FTP protocol, and is appended and
         * selected.
         */
        private void addSite(){
            applyFormChanges();
            if(nameDialog == null){
                nameDialog = new SiteNameDialog(SiteConfigurationDialog.this);
            }
            // Clears any text left in the reused name dialog from an earlier add or rename.
            nameDialog.setName(null);
            nameDialog.setVisible(true);
            if(nameDialog.isCancelled()){
                return;
            }
            String name = nameDialog.getName();
            boolean exists = false;
            for(RemoteSite site: sites){
                if(site.getName().equals(name)){
                    exists = true;
                    break;
                }
            }
            if(exists){
                Dialogs.showWarning(mainFrame,
                        new KeyedMessage("Msg|SiteNameExists", name));
                return;
            }
            int siteId = mainFrame.getSiteManager().createSiteId();
            RemoteSite site = new RemoteSite(siteId, name, null, Protocol.FTP);
            sites.add(site);
            refreshList(site);
        }

        /**
         * The rename button is enabled only when exactly one site is selected, so selectedSite is
         * not null here.
         */
        private void renameSite(){
            applyFormChanges();
            RemoteSite selectedSite = siteList.getSelectedValue();
            if(nameDialog == null){
                nameDialog = new SiteNameDialog(SiteConfigurationDialog.this);
            }
            nameDialog.setName(selectedSite.getName());
            nameDialog.setVisible(true);
            if(nameDialog.isCancelled()){
                return;
            }
            String newName = nameDialog.getName();
            // Keeping the same name returns early; otherwise the duplicate check below would find
            // the site itself and warn.
            if(newName.equals(selectedSite.getName())){
                return;
            }
            boolean exists = false;
            for(RemoteSite site: sites){
                if(site.getName().equals(newName)){
                    exists = true;
                    break;
                }
            }
            if(exists){
                Dialogs.showWarning(mainFrame,
                        new KeyedMessage("Msg|SiteNameExists", newName));
                return;
            }
            // A new RemoteSite built from the selected one carries the new name and replaces the
            // old object at the same index, so the list order is kept.
            RemoteSite newSite = new RemoteSite(selectedSite);
            newSite.setName(newName);
            int index = sites.indexOf(selectedSite);
            if(index != -1){
                sites.remove(selectedSite);
                sites.add(index, newSite);
                refreshList(newSite);
            }
        }

        /**
         * Form edits are not applied first; edits of a removed site are dropped along with it.
         * Passing null to refreshList selects the first remaining site.
         */
        private void removeSelected(){
            List<RemoteSite> selectedSites = siteList.getSelectedValuesList();
            for(RemoteSite site: selectedSites){
                sites.remove(site);
            }
            refreshList(null);
        }

        /**
         * The up button is enabled only for a single selection that is not at index 0, so index-1
         * is never negative; e.g. index 2 in [A,B,C] removes C to give [A,B], then inserts at 1 to
         * give [A,C,B]. The selected value is read after applyFormChanges because that call may
         * have replaced the selected element.
         */
        private void moveUp(){
            applyFormChanges();
            int index = siteList.getSelectedIndex();
            RemoteSite selectedSite = siteList.getSelectedValue();
            sites.remove(selectedSite);
            sites.add(index-1, selectedSite);
            refreshList(selectedSite);
        }

        /**
         * Enabled only for a single selection that is not last; e.g. index 0 in [A,B,C] removes A
         * to give [B,C], then inserts at 1 to give [B,A,C].
         */
        private void moveDown(){
            applyFormChanges();
            int index = siteList.getSelectedIndex();
            RemoteSite selectedSite = siteList.getSelectedValue();
            sites.remove(selectedSite);
            sites.add(index+1, selectedSite);
            refreshList(selectedSite);
        }

        /**
         * Rebuilds the model from the working list, then selects the given site or, for null, the
         * first site if any. Clearing and refilling the model changes the selection, so the
         * selection listener may run during this; the final loadSite makes the form match the
         * selection actually left, and with no selection the form is cleared.
         */
        private void refreshList(final RemoteSite selectedSite){
            DefaultListModel<RemoteSite> listModel =
                    (DefaultListModel<RemoteSite>)siteList.getModel();
            listModel.removeAllElements();
            for(RemoteSite site: sites){
                listModel.addElement(site);
            }
            if(selectedSite != null){
                siteList.setSelectedValue(selectedSite, true);
            }else if(!sites.isEmpty()){
                siteList.setSelectedIndex(0);
            }
            detailForm.loadSite(siteList.getSelectedValue());
            updateButtons();
        }

        /**
         * Only a single selection enables the form and rename; any selection enables delete;
         * moving needs a single selection, at least two sites and room in that direction, e.g.
         * with three sites and index 2 selected, up is enabled and down is not.
         */
        private void updateButtons(){
            int nrOfSelected = siteList.getSelectedIndices().length;
            int selectedIndex = siteList.getSelectedIndex();
            boolean selectedOne = nrOfSelected == 1;
            boolean enableMove = selectedOne && sites.size() > 1;
            detailForm.setEnabled(selectedOne);
            renameButton.setEnabled(selectedOne);
            deleteButton.setEnabled(nrOfSelected > 0);
            moveUpButton.setEnabled(enableMove && selectedIndex != 0);
            moveDownButton.setEnabled(enableMove && selectedIndex != sites.size()-1);
        }


        private class SelectionListener implements ListSelectionListener{

            @Override
            public void valueChanged(final ListSelectionEvent evt){
                // Skips intermediate events while the user is still dragging, so the form is
                // written back and reloaded once per final selection.
                if(evt.getValueIsAdjusting()){
                    return;
                }
                onSelectionChanged();
            }
        }

        /**
         * One listener serves all five buttons and tells them apart by the event source.
         */
        private class SiteButtonListener implements ActionListener{

            @Override
            public void actionPerformed(final ActionEvent evt){
                if(evt.getSource() == addButton){
                    addSite();
                }else if(evt.getSource() == renameButton){
                    renameSite();
                }else if(evt.getSource() == deleteButton){
                    removeSelected();
                }else if(evt.getSource() == moveUpButton){
                    moveUp();
                }else if(evt.getSource() == moveDownButton){
                    moveDown();
                }
            }
        }
    }

}
