package nl.oblano.application.filechooser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ActionMap;
import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.action.BaseAction;
import nl.oblano.application.action.DeleteActionBase;
import nl.oblano.application.action.FolderHomeAction;
import nl.oblano.application.action.FolderLevelUpAction;
import nl.oblano.application.action.FolderNewAction;
import nl.oblano.application.action.RefreshActionBase;
import nl.oblano.application.action.RenameActionBase;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.ChooserPanelBase;
import nl.oblano.application.ui.component.Label;
import nl.oblano.application.ui.component.PopupMenu;
import nl.oblano.application.ui.component.TextField;
import nl.oblano.application.ui.component.ToolBarBase;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.dialog.ImageDialog;
import nl.oblano.application.gui.ContextMenuManager;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.Icons;
import nl.oblano.util.AppException;
import nl.oblano.util.Environment;
import nl.oblano.util.FileTypes;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

/**
 * Class that implements a dialog for selecting files and directories (folders).
 */
@SuppressWarnings("serial")
public class FileChooserDialog extends ButtonDialog {

    public enum DialogType {OPEN, SAVE}

    public enum SelectionMode {FILES, DIRECTORIES, ALL}

    /**
     * These are evaluated once, when the class is loaded, and shared by all dialogs.
     */
    private static final File HOME_DIR = Environment.homeDirectory();
    private static final File DEFAULT_DIR = FileSystemView.getFileSystemView().getDefaultDirectory();
    private static final AllFilesFilter ALL_FILES_FILTER = new AllFilesFilter();

    private ChooserPanel chooserPanel;
    private DialogType dialogType;
    private TextItem approveButtonText;
    private File selectedFile;
    private List<File> selectedFiles;
    private WindowFocusHandler windowHandler;

    /**
     * Constructor for the file chooser.
     *
     * @param window owning frame
     */
    public FileChooserDialog(final ApplicationWindow window) {
        // Defaults to an OPEN dialog with the default title.
        this(window, DialogType.OPEN, null);
    }

    /**
     * Constructor for the file chooser.
     *
     * @param window           owning frame
     * @param textItem title of the dialog
     */
    public FileChooserDialog(final ApplicationWindow window, final TextItem textItem) {
        this(window, DialogType.OPEN, textItem);
    }

    /**
     * Constructor for the file chooser.
     *
     * @param window           owning frame
     * @param dialogType dialogType of file chooser
     * @param textItem title of the dialog
     */
    public FileChooserDialog(
            final ApplicationWindow window,
            final DialogType dialogType,
            final TextItem textItem) {
        super(window);
        initialize(window, dialogType, textItem);
    }

    /**
     * Constructor for the file chooser.
     *
     * @param parent   owning dialog
     * @param textItem title of the dialog
     */
    public FileChooserDialog(final ButtonDialog parent, final TextItem textItem) {
        this(parent, DialogType.OPEN, textItem);
    }

    /**
     * Constructor for the file chooser.
     *
     * @param parent           owning dialog
     * @param dialogType dialogType of file chooser
     * @param textItem title of the dialog
     */
    public FileChooserDialog(
            final ButtonDialog parent,
            final DialogType dialogType,
            final TextItem textItem) {
        super(parent);
        initialize(parent.updateTitle(), dialogType, textItem);
    }

    /**
     * Returns the identifier of this dialog.
     *
     * @return the identifier of this dialog
     */
    @Override
    public String getDialogName() {
        return "FileChooserDialog";
    }

    /**
     * Ignores changes of the modal state.
     *
     * @param b ignored
     */
    @Override
    public void setModal(final boolean b) {}

    /**
     * Sets the visibility of this dialog. When shown, the previous selection is cleared and pending selections are applied.
     *
     * @param visible true to show the dialog, false to hide it
     */
    @Override
    public void setVisible(final boolean visible) {
        // Clearing the deactivation flag here means the activation caused by showing the dialog
        // does not reload the files that applyPendingSelection is about to load.
        windowHandler.updateTooltip();
        if ( visible ) {
            // The results are reset on every show, so a dialog closed without approval reports a
            // null file and an empty list.
            selectedFile = null;
            selectedFiles = Collections.emptyList();
            chooserPanel.applyPendingSelection();
        }
        super.setVisible(visible);
    }

    /**
     * Sets the text item for the approve button.
     *
     * @param approveButtonText the text item for the approve button
     */
    public void setApproveButtonText(final TextItem approveButtonText) {
        this.approveButtonText = approveButtonText;
        updateApproveButtonText();
    }

    /**
     * Sets the files selection mode of the file chooser.
     *
     * @param mode the selection mode to be applied
     * @throws IllegalStateException if current dialog type is save
     */
    public void setSelectionMode(final SelectionMode mode) throws IllegalStateException {
        // SAVE dialogs always stay in FILES mode; changing the mode is refused.
        if ( dialogType == DialogType.SAVE ) {
            throw new IllegalStateException();
        }
        chooserPanel.setSelectionMode(mode);
    }

    /**
     * Sets the enabled state of the new folder action or button.
     *
     * @param b enabled state of the new folder action
     */
    public void setNewFolderEnabled(final boolean b) {
        chooserPanel.setNewFolderEnabled(b);
    }

    /**
     * Sets the visibility of the all files filter as file type in the file chooser.
     *
     * @param b true if all files filter must be visible
     */
    @SuppressWarnings("unused")
    public void setAllFilesFilterEnabled(final boolean b) {
        chooserPanel.setAllFilesFilterEnabled(b);
    }

    /**
     * Sets the filter for file selection.
     *
     * @param fileFilter filter for file selection
     */
    @SuppressWarnings("unused")
    public void setFileFilter(final FileFilter fileFilter) {
        chooserPanel.setFileFilter(fileFilter);
    }

    /**
     * Initializes the chooser panel with the given file source.
     *
     * @param fileSource the file source to be used for initialization
     */
    public void initialize(final FileSource fileSource) {
        chooserPanel.setRootProvider(fileSource);
    }

    /**
     * Sets whether hidden files are left out of the file chooser.
     *
     * @param visible true to leave hidden files out, false to show them
     */
    public void setHiddenFilesVisible(final boolean visible) {
        chooserPanel.setHiddenFilesVisible(visible);
    }

