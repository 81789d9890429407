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
import nl.oblano.atm.filechooser.ConnectFileChooser;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.TextUtils;

/**
 * Scan data dialog.
 *
 */
public final class ScanDataModifyDialog extends AtmDialog {


    // CONSTANTS --------------------------------------------------

    /**
     * Dialog size.
     */
    private static final Dimension SIZE = new Dimension(500, 450);


    // INSTANCE VARIABLES -----------------------------------------

    /**
     * The scan panel.
     */
    private ScanDataModifyPanel scanPanel;

    /**
     * The material.
     */
    private Material material;


    // CONSTRUCTORS -----------------------------------------------

    /**
     * Constructor.
     * @param parent  the parent window
     */
    public ScanDataModifyDialog(final MainWindow parent) {

        super(parent);

        initialize(parent);

    }

    /**
     * Constructor.
     * @param parent  the parent window
     */
    public ScanDataModifyDialog(final AtmDialog parent) {

        super(parent);

        // When opened from another dialog, the main window for the panel is taken from that
        // dialog.
        initialize(parent.getApp());

    }


    // PRIVATE METHODS --------------------------------------------

    /**
     * Initializes the dialog.
     * @param parent the parent window
     */
    private void initialize(final MainWindow parent) {

        setDialogTitle(literal("Title|ScanData"));
        setResizable(true);
        setMinimumSize(SIZE);

        scanPanel = new ScanDataModifyPanel(parent);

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
        return "ScanDataModifyDialog";
    }


    // PUBLIC METHODS ---------------------------------------------

