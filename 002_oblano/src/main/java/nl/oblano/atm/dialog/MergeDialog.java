/*
 * Lets the user pick a receiver file and a donor file for merging two family trees, and keeps the
 * accepted pair for the caller once the dialog closes. The inner panel owns the two path fields
 * and their browse buttons, and one shared listener fills the field that belongs to the clicked
 * button. In saveData the panel's current files are checked, and they are copied into this
 * dialog's fields only if both are present and differ; only then is the dialog hidden. Each
 * showing clears the stored pair, so the getters return null unless that showing ended in a
 * successful save.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.filechooser.OpenFileChooser;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.FilePathTextField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Class MergeDialog. Dialog for selecting two files for a merge.
 */

public final class MergeDialog extends AtmDialog {

    /**
     * Owns the input widgets; the dialog reads files from it only inside saveData.
     */
    private final TreeSelectionPanel treePanel;

    /**
     * Accepted result: null until saveData passes every check, and reset to null on every showing.
     */
    private File receiverFile;
    private File donorFile;


    public MergeDialog(final MainWindow app) {
        super(app);

        setDialogTitle(Literals.literal("Title|MergeFamilyTrees"));
        setResizable(true);

        treePanel = new TreeSelectionPanel(app);
        setOkText(Literals.literal("Button|Merge"));

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(treePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Packing first and then using the packed size as the minimum keeps the resizable dialog
        // from shrinking below the space its rows and buttons need.
        pack();
        setMinimumSize(getSize());

        setManualItem(ActionType.MERGE_TREES.getManualItem());
    }

    @Override
    public String getStorageKey() {
        return "MergeDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        // Clearing before super.setVisible means a pair accepted in an earlier showing is never
        // returned after a later showing that is cancelled.
        if (visible) {
            receiverFile = null;
            donorFile = null;
        }
        super.setVisible(visible);
    }

    public File getReceiverFile() {
        return receiverFile;
    }

    public File getDonorFile() {
        return donorFile;
    }

    /**
     * Checks run in a fixed order: receiver, then donor, then sameness. The first failure shows
     * one warning and returns, leaving the dialog open and both result fields untouched.
     */
    @Override
    protected void saveData() {
        final File receiver = treePanel.getReceiverFile();
        final File donor = treePanel.getDonorFile();
        if (receiver == null) {
            MessageDialogs.showWarning(this, new MessageKey("Msg|NotSpecified", Literals.literal("Field|ReceiverTree")));
            return;
        }
        if (donor == null) {
            MessageDialogs.showWarning(this, new MessageKey("Msg|NotSpecified", Literals.literal("Field|DonorTree")));
            return;
        }
        // File.equals compares path names, so choosing the same path in both rows is rejected; the
        // returns above guarantee both values are non-null here.
        if (receiver.equals(donor)) {
            MessageDialogs.showWarning(this, Literals.literal("Msg|InvalidSelfMerge"));
            return;
        }
        // Both results are set before hiding, so once a save closes the dialog both getters return
        // non-null files.
        this.receiverFile = receiver;
        this.donorFile = donor;
        setVisible(false);
    }

    private static class TreeSelectionPanel extends BorderedPanel {

        private final FilePathTextField receiverField;
        private final FilePathTextField donorField;

        private final LocalizedButton receiverBrowseButton;
        private final LocalizedButton donorBrowseButton;

        public TreeSelectionPanel(final MainWindow app) {
            // A single listener instance serves both browse buttons, so both rows share one lazily
            // created file chooser.
            final ActionListener listener = new BrowseActionListener(app);

            receiverField = new FilePathTextField(30);
            donorField = new FilePathTextField(30);

            receiverBrowseButton = new LightToolButton(ButtonIcons.fileChooserIcon);
            receiverBrowseButton.addActionListener(listener);

            donorBrowseButton = new LightToolButton(ButtonIcons.fileChooserIcon);
            donorBrowseButton.addActionListener(listener);

            // Each row has three columns: label, growing text field and browse button. Because
            // wrap3 starts a new row after every third component, the order of the add calls below
            // defines the grid.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!, wrap3", "[pref][grow][pref]"));
            add(new ValueLabel(Literals.literal("Field|ReceiverTree")));
            add(receiverField, "growx, pushx");
            add(receiverBrowseButton);

            add(new ValueLabel(Literals.literal("Field|DonorTree")));
            add(donorField, "growx, pushx");
            add(donorBrowseButton);
        }

        public File getReceiverFile() {
            return receiverField.getFile();
        }

        public File getDonorFile() {
            return donorField.getFile();
        }

        private class BrowseActionListener implements ActionListener {

            private final MainWindow app;
            private OpenFileChooser fileSelector;

            BrowseActionListener(final MainWindow app) {
                this.app = app;
            }

            @Override
            public void actionPerformed(final ActionEvent event) {
                // The chooser is built on the first click and reused after that, so every later
                // browse in either row uses the same chooser instance.
                if (fileSelector == null) {
                    fileSelector = new OpenFileChooser(app);
                }
                final File file = fileSelector.showDialog();
                // A null result, meaning the chooser returned no file, leaves both fields
                // unchanged.
                if (file != null) {
                    // The event source tells which row's button was pressed; any other source is
                    // ignored.
                    if (event.getSource() == receiverBrowseButton) {
                        receiverField.setFile(file);
                    } else if (event.getSource() == donorBrowseButton) {
                        donorField.setFile(file);
                    }
                }
            }

        }

    }

}