    /**
     * Sets the multi-selection capability of the file chooser.
     *
     * @param multiSelectionEnabled boolean value to enable or disable multi-selection mode
     * @throws IllegalStateException if the current dialog type is a 'save' type
     */
    public void setMultiSelectionEnabled(final boolean multiSelectionEnabled) throws IllegalStateException {
        // SAVE dialogs always keep single selection; enabling multi-selection is refused.
        if ( dialogType == DialogType.SAVE ) {
            throw new IllegalStateException();
        }
        chooserPanel.setMultiSelect(multiSelectionEnabled);
    }

    /**
     * Sets the directory to be shown the next time the dialog becomes visible. A null value clears it.
     *
     * @param file the file to be set as the current directory; may be null
     */
    public void setCurrentDirectory(final File file) {
        // The absolute form keeps later comparisons by path working. For example, "docs" becomes
        // "docs" under the working directory, which can then equal the parent of an absolute
        // pending file.
        if ( file != null ) {
            chooserPanel.setPendingDirectory(file.getAbsoluteFile());
        } else {
            chooserPanel.setPendingDirectory((File)null);
        }
    }

    /**
     * Returns the single selected file.
     *
     * @return selected file
     */
    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Sets the selected file.
     *
     * @param file selected file
     */
    @SuppressWarnings("unused")
    public void setSelectedFile(final File file) {
        chooserPanel.setPendingFile(file);
    }

    /**
     * Returns the selected files if multiselection is enabled. Otherwise the collection has size 1.
     *
     * @return the selected files
     */
    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Approves the current selection and hides the dialog if any files were selected.
     */
    @Override
    protected void accept() {
        // An empty result keeps the dialog open. selectedFile is only set for exactly one file, so
        // with several it stays null.
        selectedFiles = chooserPanel.approveSelection();
        if ( selectedFiles.isEmpty() ) {
            return;
        }
        if ( selectedFiles.size() == 1 ) {
            selectedFile = selectedFiles.get(0);
        }
        setVisible(false);
    }