    /**
     * Shows or hides the dialog.
     * @param visible  if true the dialog is shown;
     *                 otherwise it is hidden
     */
    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Cleared on each show so that a value from an earlier showing is not returned.
            material = null;
        }
        // Unlike the create dialog, application editing is not switched here.
        super.setVisible(visible);
    }

    /**
     * Shows the source material.
     * @param material  the material
     */
    public void showMaterial(final Material material) {
        // The panel is filled before the dialog appears.
        scanPanel.setMaterial(material);
        setVisible(true);
    }

    /**
     * Sets the edit mode of the dialog.
     * @param editMode  if true the edit mode can be used
     */
    public void setEditMode(final boolean editMode) {
        // In view mode the OK button is hidden and Cancel reads Close. The panel then disables
        // add, remove and move but keeps show available.
        getOkButton().setVisible(editMode);
        if(editMode) {
            setCancelText(literal("Button|Cancel"));
        } else {
            setCancelText(literal("Button|Close"));
        }
        scanPanel.setEditable(editMode);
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
        // The dialog stays open when no file is listed, so the user can add one. The field still
        // holds the material built here in that case.
        material = scanPanel.createMaterial();
        if(material.getFiles().isEmpty()) {
            MessageDialogs.showWarning(this, literal("Msg|NoImageFileDefined"));
        } else {
            setVisible(false);
        }
    }


    // INNER CLASSES ----------------------------------------------

    /**
     * The scan panel.
     */
    private class ScanDataModifyPanel extends BorderedPanel {

        /**
         * The owner of this panel.
         */
        private final ScanDataModifyDialog owner;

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
         * The add button.
         */
        private final LightToolButton addButton;

        /**
         * The remove button.
         */
        private final LightToolButton removeButton;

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
         * The file chooser.
         */
        private ConnectFileChooser fileChooser;

        /**
         * The image files.
         */
        private final List<String> files = new ArrayList<>();

        /**
         * The family tree folders.
         */
        private final FamilyTreeFolders pathProvider;

        /**
         * The directory with the images.
         */
        private File directory;

        /**
         * If true, the panel is editable.
         */
        private boolean editable = true;

        /**
         * If true, files can be added.
         */
        private boolean canAddFiles = true;


        /**
         * Creates a panel.
         * @param mainWindow  the parent window
         */
        ScanDataModifyPanel(final MainWindow mainWindow) {

            super();

            // The enclosing dialog is the owner: the parent for the file chooser and for the
            // warnings.
            owner = ScanDataModifyDialog.this;
            // Files are kept as paths relative to the family tree directory of this provider.
            pathProvider = mainWindow.getFileHandler().getFolders();

            titleField = new PopupTextField(mainWindow, 60);

            fileList = new JList<>();
            fileList.addListSelectionListener(new FileSelectionListener());
            // Several rows may be selected. Remove acts on all of them, while show and move need
            // exactly one.
            fileList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            // Initialize the buttons:

            final ButtonListener buttonListener = new ButtonListener();

            showButton = new LightToolButton(ButtonIcons.zoomIcon);
            showButton.addActionListener(buttonListener);
            showButton.setLocalizedToolTipText(Literals.literal("Tip|Show"));

            addButton = new LightToolButton(ButtonIcons.addIcon);
            addButton.addActionListener(buttonListener);
            addButton.setLocalizedToolTipText(Literals.literal("Tip|AddFile"));

            removeButton = new LightToolButton(ButtonIcons.deleteIcon);
            removeButton.addActionListener(buttonListener);
            removeButton.setLocalizedToolTipText(Literals.literal("Tip|RemoveFile"));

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
            buttonPanel.add(addButton);
            buttonPanel.add(removeButton);
            buttonPanel.add(moveUpButton);
            buttonPanel.add(moveDownButton);

            // Create the panel:

            setLayout(new MigLayout("insets 0 10 0 0, gapx 10!, gapy 2!"));
            add(new ValueLabel(literal("Field|Title")), "wrap");
            add(titleField, "growx, pushx, wrap");
            add(new ValueLabel(literal("Field|Files")), "gaptop 15, wrap");
            add(Borders.wrapInScrollPane(fileList, new Dimension(400, 200)), "split 2, grow, push");
            add(buttonPanel, "wrap, growy");
            add(new ValueLabel(literal("Field|Text")), "gaptop 15, wrap");
            add(Borders.wrapInScrollPane(textArea, new Dimension(600, 400)), "grow, push");

            // The list is empty and editable and canAddFiles start true, so only the add button is
            // enabled here.
            updateButtons();

        }


        // PUBLIC METHODS -----------------------------------------------

        /**
         * Sets whether this panel is editable.
         * @param editable  if true the data can be edited
         */
        public void setEditable(final boolean editable) {
            // The stored flag keeps the editing buttons off after later selection changes.
            this.editable = editable;
            titleField.setEditable(editable);
            textArea.setEditable(editable);
            updateButtons();
        }

        /**
         * Returns the material.
         * @return the material
         */
        public Material createMaterial() {
            final Material material = new Material();
            material.setTitle(GenealogyUtil.normalizeWhitespace(titleField.getText().trim()));
            for(final String file: files) {
                // Resolved against the directory captured in setMaterial, while getFile and
                // getRelativePath read the provider's directory anew.
                material.addFile(new File(directory, file));
            }
            final List<String> texts = new ArrayList<>();
            for(final String line: TextUtils.splitLines(textArea.getText())) {
                texts.add(line.trim());
            }
            // Only leading empty lines are dropped, each pass removing index 0. Lines "", "a", "",
            // "b" give "a", "", "b".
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
            directory = pathProvider.getFamilyTreeFolder();
            files.clear();
            // Reset for each material. A single file whose folder path starts with
            // "Pictures/Import" turns adding off for the whole material. The test is a plain
            // string prefix.
            canAddFiles = true;
            for(final File file: material.getFiles()) {
                files.add(FileUtils.normalizedSubPath(directory, file));
                if(pathProvider.toRelativePath(file).startsWith("Pictures/Import")) {
                    canAddFiles = false;
                }
            }
            titleField.setText(material.getTitle());
            textArea.setText(material.getText());
            // Nothing is selected after loading, so only add can be enabled.
            refreshFiles(null);
        }


        // PRIVATE METHODS ----------------------------------------------

        /**
         * Updates the file list.
         * @param filename  the name of the filename that is to be selected
         */
        private void refreshFiles(final String filename) {
            // Replacing the list data drops the selection, so the given name is selected again and
            // scrolled to. With equal names the first match is selected.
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
            // Add does not depend on the selection. Remove accepts any number of selected rows.
            addButton.setEnabled(editable && canAddFiles);
            removeButton.setEnabled(editable && nofSelected > 0);
            moveUpButton.setEnabled(editable && nofSelected == 1 && selected > 0);
            // With three files and index 2 selected, up is enabled and down is not. These checks
            // keep moveFileUp and moveFileDown within bounds.
            moveDownButton.setEnabled(editable && nofSelected == 1 && selected > -1 && (selected < (nofFiles - 1)));
        }

        /**
         * Opens the file.
         */
        private void openFile() {
            if(getTopLevelAncestor() instanceof AtmDialog) {
                final AtmDialog dialog = (AtmDialog)getTopLevelAncestor();
                final File file = getFile(fileList.getSelectedValue());
                if(file.exists()) {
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
         * Adds one or more files using the file chooser.
         */
        private void addFiles() {
            // The chooser is created on first use and reused afterwards.
            if(fileChooser == null) {
                fileChooser = new ConnectFileChooser(owner);
            }
            for(final File file : fileChooser.showDialog()) {
                // Duplicates are found by comparing relative paths. Each skipped file raises its
                // own warning.
                final String filename = getRelativePath(file);
                if(!files.contains(filename)) {
                    files.add(filename);
                } else {
                    MessageDialogs.showWarning(owner, new MessageKey("Msg|DuplicateFileSkipped", filename));
                }
            }
            // Only the first selected value is kept, because replacing the list data drops the
            // selection.
            refreshFiles(fileList.getSelectedValue());
        }

        /**
         * Removes a file from the list.
         */
        private void removeFiles() {
            for(final String file: fileList.getSelectedValuesList()) {
                // Each removal drops the first equal entry in files. The selection is cleared
                // afterwards.
                files.remove(file);
            }
            refreshFiles(null);
        }

        /**
         * Moves a file up the list.
         */
        private void moveFileUp() {
            final int index = fileList.getSelectedIndex();
            // Files a, b, c with index 1 become b, a, c.
            final String file = files.remove(index);
            files.add(index - 1, file);
            refreshFiles(file);
        }

        /**
         * Moves a file down the list.
         */
        private void moveFileDown() {
            final int index = fileList.getSelectedIndex();
            // Files a, b, c with index 1 become a, c, b.
            final String file = files.remove(index);
            files.add(index + 1, file);
            refreshFiles(file);
        }

        /**
         * Returns the file based on the given filename.
         * @param filename  the filename
         * @return the file
         */
        private File getFile(final String filename) {
            return new File(pathProvider.getFamilyTreeFolder(), filename);
        }

        /**
         * Returns the relative path for the given file.
         * @param file  the file
         * @return the relative path
         */
        private String getRelativePath(final File file) {
            return FileUtils.normalizedSubPath(pathProvider.getFamilyTreeFolder(), file);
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
                } else if(e.getSource() == addButton) {
                    addFiles();
                } else if(e.getSource() == removeButton) {
                    removeFiles();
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
                updateButtons();
            }

        }

    }

}
