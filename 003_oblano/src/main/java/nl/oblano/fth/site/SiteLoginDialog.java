/*
 * Lets the user pick a configured site to log in to. Each showing reloads the site manager's sites
 * into the list and preselects the site whose id matches the last site id in the settings, or else
 * the first one. A locked SiteFormPanel shows the selected site's details. OK, or a double-click
 * on the list, stores the selection, which getSelectedSite returns afterwards.
 */
package nl.oblano.fth.site;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.SplitPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.fth.MainFrame;
import nl.oblano.fth.data.RemoteSite;

/**
 * This class represents the dialog for logging
 * on a remote server.
 */

public class SiteLoginDialog extends BaseDialog{

    private final static TextItem nothingSelectedMessage = TextKeys.keyOf("Msg|NothingSelected");

    private final SiteSelectionPanel listPanel;

    /**
     * Cleared on every showing and set only by confirm, so it is null unless the user confirmed a
     * selection during the latest showing.
     */
    private RemoteSite selectedSite;

    /**
     * Set after the first pack so later showings keep a size the user may have changed.
     */
    boolean dialogShown;


    public SiteLoginDialog(final MainFrame mainFrame){
        super(mainFrame);

        // Frame
        setTitleSource(TextKeys.keyOf("Title|Login"));
        setResizable(true);

        // Selection
        listPanel = new SiteSelectionPanel(mainFrame);

        // Button bar
        setOkButtonText(TextKeys.keyOf("Button|Login"));
        ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        // Layout
        add(listPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName(){
        return "SiteLoginDialog";
    }

    @Override
    public void setVisible(final boolean fl){
        if(fl){
            listPanel.reload();
            selectedSite = null;
            if(!dialogShown){
                pack();
                setMinimumSize(getSize());
                dialogShown = true;
            }
        }
        super.setVisible(fl);
    }

    public RemoteSite getSelectedSite(){
        return selectedSite;
    }

    @Override
    protected void confirm(){
        // With nothing selected, a warning is shown and the dialog stays open.
        selectedSite = listPanel.getSelected();
        if(selectedSite == null){
            Dialogs.showWarning(this, nothingSelectedMessage);
            return;
        }
        setVisible(false);
    }


    /**
     * Pairs the site list with a SiteFormPanel built without chooser buttons, and refills it on
     * each reload.
     */
    private class SiteSelectionPanel extends ChooserPanelBase{

        private final JList<RemoteSite> siteList;
        private final SiteFormPanel detailForm;

        private final MainFrame mainFrame;


        SiteSelectionPanel(final MainFrame frame){
            mainFrame = frame;

            // Sites
            siteList = new JList<>();
            siteList.addListSelectionListener(new SiteSelectionListener());
            siteList.addMouseListener(new SiteMouseAdapter());
            JScrollPane scrollPane = ScrollPaneHelper.createScrollPane(siteList, new Dimension(150, 100));

            // Details
            detailForm = new SiteFormPanel(frame, false);

            add(new SplitPanel(scrollPane, detailForm, .25));
        }

        /**
         * setListData replaces the list contents. A last site id of -1, or one matching no site,
         * falls back to the first site; an empty list leaves nothing selected.
         */
        public void reload(){
            List<RemoteSite> sites = mainFrame.getSiteManager().getSites();
            siteList.setListData(sites.toArray(new RemoteSite[]{}));
            if(!sites.isEmpty()){
                int siteId = mainFrame.getSettings().getLastSiteId();
                if(siteId != -1){
                    for(RemoteSite site: sites){
                        if(site.getId() == siteId){
                            siteList.setSelectedValue(site, true);
                            return;
                        }
                    }
                }
                siteList.setSelectedIndex(0);
            }
        }

        public RemoteSite getSelected(){
            return siteList.getSelectedValue();
        }

        private void onSelectionChanged(){
            // Each final selection reloads the form; null clears it.
            detailForm.loadSite(siteList.getSelectedValue());
        }

        private void onSiteActivated(){
            // A double-click takes the same path as the OK button, including the warning when
            // nothing is selected.
            SiteLoginDialog.this.confirm();
        }


        private class SiteSelectionListener implements ListSelectionListener{

            @Override
            public void valueChanged(final ListSelectionEvent evt){
                // Intermediate events are ignored while the selection is still being adjusted.
                if(evt.getValueIsAdjusting()){
                    return;
                }
                onSelectionChanged();
            }
        }

        /**
         * All three mouse events go to handleMouse, and HelpUtils.isDoubleClick decides which of
         * them counts as a double-click.
         */
        private class SiteMouseAdapter extends MouseAdapter{

            @Override
            public void mouseClicked(final MouseEvent evt){
                handleMouse(evt);
            }

            @Override
            public void mousePressed(final MouseEvent evt){
                handleMouse(evt);
            }

            @Override
            public void mouseReleased(final MouseEvent evt){
                handleMouse(evt);
            }

            private void handleMouse(final MouseEvent evt){
                if(HelpUtils.isDoubleClick(evt)){
                    onSiteActivated();
                }
            }
        }
    }

}