    /**
     * Initializes the file chooser dialog.
     *
     * @param window     the application window used for initialization
     * @param dialogType the type of dialog to be created (open or save)
     * @param textItem the title of the dialog
     */
    private void initialize(
            final ApplicationWindow window,
            final DialogType dialogType,
            final TextItem textItem) {
        this.dialogType = dialogType;
        if ( textItem != null ) {
            setTitle(textItem);
        } else {
            if ( dialogType == DialogType.OPEN ) {
                setTitle(TextKeys.keyOf("Title|Open"));
            } else {
                setTitle(TextKeys.keyOf("Title|Save"));
            }
        }
        setResizable(true);
        chooserPanel = new ChooserPanel(dialogType);
        updateApproveButtonText();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        setLayout(new BorderLayout(10, 5));
        add(chooserPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        // The minimum size is taken after pack, so the dialog cannot shrink below its packed
        // layout.
        setMinimumSize(getSize());
        windowHandler = new WindowFocusHandler();
        addWindowListener(windowHandler);
    }

    /**
     * Updates the text on the approve button based on the current dialog type and approval button text item.
     */
    private void updateApproveButtonText() {
        // An explicit text takes precedence over the default for the dialog type.
        if ( approveButtonText != null ) {
            setOkButtonText(approveButtonText);
        } else {
            if ( dialogType == DialogType.OPEN ) {
                setOkButtonText(TextKeys.keyOf("Button|Select"));
            } else {
                setOkButtonText(TextKeys.keyOf("Button|Save"));
            }
        }
    }

    /**
     * Class for a panel with a folder selector, a list with the files of a directory and fields for the file name and
     * the file type.
     */
    private class ChooserPanel extends ChooserPanelBase {

        private final FolderComboBox folderCombo;
        private final ToolBar toolBar;
        private final FileList fileList;
        private final Label fileNameLabel;
        private final TextField fileNameField;
        private final JComboBox<String> fileTypeCombo;
        private NewFolderDialog newFolderDialog;

        private final ActionRegistry actionRegistry;
        private final PathSelectionListener folderComboListener;

        // Values
        private final DialogType dialogMode;
        private SelectionMode selectionMode;
        private FileFilter fileFilter;
        private FileSource rootProvider;
        private boolean hiddenFilesVisible;
        private boolean multiSelect;
        private boolean allFilesEnabled;
        private File currentDirectory;
        private File pendingDirectory;
        private File pendingFile;
        private boolean updating;

        /**
         * Constructor for the panel.
         *
         * @param dialogType dialogType of file chooser
         */
        ChooserPanel(final DialogType dialogType) {
            this.dialogMode = dialogType;
            final Label lookInLabel;
            this.actionRegistry = new ActionRegistry();
            if ( dialogType == DialogType.OPEN ) {
                lookInLabel = new Label(TextKeys.keyOf("Field|LookIn"));
            } else {
                lookInLabel = new Label(TextKeys.keyOf("Field|SaveIn"));
            }
            // The listener is kept in a field so updateDirectory can suspend it while setting the
            // combo.
            this.folderComboListener = new PathSelectionListener();
            this.folderCombo = new FolderComboBox();
            this.folderCombo.addActionListener(folderComboListener);
            this.toolBar = new ToolBar(actionRegistry);
            this.fileList = new FileList(FileList.ViewMode.LIST);
            this.fileList.addListSelectionListener(new SelectionListener());
            this.fileList.addMouseListener(new ContextMenuListener(actionRegistry));
            this.fileNameLabel = new Label();
            this.fileNameField = new TextField(30);
            // The name is only typed in SAVE mode; in OPEN mode it is filled from the selection.
            this.fileNameField.setEditable(dialogType == DialogType.SAVE);
            this.fileTypeCombo = new JComboBox<>();
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[label][grow]"));
            add(lookInLabel, "spanx, split 3, gapafter 10");
            add(folderCombo, "growx, pushx, gapafter 10");
            add(toolBar, "wrap");
            add(fileList, "gaptop 10, spanx, grow, push, gapbottom 15, wrap");
            add(fileNameLabel);
            add(fileNameField, "growx, pushx, wrap");
            add(new Label(TextKeys.keyOf("Field|FilesOfType")));
            add(fileTypeCombo, "growx, pushx");
            // The binding works while any descendant has focus, so Enter acts from the list as
            // well as from the name field.
            final EnterAction enterAction = new EnterAction();
            final String actionCommand = enterAction.getActionCommand();
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enterAction.getAccelerator(), actionCommand);
            getActionMap().put(actionCommand, enterAction);
            // This runs before any directory is set, so level up is disabled at first.
            actionRegistry.updateActionStates();

            // Set initial state
            setPreferredSize(new Dimension(700, 350));
            // The list and the toolbar action must be set to the same mode, or the toggle starts
            // out inverted.
            setViewMode(FileList.ViewMode.DETAILS);
            toolBar.setViewMode(FileList.ViewMode.DETAILS);
            setNewFolderEnabled(false);
            // True means hidden files are left out of the list.
            setHiddenFilesVisible(true);
            setSelectionMode(SelectionMode.FILES);
            // The default directory only takes effect on the first show, through
            // applyPendingSelection.
            setPendingDirectory(DEFAULT_DIR);

        }

        /**
         * Sets the files selection mode of the file chooser.
         *
         * @param mode the selection mode to be applied
         */
        public void setSelectionMode(final SelectionMode mode) {
            // Only the label changes here; isAcceptable reads the mode when the selection is
            // checked.
            this.selectionMode = mode;
            if ( selectionMode == SelectionMode.DIRECTORIES ) {
                fileNameLabel.setText(TextKeys.keyOf("Field|FolderName"));
            } else {
                fileNameLabel.setText(TextKeys.keyOf("Field|FileName"));
            }
        }

        /**
         * Sets the enabled state of the new folder action or button.
         *
         * @param b true if the new folder button must be enabled; false otherwise
         */
        public void setNewFolderEnabled(final boolean b) {
            actionRegistry.setNewFolderActionEnabled(b);
        }

        /**
         * Sets the visibility of the all files filter as file type in the file chooser.
         *
         * @param b true if all files filter must be visible
         */
        public void setAllFilesFilterEnabled(final boolean b) {
            this.allFilesEnabled = b;
            updateFileTypes();
        }

        /**
         * Sets the filter for file selection.
         *
         * @param fileFilter filter for file selection
         */
        public void setFileFilter(final FileFilter fileFilter) {
            this.fileFilter = fileFilter;
            updateFileTypes();
        }

        /**
         * Sets the root provider for the file source.
         *
         * @param fileSource the file source to be set as the root provider
         */
        public void setRootProvider(final FileSource fileSource) {
            this.rootProvider = fileSource;
            // isAllowedFolder depends on the root provider, so the button states are recomputed.
            actionRegistry.updateActionStates();
        }

        /**
         * Sets whether hidden files are left out of the file list.
         *
         * @param b true to leave hidden files out, false to show them
         */
        public void setHiddenFilesVisible(final boolean b) {
            this.hiddenFilesVisible = b;
            // Only the action label is updated here; the list is not reloaded.
            toolBar.updateHiddenFilesAction();
        }

        /**
         * Sets the multi-selection capability of the file chooser.
         *
         * @param b if true, enables multi-selection; if false, restricts to single file selection
         */
        public void setMultiSelect(final boolean b) {
            // A call with the current value leaves the list's selection mode untouched.
            if ( multiSelect != b ) {
                multiSelect = b;
                if ( multiSelect ) {
                    fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                } else {
                    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
            }
        }

        /**
         * Sets the pending directory to be used in the chooser panel.
         *
         * @param folder the pending directory to be set; may be null
         */
        public void setPendingDirectory(final File folder) {
            // An absolute pending file must sit in the pending directory, so one whose parent
            // differs is dropped and the directory wins. For example, a pending /a/b.txt is
            // cleared by /c but kept by /a. A relative pending file is kept as a bare name.
            pendingDirectory = folder;
            if ( pendingDirectory != null && pendingFile != null && pendingFile.isAbsolute() ) {
                if ( !pendingDirectory.equals(pendingFile.getParentFile()) ) {
                    pendingFile = null;
                }
            }
        }

        /**
         * Sets the pending file for the chooser panel.
         *
         * @param file the file to set as pending
         */
        public void setPendingFile(final File file) {
            // An absolute file also moves the pending directory to its parent. Call order
            // therefore matters: a later setPendingDirectory with another folder drops this file
            // again.
            this.pendingFile = file;
            if ( pendingFile != null && pendingFile.isAbsolute() ) {
                pendingDirectory = file.getParentFile();
            }
        }

        /**
         * Approves the current selection and returns a list of selected files.
         * If the file name field is empty, an empty list is returned. If the dialog mode is set to open,
         * the list of files from the file list is checked for acceptability. If no files are selected and
         * the selection mode is not set to only files, a list containing only the current directory is returned.
         * In save mode, a new file is created in the current directory with the specified name.
         *
         * @return a list of selected files. If no valid files are selected, an empty list is returned.
         */
        public List<File> approveSelection() {
            // An empty name field always blocks approval, whatever the list selection is.
            if ( fileNameField.getValue().isEmpty() ) {
                return Collections.emptyList();
            }
            if ( dialogMode == DialogType.OPEN ) {
                List<File> files = fileList.getSelectedFiles();
                // When nothing is selected and folders may be chosen, the current directory itself
                // becomes the selection.
                if ( files.isEmpty() && selectionMode != SelectionMode.FILES && currentDirectory != null ) {
                    files = Collections.singletonList(currentDirectory);
                }
                // A single unacceptable file rejects the whole selection.
                for ( final File file : files ) {
                    if ( !isAcceptable(file) ) {
                        return Collections.emptyList();
                    }
                }
                return files;
            } else { // SAVE
                // The raw field text is resolved against the current directory. The file's
                // existence is not checked here.
                return Collections.singletonList(new File(currentDirectory, fileNameField.getText()));
            }
        }

        /**
         * Applies the pending selections to the chooser panel.
         * Updates the current directory and file name field based on
         * the saved pending file and directory. This method is used
         * to ensure that the UI components reflect the correct state
         * after a selection operation.
         */
        public void applyPendingSelection() {
            final List<File> files = new ArrayList<>();
            if ( pendingFile != null ) {
                files.add(pendingFile);
            }
            if ( pendingDirectory != null ) {
                // Without a pending directory, the last current directory is reused.
                currentDirectory = pendingDirectory;
            }
            // Only SAVE pre-fills the name from the pending file. In OPEN mode, the field follows
            // the list selection through updateDirectory.
            if ( dialogMode == DialogType.SAVE && pendingFile != null && currentDirectory.isDirectory() ) {
                updateFileNameField(files);
            }
            // The pending values are cleared before the directory update, so the next show does
            // not apply them again.
            pendingFile = null;
            pendingDirectory = null;
            updateDirectory(files);
        }

        /**
         * Refreshes the displayed files.
         */
        public void refreshActionStates() {
            toolBar.refreshFiles();
        }

        /**
         * Selects the given directory for navigation.
         *
         * @param directory directory (folder) to be navigated to
         */
        private void navigateTo(final File directory) {
            // A null directory is passed on, and updateDirectory replaces it with a fallback.
            currentDirectory = directory;
            if ( currentDirectory != null ) {
                currentDirectory = currentDirectory.getAbsoluteFile();
            }
            updateDirectory(null);
            // This must run after updateDirectory, because updateDirectory refreshes the name
            // field from the now empty list selection and would overwrite the folder name put
            // here.
            if ( dialogMode == DialogType.OPEN && selectionMode != SelectionMode.FILES ) {
                selectFile(directory);
            }
        }

        /**
         * Update the directory and related components. If the current directory is not a valid directory or not allowed,
         * the method sets the current directory to the parent directory until a valid directory is found.
         * If no valid directory is found, the method uses the root provider or falls back to default or home directories.
         * Then, it updates the folder combo box, reloads the files, updates the selected files, refreshes the UI state of the actions/buttons.
         *
         * @param files list of files to be selected
         */
        private void updateDirectory(final List<File> files) {
            // Walk up until an existing, allowed directory is found. For example, /a/b/gone
            // becomes /a/b if that exists and is allowed.
            while ( currentDirectory != null && (!currentDirectory.isDirectory() || !isAllowedFolder(currentDirectory)) ) {
                currentDirectory = currentDirectory.getParentFile();
            }
            // Fallback order: the root provider's file, then the platform default directory, then
            // the home directory.
            if ( currentDirectory == null ) {
                if ( rootProvider != null ) {
                    currentDirectory = rootProvider.getFile();
                } else if ( DEFAULT_DIR.isDirectory() ) {
                    currentDirectory = DEFAULT_DIR;
                } else {
                    currentDirectory = HOME_DIR;
                }
            }
            // While adjusting is set, the combo listener ignores the programmatic change, so
            // setting the combo does not re-enter navigateTo.
            folderComboListener.setAdjusting(true);
            folderCombo.setDirectory(currentDirectory);
            folderComboListener.setAdjusting(false);
            // Files are reloaded before restoring the selection, since the selection refers to
            // entries of the new listing.
            reloadFiles();
            if ( files != null ) {
                fileList.setSelectedFiles(files);
            }
            // The name field is refreshed for the new directory in every case, including when
            // files is null.
            onSelectionChanged();
            actionRegistry.updateActionStates();
        }

        /**
         * Reloads the list of files in the current directory.
         * It sets the file list to display only visible files according to
         * the file filter and visibility settings. If the current directory
         * is not a directory, an empty list is set.
         */
        private void reloadFiles() {
            // The wait cursor covers the listing of large directories.
            FileChooserDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final List<File> files = new ArrayList<>();
            // A missing directory yields an empty list instead of a listing.
            if ( currentDirectory.isDirectory() ) {
                for ( final File file : FileNames.listFiles(currentDirectory) ) {
                    if ( isVisibleFile(file) ) {
                        files.add(file);
                    }
                }
            }
            fileList.setFiles(files);
            FileChooserDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Updates the file name field for a specific file.
         *
         * @param file the file to select
         */
        private void selectFile(final File file) {
            updateFileNameField(Collections.singletonList(file));
        }

        /**
         * Updates the file name field based on the provided list of files.
         * If the dialog mode is set to save and the list is empty or the first file is a directory, the field is not updated.
         * If the list of files is not null, the method filters acceptable files and sets their names in the file name field.
         * If no files are included or multiple files are provided, the names are enclosed in quotes.
         * If the dialog is in open mode and the list is null, the method checks if the current text in the file name field
         * corresponds to an existing file in the current directory and clears the field if the file exists.
         *
         * @param files a list of files to update the file name field with; may be null
         */
        private void updateFileNameField(final List<File> files) {
            // In SAVE mode, an empty selection or a selected folder leaves the typed name alone,
            // so clicking a folder does not erase it.
            if ( dialogMode == DialogType.SAVE && (files == null || files.isEmpty() || files.get(0).isDirectory()) ) {
                return;
            }
            if ( files != null ) {
                // Files that are not acceptable are skipped. One name is shown plain. Several are
                // quoted and space separated: a.txt and b.txt give "a.txt" "b.txt". No names give
                // an empty field.
                final List<String> names = new ArrayList<>();
                for ( final File file : files ) {
                    if ( isAcceptable(file) ) {
                        names.add(file.getName());
                    }
                }
                String text = "";
                if ( names.size() == 1 ) {
                    text = names.get(0);
                } else {
                    for ( final String name : names ) {
                        text += "\"" + name + "\" ";
                    }
                }
                fileNameField.setText(text.trim());
            } else if ( dialogMode == DialogType.OPEN ) {
                final String text = fileNameField.getText();
                if ( text != null && !text.isEmpty() ) {
                    final File file = new File(currentDirectory, text);
                    if ( file.exists() ) {
                        fileNameField.setText(null);
                    }
                }
            }
        }

        /**
         * Updates the file types in the file type combo box based on the current file filter and
         * whether all files are allowed. If no file filter is set and all files are disallowed, an empty item is added.
         */
        private void updateFileTypes() {
            // The combo is rebuilt from scratch on each change of the filter or the all-files
            // flag.
            fileTypeCombo.removeAllItems();
            if ( fileFilter != null ) {
                fileTypeCombo.addItem(fileFilter.getDescription());
            }
            if ( allFilesEnabled ) {
                fileTypeCombo.addItem(ALL_FILES_FILTER.getDescription());
            }
            // A blank entry keeps the combo from being empty.
            if ( fileTypeCombo.getItemCount() == 0 ) {
                fileTypeCombo.addItem("  ");
            }
        }

        /**
         * Sets the view mode for the file list.
         *
         * @param viewMode the view mode to be set for displaying files.
         */
        private void setViewMode(final FileList.ViewMode viewMode) {
            // The list's layout changes with the mode, so the panel is laid out and painted again.
            fileList.setViewMode(viewMode);
            revalidate();
            repaint();
        }

        /**
         * Creates a new folder by opening a dialog for the user to enter a folder name.
         * If the user cancels the dialog, no folder is created. If an exception occurs during the folder creation,
         * a warning dialog is displayed with the exception message. After successful folder creation,
         * the file list is reloaded to reflect changes.
         */
        private void createFolder() {
            // One dialog is created lazily and shared with rename. The name is cleared so earlier
            // input is not shown.
            if ( newFolderDialog == null ) {
                newFolderDialog = new NewFolderDialog(FileChooserDialog.this);
            }
            newFolderDialog.setFolderName(null);
            newFolderDialog.setVisible(true);
            if ( newFolderDialog.isCancelled() ) {
                return;
            }
            // The entered name is taken relative to the current directory.
            final File file = new File(currentDirectory, newFolderDialog.getInputName());
            try {
                FileNames.createDirectory(file);
            } catch ( final AppException e ) {
                Dialogs.showWarning(FileChooserDialog.this, e.getMessageItem());
                return;
            }
            // After a reload, the new folder is selected in the list and put into the name field.
            reloadFiles();
            fileList.selectFile(file);
            selectFile(file);
        }

        /**
         * Handles the event when the selection in the file chooser dialog changes.
         * If an update is already in progress, the method returns immediately to avoid
         * multiple updates. The method updates the file name field based on the selected files.
         */
        private void onSelectionChanged() {
            // The guard stops re-entry while the name field is being updated.
            if ( updating ) {
                return;
            }
            updating = true;
            updateFileNameField(fileList.getSelectedFiles());
            updating = false;
        }

        /**
         * Activates the selected file or directory. If the file name field has focus,
         * the method performs an approval action on the file chooser dialog.
         * If a single file is selected from the list, the method navigates to
         * the selected directory if it is a directory, or performs an approval action
         * if it is a file.
         */
        private void activateSelection() {
            // Enter in the name field approves the typed text. From the list, only a single
            // selected item acts, and with several selected Enter does nothing.
            if ( fileNameField.hasFocus() ) {
                FileChooserDialog.this.accept();
                return;
            }
            final List<File> files = fileList.getSelectedFiles();
            if ( files.size() == 1 ) {
                if ( files.get(0).isDirectory() ) {
                    navigateTo(files.get(0));
                } else {
                    FileChooserDialog.this.accept();
                }
            }
        }

        /**
         * Checks if the given file is acceptable according to the dialog mode and the selection mode.
         * Depending on the configured selection mode (DIRECTORIES, FILES, ALL), the acceptability of the file may vary.
         *
         * @param file the file to be checked for acceptability
         * @return true if the file is acceptable based on the dialog mode and selection mode; false otherwise
         */
        private boolean isAcceptable(final File file) {
            // SAVE accepts anything that is not an existing directory, including paths that do not
            // exist yet. OPEN with FILES requires an existing regular file.
            if ( dialogMode == DialogType.SAVE ) {
                return !file.isDirectory();
            }
            return switch ( selectionMode ) {
                case FILES -> file.isFile();
                case DIRECTORIES -> file.isDirectory();
                default -> true;
            };
        }

        /**
         * Checks whether a file is considered accessible based on the current visibility settings.
         *
         * @param file the file to check
         * @return true if the file should be visible, otherwise false
         */
        private boolean isVisibleFile(final File file) {
            if ( file == null ) {
                return false;
            }
            // When this flag is true, hidden files are left out; when false, they are listed.
            if ( hiddenFilesVisible ) {
                if ( file.isHidden() ) {
                    return false;
                }
            }
            if ( file.isDirectory() ) {
                if ( !isAllowedFolder(file) ) {
                    return false;
                }
            }
            // The filter is also applied to directories, so a filter that rejects folders also
            // removes them from the list and from navigation.
            return fileFilter == null || fileFilter.accept(file);
        }

        /**
         * Checks whether a directory is allowed to be accessed in the file chooser panel.
         *
         * @param file the directory to check
         * @return true if the directory is allowed; otherwise, false
         */
        private boolean isAllowedFolder(final File file) {
            if ( rootProvider == null ) {
                return true;
            }
            return rootProvider.accepts(file);
        }

        /**
         * Registry for actions in the file chooser dialog.
         */
        private class ActionRegistry extends ActionMap {

            /**
             * The toolbar and context menu look these actions up by command string, so those names
             * must match the actions' commands.
             */
            ActionRegistry() {
                add(new ParentFolderAction());
                add(new HomeFolderAction());
                add(new NewFolderAction());
                add(new ViewModeAction());
                add(new HiddenFilesAction());
                add(new RefreshAction());
                add(new ImageViewAction());
                add(new FolderOpenAction());
                add(new FileRenameAction());
                add(new FileDeleteAction());
            }

            /**
             * Updates the state of the folder navigation actions or buttons.
             */
            public void updateActionStates() {
                // Level up needs an allowed parent, so at a file system root it is disabled. Home
                // is disabled when already there.
                File directory = currentDirectory;
                if ( directory != null ) {
                    directory = directory.getAbsoluteFile();
                }
                final boolean actionUp = directory != null && directory.getParentFile() != null && isAllowedFolder(directory.getParentFile());
                final boolean actionHome = HOME_DIR != null && !HOME_DIR.equals(directory) && isAllowedFolder(HOME_DIR);
                get("FolderLevelUpAction").setEnabled(actionUp);
                get("FolderHomeAction").setEnabled(actionHome);
            }

            /**
             * Sets the enabled state of the new folder action.
             *
             * @param b Boolean indicating whether the new folder action should be enabled (true) or disabled (false).
             */
            public void setNewFolderActionEnabled(final boolean b) {
                get("FolderNewAction").setEnabled(b);
            }

        }

        /**
         * Represents the toolbar for the file chooser dialog.
         */
        private class ToolBar extends ToolBarBase {

            private final ActionRegistry actionRegistry;

            /**
             * Constructs a new toolbar for the file chooser dialog.
             *
             * @param actionRegistry The action registry to be used for the toolbar.
             */
            ToolBar(final ActionRegistry actionRegistry) {
                // The same action objects back the toolbar and the context menu, so enabled states
                // apply to both.
                this.actionRegistry = actionRegistry;
                this.addAction(this.actionRegistry.get("FolderLevelUpAction"));
                this.addAction(this.actionRegistry.get("FolderHomeAction"));
                this.addAction(this.actionRegistry.get("FolderNewAction"));
                this.addGroupSeparator();
                this.addAction(actionRegistry.get("ViewChangeAction"));
                this.addAction(actionRegistry.get("ViewHiddenFilesAction"));
                this.addAction(actionRegistry.get("ViewRefreshAction"));
                this.setBorderPainted(false);
            }

            /**
             * Set the view mode for the toolbar.
             *
             * @param viewMode the view mode
             */
            @SuppressWarnings("SameParameterValue")
            public void setViewMode(final FileList.ViewMode viewMode) {
                ((ViewModeAction)actionRegistry.get("ViewChangeAction")).updateForViewMode(viewMode);
            }

            /**
             * Updates the hidden files action on the toolbar when the hidden file setting changes.
             */
            public void updateHiddenFilesAction() {
                ((HiddenFilesAction)actionRegistry.get("ViewHiddenFilesAction")).updateHiddenFilesLabel();
            }

            /**
             * Refreshes the file list view in the file chooser panel.
             */
            public void refreshFiles() {
                ((RefreshAction)actionRegistry.get("ViewRefreshAction")).actionPerformed(null);
            }

        }

        /**
         * Action for navigating to the parent folder of the current folder.
         */
        private class ParentFolderAction extends FolderLevelUpAction {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // At a root, the parent is null. navigateTo then falls back to the root provider,
                // the default directory or the home directory.
                navigateTo(currentDirectory.getParentFile());
            }

        }

        /**
         * Action for navigating to the home folder.
         */
        private class HomeFolderAction extends FolderHomeAction {

            @Override
            public void actionPerformed(final ActionEvent e) {
                navigateTo(HOME_DIR);
            }

        }

        /**
         * Action for creating a new folder in the file chooser dialog.
         */
        private class NewFolderAction extends FolderNewAction {

            @Override
            public void actionPerformed(final ActionEvent e) {
                createFolder();
            }

        }

        /**
         * Action for changing the view mode in the file chooser dialog.
         */
        private class ViewModeAction extends BaseAction {

            private FileList.ViewMode viewMode;

            /**
             * Constructor for the action.
             */
            ViewModeAction() {
                setActionCommand("ViewChangeAction");
            }

            /**
             * Executes the action and changes the view mode.
             *
             * @param e action event
             */
            public void actionPerformed(final ActionEvent e) {
                // viewMode mirrors the list's mode; the constructor starts both at DETAILS.
                if ( viewMode == FileList.ViewMode.LIST ) {
                    setViewMode(FileList.ViewMode.DETAILS);
                    updateForViewMode(FileList.ViewMode.DETAILS);
                } else {
                    setViewMode(FileList.ViewMode.LIST);
                    updateForViewMode(FileList.ViewMode.LIST);
                }
            }

            /**
             * Updates the view mode and sets the name, tooltip, and icon type for the action.
             *
             * @param viewMode the view mode (List or Details)
             */
            public void updateForViewMode(final FileList.ViewMode viewMode) {
                this.viewMode = viewMode;
                // The label and icon name the other mode, the one the action switches to.
                if ( viewMode == FileList.ViewMode.LIST ) {
                    setName(TextKeys.keyOf("Action|View|Details"));
                    setTooltip(TextKeys.keyOf("Action|View|Details"));
                    setIconType(Icons.IconKey.VIEW_DETAILS);
                } else {
                    setName(TextKeys.keyOf("Action|View|List"));
                    setTooltip(TextKeys.keyOf("Action|View|List"));
                    setIconType(Icons.IconKey.VIEW_LIST);
                }
            }

        }

        /**
         * Action for showing or hiding hidden files in the file list.
         */
        private class HiddenFilesAction extends BaseAction {

            /**
             * Constructor for the action.
             */
            HiddenFilesAction() {
                setActionCommand("ViewHiddenFilesAction");
                // This runs while the registry is built, before setHiddenFilesVisible(true), so
                // the label starts in the false state and is corrected by the constructor later.
                updateHiddenFilesLabel();
            }

            /**
             * Executes the action to toggle the visibility of hidden files.
             *
             * @param e action event
             */
            public void actionPerformed(final ActionEvent e) {
                // The setter only updates the label, so the list is reloaded here.
                setHiddenFilesVisible(!hiddenFilesVisible);
                reloadFiles();
            }

            /**
             * Updates the visibility label and icon of the hidden files action based on the current state.
             */
            public void updateHiddenFilesLabel() {
                // The label names the action's effect. In the true state, hidden files are left
                // out, so the action offers to show them.
                if ( hiddenFilesVisible ) {
                    setName(TextKeys.keyOf("Action|View|ShowHiddenFiles"));
                    setTooltip(TextKeys.keyOf("Action|View|ShowHiddenFiles"));
                    setIconType(Icons.IconKey.VISIBLE);
                } else {
                    setName(TextKeys.keyOf("Action|View|HideHiddenFiles"));
                    setTooltip(TextKeys.keyOf("Action|View|HideHiddenFiles"));
                    setIconType(Icons.IconKey.INVISIBLE);
                }
            }

        }

        /**
         * Action for refreshing the file list in the dialog.
         * Attempts to refresh the current directory if it is valid. If it is not, it navigates to the closest valid parent directory.
         */
        private class RefreshAction extends RefreshActionBase {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if ( currentDirectory.isDirectory() ) {
                    // approveSelection is reused to capture the selection to restore after the
                    // reload. The selection only survives when approveSelection would accept it:
                    // in OPEN mode, an empty name field or any unacceptable file gives an empty
                    // list.
                    final List<File> files = approveSelection();
                    reloadFiles();
                    fileList.setSelectedFiles(files);
                    onSelectionChanged();
                } else {
                    // If the current directory is gone, navigate to the nearest existing ancestor.
                    // If no ancestor exists, nothing changes.
                    File parent = currentDirectory.getParentFile();
                    while ( parent != null ) {
                        if ( parent.isDirectory() ) {
                            navigateTo(parent);
                            return;
                        }
                        parent = parent.getParentFile();
                    }
                }
            }

        }

        /**
         * Key action for the ENTER key.
         * This action is triggered when the ENTER key is pressed and
         * activates the current selection in the file chooser dialog.
         */
        private class EnterAction extends BaseAction {

            /**
             * Constructs an EnterAction with the specified action command and accelerator key.
             */
            public EnterAction() {
                setActionCommand("EnterAction");
                // Plain Enter, with no modifier keys.
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                activateSelection();
            }

        }

        /**
         * ActionListener for path selection changes in a folder combo box.
         */
        private class PathSelectionListener implements ActionListener {

            private boolean adjusting;

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Programmatic combo changes made while adjusting are ignored.
                if ( !adjusting ) {
                    final File selected = (File)folderCombo.getSelectedItem();
                    // Reselecting the current folder does nothing.
                    if ( selected.equals(currentDirectory) ) {
                        return;
                    }
                    if ( isAllowedFolder(selected) ) {
                        navigateTo(selected);
                    } else {
                        // This reverts the combo. The listener fires again, sees currentDirectory
                        // and returns at the equality check.
                        folderCombo.setDirectory(currentDirectory);
                    }
                }
            }

            /**
             * Method to update state of adjustment indicator.
             *
             * @param b new state
             */
            public void setAdjusting(final boolean b) {
                adjusting = b;
            }

        }

