package nl.oblano.atm.dialog;

import static nl.oblano.messages.Literals.literal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.ActionTextArea;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.messages.Literals;
import nl.oblano.util.TextUtils;

/**
 * Scan data dialog.
 *
 */
public final class ScanDataCreateDialog extends AtmDialog {


    // CONSTANTS --------------------------------------------------

    /**
     * Dialog size.
     */
    private static final Dimension SIZE = new Dimension(500, 450);


    // INSTANCE VARIABLES -----------------------------------------

    /**
     * The scan panel.
     */
    private final ScanDataPanel scanPanel;

    /**
     * The material.
     */
    private Material material;


    // CONSTRUCTORS -----------------------------------------------

    /**
     * Constructor.
     * @param parent  the parent window
     */
    public ScanDataCreateDialog(final MainWindow parent) {

        super(parent);

        setDialogTitle(literal("Title|ScanData"));
        setResizable(true);
        setMinimumSize(SIZE);

        scanPanel = new ScanDataPanel(parent);

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(scanPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        setManualItem(ActionType.SCAN_PAGE.getManualItem());

    }


    // GETTERS & SETTERS ------------------------------------------

    /**
     * Returns the name of this dialog.
     * @return  the name
     */
    @Override
    public String getStorageKey() {
        // The returned name is a fixed string per dialog class; ScanDataModifyDialog returns a
        // different one.
        return "ScanDataCreateDialog";
    }


    // PUBLIC METHODS ---------------------------------------------

    /**
     * Shows or hides the dialog.
     * @param visible  if true the dialog is shown;
     *                 otherwise it is hidden
     */
    @Override
    public void setVisible(final boolean visible) {
        // Cleared on each show so that getMaterial() returns null unless saveData() runs during
        // this showing, as when the user cancels.
        if(visible) {
            material = null;
        }
        // Application editing is off while this dialog is shown and back on once it is hidden. It
        // is switched before super.setVisible because, for a modal dialog, that call only returns
        // when the dialog is hidden again.
        getApp().setEditingEnabled(!visible);
        super.setVisible(visible);
    }

    /**
     * Shows the source material.
     * @param material  the material
     */
    public void showMaterial(final Material material) {
        // The panel is filled before the dialog appears. The material must hold at least one file.
        scanPanel.setMaterial(material);
        setVisible(true);
    }

    /**
     * Returns the material that is to be saved.
     * @return the material or null if there was no material
     */
    public Material getMaterial() {
        return material;
    }



    // PROTECTED METHODS ------------------------------------------

    /**
     * Saves the data.
     */
    @Override
    protected void saveData() {
        // A new Material is built from the panel. Hiding does not clear it, because only showing
        // resets the field.
        material = scanPanel.createMaterial();
        setVisible(false);
    }


    // INNER CLASSES ----------------------------------------------

    /**
     * The scan panel.
     */
    private static class ScanDataPanel extends BorderedPanel {

        /**
         * The title field.
         */
        private final PopupTextField titleField;

        /**
         * The file list.
         */
        private final JList<String> fileList;

        /**
         * The show button.
         */
        private final LightToolButton showButton;

        /**
         * The move up button.
         */
        private final LightToolButton moveUpButton;

        /**
         * The move down button.
         */
        private final LightToolButton moveDownButton;

        /**
         * The text area that contains the material text.
         */
        private final ActionTextArea textArea;

        /**
         * The names of the image files.
         */
        private final List<String> files = new ArrayList<>();

        /**
         * The directory with the images.
         */
        private File directory;


        /**
         * Creates a panel.
         * @param mainWindow  the application
         */
        ScanDataPanel(final MainWindow mainWindow) {

            super();

            titleField = new PopupTextField(mainWindow, 60);

            fileList = new JList<>();
            fileList.addListSelectionListener(new FileSelectionListener());
            // Several rows may be selected, but show and move act only when exactly one is.
            fileList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            // Initialize the buttons:

            final ButtonListener buttonListener = new ButtonListener();

            showButton = new LightToolButton(ButtonIcons.zoomIcon);
            showButton.addActionListener(buttonListener);
            showButton.setLocalizedToolTipText(Literals.literal("Tip|Show"));

            moveUpButton = new LightToolButton(ButtonIcons.arrowUpIcon);
            moveUpButton.addActionListener(buttonListener);
            moveUpButton.setLocalizedToolTipText(Literals.literal("Tip|MoveUp"));

            moveDownButton = new LightToolButton(ButtonIcons.arrowDownIcon);
            moveDownButton.addActionListener(buttonListener);
            moveDownButton.setLocalizedToolTipText(Literals.literal("Tip|MoveDown"));

            // Initialize the text area:

            textArea = new ActionTextArea(mainWindow);

            // Create the button panel:

            final TooltipPanel buttonPanel = new TooltipPanel(new MigLayout("insets 0, gapy 2!, flowy", "[grow]"));
            buttonPanel.add(showButton);
            buttonPanel.add(moveUpButton, "gaptop 15");
            buttonPanel.add(moveDownButton);

            // Create the panel:

            setLayout(new MigLayout("insets 0 10 0 0, gapx 10!, gapy 2!"));
            add(new ValueLabel(literal("Field|Title")), "wrap");
            add(titleField, "growx, pushx, wrap");
            add(new ValueLabel(literal("Field|Files")), "gaptop 15, wrap");
            // The list and the button column share one cell, with the buttons to the right of the
            // list.
            add(Borders.wrapInScrollPane(fileList, new Dimension(400, 200)), "split 2, grow, push");
            add(buttonPanel, "wrap, growy");
            add(new ValueLabel(literal("Field|Text")), "gaptop 15, wrap");
            add(Borders.wrapInScrollPane(textArea, new Dimension(600, 400)), "grow, push");

            // The list is still empty here, so every button starts disabled.
            updateButtons();

        }


        // PUBLIC METHODS -----------------------------------------------

        /**
         * Returns the material.
         * @return the material
         */
        public Material createMaterial() {
            final Material material = new Material();
            // Surrounding blanks are trimmed before inner whitespace is normalized.
            material.setTitle(GenealogyUtil.normalizeWhitespace(titleField.getText().trim()));
            for(final String file: files) {
                // Every file is rebuilt from the single stored directory, in the order shown in
                // the list.
                material.addFile(new File(directory, file));
            }
            final List<String> texts = new ArrayList<>();
            for(final String line: TextUtils.splitLines(textArea.getText())) {
                texts.add(line.trim());
            }
            // Copied to an array so the loop reads the original lines while texts shrinks. Only
            // leading empty lines are dropped, each pass removing index 0. Lines "", "", "a", "",
            // "b" give "a", "", "b". Inner and trailing blank lines stay, and all-blank text gives
            // an empty list.
            final String[] strings = texts.toArray(new String[0]);
            for(int i = 0, n = strings.length; i < n && strings[i].isEmpty(); i++) {
                texts.remove(0);
            }
            material.setTexts(texts);
            return material;
        }

        /**
         * Sets the material.
         * @param material  the material
         */
        public void setMaterial(final Material material) {
            // Only file names are kept, and all of them are resolved against the parent of the
            // first file. An empty file list makes get(0) throw IndexOutOfBoundsException.
            directory = material.getFiles().get(0).getParentFile();
            files.clear();
            for(final File file : material.getFiles()) {
                files.add(file.getName());
            }
            titleField.setText(material.getTitle());
            textArea.setText(material.getText());
            // Nothing is selected after loading, so the file buttons are disabled.
            refreshFiles(null);
        }


        // PRIVATE METHODS ----------------------------------------------

        /**
         * Updates the file list.
         * @param filename  the name of the filename that is to be selected
         */
        private void refreshFiles(final String filename) {
            // Replacing the list data drops the selection. The given name is selected again and
            // scrolled to, so repeated moves keep working on the same entry. With equal names the
            // first match is selected.
            fileList.setListData(files.toArray(new String[0]));
            if(filename != null) {
                fileList.setSelectedValue(filename, true);
            }
            updateButtons();
        }

        /**
         * Updates the file buttons.
         */
        private void updateButtons() {
            final int nofSelected = fileList.getSelectedIndices().length;
            final int selected = fileList.getSelectedIndex();
            final int nofFiles = fileList.getModel().getSize();
            showButton.setEnabled(nofSelected == 1);
            // getSelectedIndex gives the smallest selected index, or -1. With three files and
            // index 2 selected, up is enabled and down is not, since 2 is not below 2. These
            // checks keep moveFileUp and moveFileDown within bounds.
            moveUpButton.setEnabled(nofSelected == 1 && selected > 0);
            moveDownButton.setEnabled(nofSelected == 1 && selected > -1 && selected < nofFiles - 1);
        }

        /**
         * Opens the file.
         */
        private void openFile() {
            // Nothing happens unless the panel sits inside an AtmDialog, which serves as parent
            // for the messages.
            if(getTopLevelAncestor() instanceof AtmDialog) {
                final AtmDialog dialog = (AtmDialog)getTopLevelAncestor();
                // The show button is enabled only with exactly one selection, so a selected value
                // is present.
                final File file = new File(directory, fileList.getSelectedValue());
                if(file.exists()) {
                    // Any exception from confirming or opening the file is shown in a message
                    // dialog and not passed on.
                    try {
                        if(MaterialUtils.isSupportedFile(file, true)) {
                            MessageDialogs.confirmFile(dialog, file);
                        } else {
                            MessageDialogs.openFile(file);
                        }
                    } catch(final Exception e) {
                        MessageDialogs.showException(dialog, e);
                    }
                } else {
                    MessageDialogs.showWarning(dialog, literal("Msg|ImageFileNotFound"));
                }
            }
        }

        /**
         * Moves a file up the list.
         */
        private void moveFileUp() {
            final int index = fileList.getSelectedIndex();
            // The index must be above 0, which updateButtons ensures. Files a, b, c with index 1
            // become b, a, c.
            final String file = files.remove(index);
            files.add(index - 1, file);
            refreshFiles(file);
        }

        /**
         * Moves a file down the list.
         */
        private void moveFileDown() {
            final int index = fileList.getSelectedIndex();
            // After removal the list is one shorter, so index + 1 is at most its size and the add
            // stays valid. Files a, b, c with index 1 become a, c, b.
            final String file = files.remove(index);
            files.add(index + 1, file);
            refreshFiles(file);
        }


        // INNER CLASSES ------------------------------------------------

        /**
         * Action listener for the file buttons.
         */
        private class ButtonListener implements ActionListener {

            /**
             * Called when a button is clicked.
             * @param e the action event
             */
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Buttons are told apart by the identity of the event source.
                if(e.getSource() == showButton) {
                    openFile();
                } else if(e.getSource() == moveUpButton) {
                    moveFileUp();
                } else if(e.getSource() == moveDownButton) {
                    moveFileDown();
                }
            }

        }

        /**
         * Listens to changes in the selection of the file list.
         */
        private class FileSelectionListener implements ListSelectionListener {

            /**
             * Called when the selection has changed.
             * @param e  the list event
             */
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Runs on every selection event, including adjusting ones. updateButtons only
                // reads the list state.
                updateButtons();
            }

        }

    }

}