        /**
         * Implementation of a listener for selection changes in the display of files.
         */
        private class SelectionListener implements ListSelectionListener {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Events during a drag selection are skipped; only the final selection counts.
                if ( !e.getValueIsAdjusting() ) {
                    onSelectionChanged();
                }
            }

        }

        /**
         * Class that manages a context menu.
         */
        private class ContextMenuListener extends MouseAdapter {

            private final ActionRegistry actionRegistry;
            private final PopupMenu menu;

            /**
             * Constructor for the listener.
             *
             * @param actionRegistry action registry
             */
            ContextMenuListener(final ActionRegistry actionRegistry) {
                this.actionRegistry = actionRegistry;
                menu = new PopupMenu();
                menu.add(this.actionRegistry.get("FolderLevelUpAction"));
                menu.add(this.actionRegistry.get("FolderHomeAction"));
                menu.add(this.actionRegistry.get("FolderNewAction"));
                menu.addSeparator();
                menu.add(this.actionRegistry.get("ViewChangeAction"));
                menu.add(this.actionRegistry.get("ViewHiddenFilesAction"));
                menu.add(this.actionRegistry.get("ViewRefreshAction"));
                menu.addSeparator();
                menu.add(this.actionRegistry.get("FolderOpenAction"));
                menu.add(this.actionRegistry.get("ImageViewAction"));
                menu.addSeparator();
                menu.add(this.actionRegistry.get("FileRenameAction"));
                menu.add(this.actionRegistry.get("FileDeleteAction"));
                ContextMenuManager.getInstance().register(menu);
            }

            /**
             * Handles the mouse click event.
             *
             * @param e the mouse event
             */
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Press, release and click are all routed here because the popup trigger arrives
                // on different events depending on the platform.
                handleMouse(e);
            }

            /**
             * Handles the mouse press event.
             *
             * @param e the mouse event
             */
            @Override
            public void mousePressed(final MouseEvent e) {
                handleMouse(e);
            }

            /**
             * Handles the mouse release event.
             *
             * @param e the mouse event
             */
            @Override
            public void mouseReleased(final MouseEvent e) {
                handleMouse(e);
            }

            /**
             * Handles the mouse event for the context menu.
             *
             * @param event the mouse event
             */
            private void handleMouse(final MouseEvent event) {
                // A help request on the list consumes the event and acts like Enter.
                if ( HelpUtils.isHelpRequest(event) ) {
                    event.consume();
                    activateSelection();
                } else if ( event.isPopupTrigger() ) {
                    // The event source is expected to be either a FileTree or a FileTable.
                    if ( event.getSource() instanceof FileTree ) {
                        HelpUtils.showContextMenu((FileTree)event.getSource(), event);
                    } else {
                        final FileTable target = (FileTable)event.getSource();
                        final int index = target.locationToIndex(event.getPoint());
                        final Rectangle cellBounds = target.getCellBounds(index, index);
                        // A right-click outside any row clears the selection. A click on an
                        // unselected row selects only that row. A click on a row that is already
                        // selected keeps the whole selection, so the menu acts on all selected
                        // files.
                        if ( index == -1 || !cellBounds.contains(event.getPoint()) ) {
                            target.clearSelection();
                        } else {
                            boolean contains = false;
                            for ( final int i : target.getSelectionModel().getSelectedIndices() ) {
                                if ( i == index ) {
                                    contains = true;
                                    break;
                                }
                            }
                            if ( !contains ) {
                                target.getSelectionModel().setSelectionInterval(index, index);
                            }
                        }
                    }
                    ((ImageViewAction)actionRegistry.get("ImageViewAction")).updateEnabled();
                    ((FolderOpenAction)actionRegistry.get("FolderOpenAction")).updateEnabled();
                    ((FileRenameAction)actionRegistry.get("FileRenameAction")).updateEnabled();
                    ((FileDeleteAction)actionRegistry.get("FileDeleteAction")).updateEnabled();
                    menu.show(event);
                }
            }

        }

        /**
         * Class that implements the action for viewing the selected image files.
         */
        private class ImageViewAction extends BaseAction {

            private ImageDialog imageViewer;

            /**
             * Constructor for the action.
             */
            ImageViewAction() {
                setName(TextKeys.keyOf("Action|Image|View"));
                setActionCommand("ImageViewAction");
            }

            /**
             * Executes the action to view selected images.
             *
             * @param e the action event
             */
            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<File> files = fileList.getSelectedFiles();
                // The viewer is created once and reused.
                if ( imageViewer == null ) {
                    imageViewer = new ImageDialog(FileChooserDialog.this);
                }
                // Viewing starts at the first selected file.
                imageViewer.showImages(files, 0);
            }

            /**
             * Updates the enabled state of the action based on the current file list selection in the FileList.
             * The action is enabled if the selected files are not empty and all selected files are recognized
             * image types as per the FileTypes utility.
             */
            public void updateEnabled() {
                final List<File> files = fileList.getSelectedFiles();
                // An empty selection disables the action, as does any non-image among the selected
                // files.
                boolean b = files.size() > 0;
                for ( final File file : files ) {
                    if ( !FileTypes.isImage(file) ) {
                        b = false;
                        break;
                    }
                }
                setEnabled(b);
            }

        }

        /**
         * Implements the action for opening a folder in the file chooser.
         */
        private class FolderOpenAction extends nl.oblano.application.action.FolderOpenAction {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<File> files = fileList.getSelectedFiles();
                // The action only acts on exactly one selected directory.
                if ( files.size() == 1 && files.get(0).isDirectory() ) {
                    navigateTo(files.get(0));
                }
            }

            /**
             * Updates the enabled state of the action based on the selected files in the current file list.
             * This method checks if exactly one file is selected, and if it is a directory, enabling the action.
             */
            public void updateEnabled() {
                final List<File> files = fileList.getSelectedFiles();
                boolean b = false;
                if ( files.size() == 1 && files.get(0).isDirectory() ) {
                    b = true;
                }
                setEnabled(b);
            }

        }

        /**
         * Implementation for renaming a selected file or folder.
         */
        private class FileRenameAction extends RenameActionBase {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<File> files = fileList.getSelectedFiles();
                if ( files.size() != 1 ) {
                    return;
                }
                final File file = files.get(0);
                // The name dialog is shared with createFolder.
                if ( newFolderDialog == null ) {
                    newFolderDialog = new NewFolderDialog(FileChooserDialog.this);
                }
                // A folder or a file name is set depending on the item, which sets the dialog's
                // mode.
                if ( file.isDirectory() ) {
                    newFolderDialog.setFolderName(file.getName());
                } else {
                    newFolderDialog.setFileName(file.getName());
                }
                newFolderDialog.setVisible(true);
                if ( newFolderDialog.isCancelled() ) {
                    return;
                }
                final File newFile;
                try {
                    // The renamed file is returned and is used to reselect the entry after the
                    // reload.
                    newFile = FileNames.renameFile(file, newFolderDialog.getInputName());
                } catch ( final AppException e1 ) {
                    Dialogs.showWarning(FileChooserDialog.this, e1.getMessageItem());
                    return;
                }
                reloadFiles();
                fileList.selectFile(newFile);
            }

            /**
             * Updates the enabled state of the action based on the current file list selection.
             * The action is enabled if exactly one file is selected.
             */
            public void updateEnabled() {
                setEnabled(fileList.getSelectedFiles().size() == 1);
            }

        }

        /**
         * Implements the file-deletion action.
         */
        private class FileDeleteAction extends DeleteActionBase {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<File> files = fileList.getSelectedFiles();
                // More than 50 files are refused and the selection is cleared; exactly 50 are
                // allowed.
                if ( files.size() > 50 ) {
                    Dialogs.showInformation(FileChooserDialog.this, new KeyedMessage("Msg|MaximumDeleteFiles", 50));
                    fileList.setSelectedFiles(Collections.emptyList());
                    return;
                }
                // The generic message is used for several files; a single file or folder is named
                // in the message.
                TextItem message = TextKeys.keyOf("Msg|ConfirmDeleteFiles");
                if ( files.size() == 1 ) {
                    final File file = files.get(0);
                    if ( file.isDirectory() ) {
                        message = new KeyedMessage("Msg|ConfirmDeleteFolder", file.getName());
                    } else {
                        message = new KeyedMessage("Msg|ConfirmDeleteFile", file.getName());
                    }
                }
                if ( !Dialogs.confirm(FileChooserDialog.this, message) ) {
                    return;
                }
                FileChooserDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                final DeleteWorker worker = new DeleteWorker(files);
                worker.execute();
            }

            /**
             * Updates the enabled state of the action based on the current file list selection.
             * The action is enabled if the selected files count is greater than zero.
             */
            public void updateEnabled() {
                setEnabled(fileList.getSelectedFiles().size() > 0);
            }

        }

        /**
         * Deletes files in a SwingWorker thread.
         */
        private final class DeleteWorker extends SwingWorker<Object, Object> {

            private final List<File> files;

            /**
             * Constructor for the delete worker.
             *
             * @param files list of files to be deleted
             */
            DeleteWorker(final List<File> files) {
                this.files = files;
            }

            /**
             * Performs the task of deleting files in a background thread.
             *
             * @return null after the execution
             */
            @Override
            protected Object doInBackground() throws IllegalArgumentException, AppException {
                // The trash is used when the platform supports it; otherwise files are deleted
                // permanently. An exception stops the loop, and later files are left in place.
                final Desktop desktop = Desktop.getDesktop();
                if ( desktop.isSupported(Desktop.Action.MOVE_TO_TRASH) ) {
                    for ( final File file : files ) {
                        if ( !desktop.moveToTrash(file) ) {
                            throw new IllegalArgumentException(file.getPath());
                        }
                    }
                } else {
                    deleteWithoutTrash(files);
                }
                // The return value is not used.
                return null;
            }

            /**
             * Reports the result on the event dispatch thread and reloads the files when needed.
             */
            @Override
            protected void done() {
                boolean deleted = false;
                try {
                    // The worker has finished here, so get() returns at once; the wait cursor
                    // stays until deletion ends.
                    get();
                    deleted = true;
                } catch ( final ExecutionException e1 ) {
                    Dialogs.showError(FileChooserDialog.this, TextKeys.keyOf("Msg|FailedToDeleteFiles"));
                } catch ( final InterruptedException ignored ) {}
                if ( !deleted ) {
                    // Reload when at least one of the files is gone
                    for ( final File file : files ) {
                        if ( !file.exists() ) {
                            deleted = true;
                            break;
                        }
                    }
                }
                // The list is only reloaded when something was actually removed.
                if ( deleted ) {
                    reloadFiles();
                }
                FileChooserDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            /**
             * Deletes the specified files without moving them to the trash/recycle bin.
             *
             * @param files list of files to be deleted
             * @throws AppException if a file or folder cannot be deleted
             */
            private void deleteWithoutTrash(final List<File> files) throws AppException {
                // An exception on one file stops the loop, and later files are left in place.
                for ( final File file : files ) {
                    if ( file.isDirectory() ) {
                        FileNames.deleteDirectory(file);
                    } else {
                        FileNames.deleteFile(file);
                    }
                }
            }

        }

    }

    /**
     * Window handler that refreshes the files of the chooser panel when the dialog gets activated again.
     */
    private class WindowFocusHandler extends WindowAdapter {

        private boolean activated;

        /**
         * Called when this window becomes activated. Refreshes the files
         * in the chooser panel if the window was previously deactivated.
         *
         * @param e the window event, which is not used in this context
         */
        @Override
        public void windowActivated(final WindowEvent e) {
            // The listing is reloaded only on activation after a deactivation, so files changed
            // elsewhere meanwhile show up.
            if ( activated ) {
                chooserPanel.refreshActionStates();
                activated = false;
            }
        }

        @Override
        public void windowDeactivated(final WindowEvent e) {
            activated = true;
        }

        /**
         * Resets the flag that marks a previous deactivation of the window.
         */
        public void updateTooltip() {
            // Clearing the flag makes the next activation skip the reload.
            activated = false;
        }

    }

}
