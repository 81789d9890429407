/*
 * Presents a Swing dialog for picking files or folders to open, or a target file to save, built
 * around a file list, a folder combo box, a navigation toolbar and context menus for renaming,
 * deleting, viewing images and creating folders. Callers configure it through the public setters,
 * which forward to the inner ChooserPanel; directory and file requests are only stored as pending
 * values and take effect when setVisible(true) calls approve. Browsing runs through navigateTo and
 * updateFileList, which settle on a showable directory, reload the list, sync the combo and
 * refresh the file name field and action states. Confirming goes through saveData, which copies
 * the panel's selection into selectedFile and selectedFiles and hides the dialog only when
 * something acceptable was chosen. Deletion runs on a SwingWorker while a busy dialog is shown.
 */
package nl.oblano.application.filechooser;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.action.DeleteAction;
import nl.oblano.application.actions.RefreshAction;
import nl.oblano.application.action.RenameAction;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.dialog.ImageDialog;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;
import nl.oblano.util.ImageUtils;
import nl.oblano.util.Platform;

/**
 * The file chooser dialog.
 */

public class FileChooserDialog extends AppDialog {

    /**
     * OPEN keeps the file name field read-only and takes the result from the list selection; SAVE
     * makes the field editable and builds the result from its text, and makes setSelectionMode and
     * setDetailsView throw.
     */
    public enum DialogType {
        OPEN, SAVE
    }

    /**
     * Decides which entries isSelectable accepts in an OPEN dialog; any mode other than FILES also
     * lets the current directory stand in for an empty list selection, and DIRECTORIES relabels
     * the name field.
     */
    public enum SelectionMode {
        FILES, DIRECTORIES, ALL
    }

    /**
     * Target of the home navigation action and the last fallback in updateFileList when neither a
     * location provider nor the default directory is usable.
     */
    private static final File homeDirectory;
    /**
     * The system's default directory; it is the panel's initial pending directory and the first
     * fallback when no location provider is set.
     */
    private static final File defaultDirectory;

    static {
        homeDirectory = Platform.getHomeDirectory();
        defaultDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();
    }

    /**
     * Only its description is used here, as an extra entry in the file type combo when the
     * all-files option is visible.
     */
    private static final AllFilesFilter allFilesFilter;

    static {
        allFilesFilter = new AllFilesFilter();
    }

    /**
     * Holds all browsing state; the dialog's setters only forward to it.
     */
    private ChooserPanel chooserPanel;
    /**
     * Fixed at construction; chooses the title, the OK text and whether the SAVE restrictions
     * apply.
     */
    private DialogType dialogType;
    /**
     * Null until setApproveText is called, in which case the OK button falls back to the Select or
     * Save text.
     */
    private Translatable approveText;
    /**
     * Set only when saveData accepted exactly one file; stays null after a multi-file selection
     * because setVisible(true) clears it.
     */
    private File selectedFile;
    /**
     * Reset to an empty list each time the dialog is shown, so callers see the result of the
     * latest showing only.
     */
    private List<File> selectedFiles;
    /**
     * Kept so setVisible can reset its activation flag before showing or hiding.
     */
    private WindowActivationListener windowListener;

    public FileChooserDialog(final MainWindow owner) {
        this(owner, DialogType.OPEN, null);
    }

    public FileChooserDialog(final MainWindow owner, final Translatable approveText) {
        this(owner, DialogType.OPEN, approveText);
    }

    /**
     * Both public constructor families end in initialize; this one uses the main window as parent
     * and passes it on directly.
     */
    public FileChooserDialog(final MainWindow owner,
                             final DialogType dialogType,
                             final Translatable approveText) {
        super(owner);
        initialize(owner, dialogType, approveText);
    }

    public FileChooserDialog(final AppDialog owner, final Translatable approveText) {
        this(owner, DialogType.OPEN, approveText);
    }

    /**
     * Parents the dialog to another dialog while still giving initialize the owning application's
     * main window.
     */
    public FileChooserDialog(final AppDialog owner,
                             final DialogType dialogType,
                             final Translatable approveText) {
        super(owner);
        initialize(owner.getApplication(), dialogType, approveText);
    }

    /**
     * Sets the dialog type before anything reads it, because the title, the OK text and the
     * ChooserPanel all branch on it.
     */
    private void initialize(final MainWindow owner,
                            final DialogType dialogType,
                            final Translatable approveText) {

        // Initialization
        this.dialogType = dialogType;

        // Title
        if(approveText != null) {
            this.setDialogTitle(approveText);
        }
        else if(dialogType == DialogType.OPEN) {
            this.setDialogTitle(Literals.literal("Title|Open"));
        }
        else {
            this.setDialogTitle(Literals.literal("Title|Save"));
        }

        this.setResizable(true);

        // Create components
        chooserPanel = new ChooserPanel(dialogType);
        // The approveText field is still null at this point, so the OK button gets the Select or
        // Save default until setApproveText replaces it.
        updateApproveText();

        // Button bar
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        // Layout
        this.setLayout(new BorderLayout(10, 5));
        this.add(chooserPanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        // Packing first and then using the packed size as the minimum keeps the user from
        // shrinking the dialog below the layout's preferred size of the chooser panel.
        this.pack();
        this.setMinimumSize(this.getSize());

        // Register listeners
        windowListener = new WindowActivationListener();
        // Registered last so activation events can only reach a fully built chooser panel.
        this.addWindowListener(windowListener);
    }

    /**
     * A fixed key, so every instance of this dialog shares the same stored settings.
     */
    @Override
    public String getStorageKey() {
        return "FileChooserDialog";
    }

    @Override
    public void setModal(final boolean modal) {
        // Do not call super
    }

    /**
     * Resetting the listener first keeps the activation that comes with showing or hiding from
     * triggering a refresh. On showing, earlier results are cleared and approve applies the
     * pending directory and file before the dialog becomes visible, so configuration calls must
     * precede setVisible(true).
     */
    @Override
    public void setVisible(final boolean visible) {
        windowListener.reset();
        if(visible) {
            selectedFile = null;
            selectedFiles = Collections.emptyList();
            chooserPanel.approve();
        }
        super.setVisible(visible);
    }

    public void setApproveText(final Translatable approveText) {
        this.approveText = approveText;
        updateApproveText();
    }

    /**
     * Rejected for SAVE dialogs, where only non-directories are selectable regardless of mode.
     */
    public void setSelectionMode(final SelectionMode selectionMode) throws IllegalStateException {
        if(dialogType == DialogType.SAVE) {
            throw new IllegalStateException();
        }
        chooserPanel.setSelectionMode(selectionMode);
    }

    public void setNewFolderEnabled(final boolean enabled) {
        chooserPanel.setNewFolderEnabled(enabled);
    }

    public void setAllFilesOptionVisible(final boolean visible) {
        chooserPanel.setAllFilesOptionVisible(visible);
    }

    public void setFileFilter(final FileFilter fileFilter) {
        chooserPanel.setFileFilter(fileFilter);
    }

    public void setLocationProvider(final FileSource locationProvider) {
        chooserPanel.setLocationProvider(locationProvider);
    }

    public void setHiddenFilesVisible(final boolean hiddenFilesVisible) {
        chooserPanel.setHiddenFilesVisible(hiddenFilesVisible);
    }

    /**
     * Rejected for SAVE dialogs; in OPEN dialogs it toggles between single and multiple selection
     * in the list.
     */
    public void setDetailsView(final boolean detailsView) throws IllegalStateException {
        if(dialogType == DialogType.SAVE) {
            throw new IllegalStateException();
        }
        chooserPanel.setDetailsView(detailsView);
    }

    /**
     * Relative paths are resolved against the working directory here; null is passed on, and
     * approve then keeps whatever directory was shown before.
     */
    public void setCurrentDirectory(final File directory) {
        if(directory != null) {
            chooserPanel.setCurrentDirectory(directory.getAbsoluteFile());
        }
        else {
            chooserPanel.setCurrentDirectory((File) null);
        }
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Only recorded as pending; the file is placed in the list and, for SAVE, in the name field at
     * the next setVisible(true).
     */
    public void setSelectedFile(final File file) {
        chooserPanel.setSelectedFile(file);
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Reached from the OK button and from Enter or double-click via activateSelection. An empty
     * result leaves the dialog open so the user can correct the choice; for example two selected
     * files give selectedFiles of size two, selectedFile stays null, and the dialog hides.
     */
    @Override
    protected void saveData() {
        selectedFiles = chooserPanel.getSelectedFiles();
        if(selectedFiles.isEmpty()) {
            return;
        }
        if(selectedFiles.size() == 1) {
            selectedFile = selectedFiles.get(0);
        }
        setVisible(false);
    }

    /**
     * Priority is the caller's text, then Select for OPEN, then Save for SAVE.
     */
    private void updateApproveText() {
        if(approveText != null) {
            this.setOkText(approveText);
        }
        else if(dialogType == DialogType.OPEN) {
            this.setOkText(Literals.literal("Button|Select"));
        }
        else {
            this.setOkText(Literals.literal("Button|Save"));
        }
    }

    /**
     * Owns the widgets and browsing state: currentDirectory is what the list shows, while
     * selectedDirectory and pendingFile are requests that approve applies. Every action, listener
     * and popup inside reaches that state through the enclosing instance.
     */
    private class ChooserPanel extends BorderedPanel {

        /**
         * Changes here go through FileComboListener, which is muted while updateFileList sets the
         * folder itself.
         */
        private final FolderComboBox directoryCombo;
        private final NavigationToolBar navigationBar;
        private final FileBrowserPanel fileList;
        private final ValueLabel fileNameLabel;
        private final PopupTextField fileNameField;
        private final JComboBox<String> fileTypeCombo;
        /**
         * Created lazily and shared by new-folder creation and renaming.
         */
        private FileNameDialog newFolderDialog;
        /**
         * Assigned anew for each delete; DeleteFilesWorker.done hides it.
         */
        private BusyDialog progressDialog;

        private final ActionRegistry actionRegistry;

        /**
         * Kept as a field so updateFileList can suppress it around programmatic combo changes.
         */
        private final FileComboListener comboListener;

        private final DialogType dialogType;
        private SelectionMode selectionMode;
        private FileFilter fileFilter;
        private FileSource locationProvider;
        private boolean hiddenFilesVisible;
        private boolean detailsView;
        private boolean allFilesOptionVisible;
        /**
         * The directory actually listed; null until approve or navigateTo runs for the first time.
         */
        private File currentDirectory;
        /**
         * Requested directory, consumed and cleared by approve.
         */
        private File selectedDirectory;
        /**
         * Requested file, consumed and cleared by approve; dropped earlier if a later directory
         * request does not contain it.
         */
        private File pendingFile;

        /**
         * Reentrancy guard for updateSelection, in case setting the name field leads back into
         * another selection event.
         */
        private boolean updatingSelection;

        /**
         * Builds the registry before the toolbar, the popups and the key bindings, since each of
         * them looks its actions up by command name.
         */
        ChooserPanel(final DialogType dialogType) {

            super();

            this.dialogType = dialogType;

            // Create the action registry
            actionRegistry = new ActionRegistry();

            // Create the components
            final ValueLabel folderLabel;
            // The folder label says Look in for OPEN and Save in for SAVE.
            if(dialogType == DialogType.OPEN) {
                folderLabel = new ValueLabel(Literals.literal("Field|LookIn"));
            }
            else {
                folderLabel = new ValueLabel(Literals.literal("Field|SaveIn"));
            }
            comboListener = new FileComboListener();
            directoryCombo = new FolderComboBox();
            directoryCombo.addActionListener(comboListener);
            navigationBar = new NavigationToolBar(actionRegistry);
            fileList = new FileBrowserPanel(FileBrowserPanel.ViewMode.LIST);
            fileList.addSelectionListener(new FileSelectionListener());
            fileList.addMouseListener(new FileListMouseListener(actionRegistry));
            fileNameLabel = new ValueLabel();
            fileNameField = new PopupTextField(30);
            // Only SAVE dialogs let the user type a name; in OPEN the field just mirrors the list
            // selection.
            fileNameField.setEditable(dialogType == DialogType.SAVE);
            fileTypeCombo = new JComboBox<>();

            // Layout
            this.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!",
                    "[pref][grow]"));
            this.add(folderLabel, "spanx, split 3, gapafter 10");
            this.add(directoryCombo, "growx, pushx, gapafter 10");
            this.add(navigationBar, "wrap");
            this.add(fileList, "gaptop 10, spanx, grow, push, gapbottom 15, wrap");
            this.add(fileNameLabel);
            this.add(fileNameField, "growx, pushx, wrap");
            this.add(new ValueLabel(Literals.literal("Field|FilesOfType")));
            this.add(fileTypeCombo, "growx, pushx");

            // Register enter action
            final EnterAction enterAction = new EnterAction();
            // Binding with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter work while any child,
            // such as the list or the name field, has focus.
            final String enterKey = enterAction.getActionCommand();
            this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .put(enterAction.getAccelerator(), enterKey);
            this.getActionMap().put(enterKey, enterAction);

            // Register delete action
            this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "FileDeleteAction");
            // Delete uses the same registry action as the context menu, so both paths share its
            // limit and confirmation.
            this.getActionMap().put("FileDeleteAction",
                    actionRegistry.getAction("FileDeleteAction"));

            // Force the actions to be updated
            actionRegistry.updateActionStates();

            // Adjust properties
            this.setPreferredSize(new Dimension(700, 350));

            // Makes the view toggle's label and icon match the list's starting mode.
            navigationBar.setViewMode(fileList.getMode());
            setNewFolderEnabled(false);
            setHiddenFilesVisible(true);
            setSelectionMode(SelectionMode.FILES);
            // Only stores the default directory as pending; nothing is listed until approve runs
            // when the dialog is shown.
            setCurrentDirectory(defaultDirectory);
        }

        /**
         * Stores the mode used by isSelectable and getSelectedFiles and relabels the name field
         * for folders versus files.
         */
        public void setSelectionMode(final SelectionMode selectionMode) {
            this.selectionMode = selectionMode;
            if(selectionMode == SelectionMode.DIRECTORIES) {
                fileNameLabel.setTextValue(Literals.literal("Field|FolderName"));
            }
            else {
                fileNameLabel.setTextValue(Literals.literal("Field|FileName"));
            }
        }

        /**
         * Only sets the availability flag; the action's enabled state is recomputed when the
         * folder popup is shown.
         */
        public void setNewFolderEnabled(final boolean enabled) {
            actionRegistry.setFolderActionsEnabled(enabled);
        }

        /**
         * Rebuilds the file type combo so the all-files entry appears or disappears.
         */
        public void setAllFilesOptionVisible(final boolean allFilesOptionVisible) {
            this.allFilesOptionVisible = allFilesOptionVisible;
            updateFileFilters();
        }

        /**
         * Stored filter is applied by isShown on the next list reload and its description fills
         * the type combo.
         */
        public void setFileFilter(final FileFilter fileFilter) {
            this.fileFilter = fileFilter;
            updateFileFilters();
        }

        /**
         * A provider limits navigation to the locations it accepts and supplies the fallback root,
         * so the navigation actions are recomputed.
         */
        public void setLocationProvider(final FileSource locationProvider) {
            this.locationProvider = locationProvider;
            actionRegistry.updateActionStates();
        }

        /**
         * Updates the flag and the toggle's label; the list itself is reloaded only by the toggle
         * action or a later navigation.
         */
        public void setHiddenFilesVisible(final boolean hiddenFilesVisible) {
            this.hiddenFilesVisible = hiddenFilesVisible;
            navigationBar.updateHiddenFilesState();
        }

        /**
         * Acts only on a real change: true allows multiple interval selection in the list, false
         * allows one entry.
         */
        public void setDetailsView(final boolean detailsView) {
            if(this.detailsView != detailsView) {
                this.detailsView = detailsView;
                if(this.detailsView) {
                    fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }
                else {
                    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
            }
        }

        /**
         * A pending absolute file survives only if it lies directly in the new directory: after
         * setSelectedFile of /a/b.txt, a directory /a keeps it while /c drops it. Relative pending
         * files are always kept.
         */
        public void setCurrentDirectory(final File currentDirectory) {
            this.selectedDirectory = currentDirectory;
            if(selectedDirectory != null && pendingFile != null) {
                if(pendingFile.isAbsolute()) {
                    if(!selectedDirectory.equals(pendingFile.getParentFile())) {
                        pendingFile = null;
                    }
                }
            }
        }

        /**
         * An absolute file also requests its parent directory, so the list opens where the file
         * lives; calling setCurrentDirectory afterwards can override or drop it.
         */
        public void setSelectedFile(final File selectedFile) {
            this.pendingFile = selectedFile;
            if(pendingFile != null) {
                if(pendingFile.isAbsolute()) {
                    this.selectedDirectory = pendingFile.getParentFile();
                }
            }
        }

        /**
         * An empty name field yields no files, which keeps saveData from closing the dialog. OPEN
         * returns the list selection, or the current directory when nothing is selected and
         * folders are allowed, and rejects the whole selection if any entry is not selectable.
         * SAVE joins the field text onto the current directory.
         */
        public List<File> getSelectedFiles() {

            if(fileNameField.getTrimmedText().isEmpty()) {
                return Collections.emptyList();
            }

            if(dialogType == DialogType.OPEN) {

                List<File> files = fileList.getSelectedFiles();
                if(files.isEmpty() && selectionMode != SelectionMode.FILES && currentDirectory != null) {
                    files = Collections.singletonList(currentDirectory);
                }
                for(final File file : files) {
                    if(!isSelectable(file)) {
                        return Collections.emptyList();
                    }
                }

                return files;

            }
            else { // dialogType == DialogType.SAVE

                return Collections.singletonList(new File(currentDirectory, fileNameField.getText()));

            }
        }

        /**
         * Applies the pending requests: the requested directory replaces the current one, a SAVE
         * dialog copies the pending file's name into the field, and the pending file is handed to
         * updateFileList so the list selects it. Both requests are cleared afterwards so the next
         * showing starts fresh.
         */
        public void approve() {

            final List<File> selectedFiles = new ArrayList<>();
            if(pendingFile != null) {
                selectedFiles.add(pendingFile);
            }
            if(selectedDirectory != null) {
                currentDirectory = selectedDirectory;
            }

            if(dialogType == DialogType.SAVE && pendingFile != null
                    && currentDirectory.isDirectory()) {
                updateFileNameField(selectedFiles);
            }

            pendingFile = null;
            selectedDirectory = null;
            updateFileList(selectedFiles);
        }

        /**
         * Runs the refresh action, which keeps the list selection if the directory still exists;
         * used when the window regains focus.
         */
        public void refreshView() {
            navigationBar.refresh();
        }

        /**
         * Resolves to an absolute path before listing, and passes no selection so the list starts
         * unselected.
         */
        private void navigateTo(final File directory) {
            currentDirectory = directory;
            if(currentDirectory != null) {
                currentDirectory = currentDirectory.getAbsoluteFile();
            }
            updateFileList(null);

            // In an OPEN dialog that accepts directories, the directory just
            // navigated to becomes the initial selection.
            if(dialogType == DialogType.OPEN && selectionMode != SelectionMode.FILES) {
                selectFile(directory);
            }
        }

        /**
         * Climbs to the nearest ancestor that exists as a directory and is navigable: for
         * /home/u/gone/sub with gone deleted, it settles on /home/u. If nothing qualifies it falls
         * back to the provider's root, then the default directory, then home. Afterwards it syncs
         * the combo with its listener muted, reloads, applies the selection and refreshes the name
         * field and actions.
         */
        private void updateFileList(final List<File> selection) {

            // Adjust current directory if it cannot be shown
            while(currentDirectory != null && (!currentDirectory.isDirectory() || !isNavigable(currentDirectory))) {
                currentDirectory = currentDirectory.getParentFile();
            }
            if(currentDirectory == null) {
                if(locationProvider != null) {
                    currentDirectory = locationProvider.getRoot();
                }
                else {
                    if(defaultDirectory.isDirectory()) {
                        currentDirectory = defaultDirectory;
                    }
                    else {
                        currentDirectory = homeDirectory;
                    }
                }
            }

            // Set directory combo
            comboListener.setSuppressed(true);
            directoryCombo.setFolder(currentDirectory);
            comboListener.setSuppressed(false);

            // Show list of files
            reloadFileList();

            // Select list
            if(selection != null) {
                fileList.selectFiles(selection);
            }

            updateSelection();
            actionRegistry.updateActionStates();
        }

        /**
         * Lists the current directory's children through isShown and shows a wait cursor
         * meanwhile; a current directory that is not a directory gives an empty list.
         */
        private void reloadFileList() {
            FileChooserDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final List<File> files = new ArrayList<>();
            if(currentDirectory.isDirectory()) {
                for(final File file : FileUtils.listChildren(currentDirectory)) {
                    if(isShown(file)) {
                        files.add(file);
                    }
                }
            }
            fileList.setFiles(files);
            FileChooserDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Only fills the name field; the list selection is not changed here.
         */
        private void selectFile(final File file) {
            updateFileNameField(Collections.singletonList(file));
        }

        /**
         * A SAVE dialog ignores empty lists and directories so a typed name is not overwritten.
         * Selectable names are written alone when there is one, quoted and space-separated when
         * there are several: a.txt and b.txt become "a.txt" "b.txt". With null, an OPEN dialog
         * clears a name that exists in the new current directory.
         */
        private void updateFileNameField(final List<File> files) {

            if(dialogType == DialogType.SAVE &&
                    (files == null || files.isEmpty() || files.get(0).isDirectory())) {
                return;
            }

            if(files != null) {
                final List<String> fileNames = new ArrayList<>();
                for(final File file : files) {
                    if(isSelectable(file)) {
                        fileNames.add(file.getName());
                    }
                }
                String names = "";
                if(fileNames.size() == 1) {
                    names = fileNames.get(0);
                }
                else {
                    for(final String name : fileNames) {
                        names += "\"" + name + "\" ";
                    }
                }
                fileNameField.setText(names.trim());
            }
            else {
                if(dialogType == DialogType.OPEN) {
                    // Old selection can not be used anymore
                    final String fileName = fileNameField.getText();
                    if(fileName != null && !fileName.isEmpty()) {
                        if(new File(currentDirectory, fileName).exists()) {
                            fileNameField.setText(null);
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds the combo from the filter's description and the all-files option; a blank
         * placeholder is added when neither applies so the combo never ends up empty.
         */
        private void updateFileFilters() {
            fileTypeCombo.removeAllItems();
            if(fileFilter != null) {
                fileTypeCombo.addItem(fileFilter.getDescription());
            }
            if(allFilesOptionVisible) {
                fileTypeCombo.addItem(allFilesFilter.getDescription());
            }
            if(fileTypeCombo.getItemCount() == 0) {
                fileTypeCombo.addItem("  ");
            }
        }

        /**
         * Revalidation and repaint let the layout adapt to the panel's new list or table
         * component.
         */
        private void setViewMode(final FileBrowserPanel.ViewMode viewMode) {
            fileList.setMode(viewMode);
            revalidate();
            repaint();
        }

        /**
         * A cancelled name dialog ends without changes, and a failed creation shows the error as a
         * warning. On success the list is reloaded and the new folder is selected in it and in the
         * name field.
         */
        private void createNewFolder() {

            if(newFolderDialog == null) {
                newFolderDialog = new FileNameDialog(FileChooserDialog.this);
            }
            newFolderDialog.setPlainName(null);
            newFolderDialog.setVisible(true);
            if(newFolderDialog.isCancelled()) {
                return;
            }

            final File folder = new File(currentDirectory, newFolderDialog.getFileName());
            try {
                FileUtils.createDirectory(folder);
            }
            catch(final AppException e) {
                MessageDialogs.showWarning(FileChooserDialog.this, e.getError());
                return;
            }

            reloadFileList();
            fileList.selectFile(folder);
            selectFile(folder);
        }

        /**
         * Copies the list selection into the name field; the guard drops nested calls while one is
         * running.
         */
        private void updateSelection() {

            if(updatingSelection) {
                return;
            }
            updatingSelection = true;
            updateFileNameField(fileList.getSelectedFiles());
            updatingSelection = false;
        }

        /**
         * Enter or double-click: with the name field focused it confirms at once; otherwise a
         * single directory is opened and a single file is confirmed, while several selected
         * entries do nothing.
         */
        private void activateSelection() {
            if(fileNameField.hasFocus()) {
                saveData();
                return;
            }
            final List<File> files = fileList.getSelectedFiles();
            if(files.size() == 1) {
                if(files.get(0).isDirectory()) {
                    navigateTo(files.get(0));
                }
                else {
                    saveData();
                }
            }
        }

        /**
         * SAVE accepts only non-directories. OPEN accepts regular files in FILES mode, directories
         * in DIRECTORIES mode and anything in ALL mode.
         */
        private boolean isSelectable(final File file) {
            if(dialogType == DialogType.SAVE) {
                return !file.isDirectory();
            }
            boolean selectable;
            switch(selectionMode) {
                case FILES:
                    selectable = file.isFile();
                    break;
                case DIRECTORIES:
                    selectable = file.isDirectory();
                    break;
                default:
                    selectable = true;
            }
            return selectable;
        }

        /**
         * Decides list membership; null is never shown, directories must be navigable, and the
         * file filter when set has the last word.
         */
        private boolean isShown(final File file) {
            if(file == null) {
                return false;
            }
            if(hiddenFilesVisible && file.isHidden()) {
                return false;
            }
            if(file.isDirectory() && !isNavigable(file)) {
                return false;
            }
            return fileFilter == null || fileFilter.accept(file);
        }

        /**
         * Without a location provider every location counts as navigable.
         */
        private boolean isNavigable(final File file) {
            return locationProvider == null || locationProvider.accepts(file);
        }

        /**
         * Registers every action under its command name; the toolbar, both popups, the Delete key
         * and the update methods all fetch these same instances.
         */
        private class ActionRegistry extends ActionProvider {

            ActionRegistry() {

                super();

                // File and view actions
                this.addAction(new FolderLevelUpAction());
                this.addAction(new FolderHomeAction());
                this.addAction(new FolderNewAction());
                this.addAction(new ViewChangeAction());
                this.addAction(new ViewHiddenFilesAction());
                this.addAction(new ViewRefreshAction());
                this.addAction(new ImageViewAction());
                this.addAction(new FolderOpenAction());
                this.addAction(new FileRenameAction());
                this.addAction(new FileDeleteAction());

            }

            /**
             * Only records availability: level up needs a navigable parent, home needs a home
             * directory other than the current one that is navigable. The enabled state is applied
             * later by each action's updateEnabled.
             */
            public void updateActionStates() {

                // Update the folder navigation actions
                File currentDirectory = ChooserPanel.this.currentDirectory;
                if(currentDirectory != null) {
                    currentDirectory = currentDirectory.getAbsoluteFile();
                }
                final boolean levelUpEnabled =
                        (currentDirectory != null
                                && currentDirectory.getParentFile() != null
                                && isNavigable(currentDirectory.getParentFile()));
                final boolean homeEnabled =
                        (homeDirectory != null
                                && !homeDirectory.equals(currentDirectory)
                                && isNavigable(homeDirectory));

                ((FolderLevelUpAction) this.getAction("FolderLevelUpAction")).setLevelUpAvailable(levelUpEnabled);
                ((FolderHomeAction) this.getAction("FolderHomeAction")).setHomeAvailable(homeEnabled);

            }

            /**
             * Forwards the caller's choice to the new-folder action's availability flag.
             */
            public void setFolderActionsEnabled(final boolean enabled) {
                ((FolderNewAction) this.getAction("FolderNewAction"))
                        .setCreateAvailable(enabled);
            }

        }

        /**
         * The toolbar shows the folder and view actions but not the file actions, which only
         * appear in the file popup.
         */
        private class NavigationToolBar extends ActionToolBar {

            private final ActionRegistry actionRegistry;

            NavigationToolBar(final ActionRegistry actionRegistry) {
                super();
                this.actionRegistry = actionRegistry;
                this.addAction(actionRegistry.getAction("FolderLevelUpAction"));
                this.addAction(actionRegistry.getAction("FolderHomeAction"));
                this.addAction(actionRegistry.getAction("FolderNewAction"));
                this.addSeparatorPanel();
                this.addAction(actionRegistry.getAction("ViewChangeAction"));
                this.addAction(actionRegistry.getAction("ViewHiddenFilesAction"));
                this.addAction(actionRegistry.getAction("ViewRefreshAction"));
                this.setBorderPainted(false);
            }

            /**
             * Keeps the toggle action in step with the view mode the list actually uses.
             */
            public void setViewMode(final FileBrowserPanel.ViewMode viewMode) {
                ((ViewChangeAction) actionRegistry.getAction("ViewChangeAction")).setViewMode(viewMode);
            }

            /**
             * Refreshes the hidden-files toggle's label and icon after the flag changes.
             */
            public void updateHiddenFilesState() {
                ((ViewHiddenFilesAction) actionRegistry.getAction("ViewHiddenFilesAction")).updateName();
            }

            /**
             * Runs the refresh action directly with a null event, which it does not read.
             */
            public void refresh() {
                ((ViewRefreshAction) actionRegistry.getAction("ViewRefreshAction")).actionPerformed(null);
            }

        }

        /**
         * Folder popup entry that moves one level up; the availability flag comes from
         * updateActionStates.
         */
        private class FolderLevelUpAction extends nl.oblano.application.actions.FolderLevelUpAction {

            private boolean enabled;

            @Override
            public void actionPerformed(final ActionEvent e) {
                navigateTo(currentDirectory.getParentFile());
            }

            public void setLevelUpAvailable(final boolean available) {
                this.enabled = available;
            }

            /**
             * Enabled only when available and nothing is selected, since the folder popup belongs
             * to the empty-area context.
             */
            public void updateEnabled() {
                final boolean nothingSelected = fileList.getSelectedFiles().size() == 0;
                setEnabled(enabled && nothingSelected);
            }

        }

        /**
         * Navigates to the home directory; enabled under the same rule as level up.
         */
        private class FolderHomeAction extends nl.oblano.application.actions.FolderHomeAction {

            private boolean enabled;

            @Override
            public void actionPerformed(final ActionEvent e) {
                navigateTo(homeDirectory);
            }

            public void setHomeAvailable(final boolean available) {
                enabled = available;
            }

            public void updateEnabled() {
                final boolean nothingSelected = fileList.getSelectedFiles().size() == 0;
                setEnabled(enabled && nothingSelected);
            }

        }

        /**
         * Creates a folder in the current directory; the caller controls availability through
         * setNewFolderEnabled.
         */
        private class FolderNewAction extends nl.oblano.application.actions.FolderNewAction {

            private boolean enabled;

            @Override
            public void actionPerformed(final ActionEvent e) {
                createNewFolder();
            }

            public void setCreateAvailable(final boolean available) {
                enabled = available;
            }

            public void updateEnabled() {
                final boolean nothingSelected = fileList.getSelectedFiles().size() == 0;
                setEnabled(enabled && nothingSelected);
            }

        }

        /**
         * Toggles between list and details view; its label and icon always offer the other mode.
         */
        private class ViewChangeAction extends AppAction {

            private FileBrowserPanel.ViewMode viewMode;

            ViewChangeAction() {
                super();
                this.setActionCommand("ViewChangeAction");
            }

            /**
             * Switches the panel first and then relabels the action, so the next click goes back
             * the other way.
             */
            @Override
            public void actionPerformed(final ActionEvent e) {
                if(viewMode == FileBrowserPanel.ViewMode.LIST) {
                    FileChooserDialog.ChooserPanel.this.setViewMode(FileBrowserPanel.ViewMode.DETAILS);
                    setViewMode(FileBrowserPanel.ViewMode.DETAILS);
                }
                else {
                    FileChooserDialog.ChooserPanel.this.setViewMode(FileBrowserPanel.ViewMode.LIST);
                    setViewMode(FileBrowserPanel.ViewMode.LIST);
                }
            }

            /**
             * In LIST mode the action offers Details, otherwise it offers List.
             */
            public void setViewMode(final FileBrowserPanel.ViewMode viewMode) {
                this.viewMode = viewMode;
                if(viewMode == FileBrowserPanel.ViewMode.LIST) {
                    this.setName(Literals.literal("Action|View|Details"));
                    this.setTooltip(Literals.literal("Action|View|Details"));
                    this.setIcons(IconLibrary.IconName.VIEW_DETAILS);
                }
                else {
                    this.setName(Literals.literal("Action|View|List"));
                    this.setTooltip(Literals.literal("Action|View|List"));
                    this.setIcons(IconLibrary.IconName.VIEW_LIST);
                }
            }

        }

        /**
         * Flips the hidden-files flag, updates its own label and reloads the list.
         */
        private class ViewHiddenFilesAction extends AppAction {

            ViewHiddenFilesAction() {
                super();
                this.setActionCommand("ViewHiddenFilesAction");
                updateName();
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                setHiddenFilesVisible(!hiddenFilesVisible);
                reloadFileList();
            }

            public void updateName() {
                if(hiddenFilesVisible) {
                    this.setName(Literals.literal("Action|View|ShowHiddenFiles"));
                    this.setTooltip(Literals.literal("Action|View|ShowHiddenFiles"));
                    this.setIcons(IconLibrary.IconName.VISIBLE);
                }
                else {
                    this.setName(Literals.literal("Action|View|HideHiddenFiles"));
                    this.setTooltip(Literals.literal("Action|View|HideHiddenFiles"));
                    this.setIcons(IconLibrary.IconName.INVISIBLE);
                }
            }

        }

        /**
         * Reloads the current directory while keeping the selection. If the directory no longer
         * exists it navigates to the nearest existing ancestor, and does nothing when none exists.
         */
        private class ViewRefreshAction extends RefreshAction {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if(currentDirectory.isDirectory()) {
                    final List<File> selection = fileList.getSelectedFiles();
                    reloadFileList();
                    fileList.selectFiles(selection);
                    updateSelection();
                }
                else {
                    File parent = currentDirectory.getParentFile();
                    while(parent != null) {
                        if(parent.isDirectory()) {
                            navigateTo(parent);
                            return;
                        }
                        parent = parent.getParentFile();
                    }
                }
            }

        }

        /**
         * Bound to Enter in the panel's input map; the command name doubles as the action map key.
         */
        private class EnterAction extends AppAction {

            public EnterAction() {
                super();
                setActionCommand("EnterAction");
                setAccelerator(KeyStroke.getKeyStroke("ENTER"));
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                activateSelection();
            }

        }

        /**
         * Navigates when the user picks another folder in the combo, unless the change came from
         * updateFileList.
         */
        private class FileComboListener implements ActionListener {

            private boolean suppressed;

            @Override
            public void actionPerformed(final ActionEvent e) {

                if(suppressed) { return; }

                // Choosing the folder already shown does nothing, which avoids a needless reload.
                final File selectedFile = (File) directoryCombo.getSelectedItem();
                if(selectedFile.equals(currentDirectory)) {
                    return;
                }

                // A folder the location provider rejects is not opened; the combo is set back to
                // the current directory.
                if(isNavigable(selectedFile)) {
                    navigateTo(selectedFile);
                }
                else {
                    directoryCombo.setFolder(currentDirectory);
                }

            }

            public void setSuppressed(final boolean suppressed) {
                this.suppressed = suppressed;
            }

        }

        /**
         * Ignores events while the selection is still being adjusted, so the name field is updated
         * once per finished change.
         */
        private class FileSelectionListener implements ListSelectionListener {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                if(!e.getValueIsAdjusting()) {
                    updateSelection();
                }
            }

        }

        /**
         * Handles double-clicks and context menus on the list, the table and the empty viewport
         * area.
         */
        private class FileListMouseListener extends MouseAdapter {

            private final ActionRegistry actionRegistry;

            private final ActionPopupMenu folderPopup;
            private final ActionPopupMenu filePopup;

            FileListMouseListener(final ActionRegistry actionRegistry) {

                super();

                this.actionRegistry = actionRegistry;

                // Create the folder popup menu
                folderPopup = new ActionPopupMenu();
                folderPopup.add(actionRegistry.getAction("FolderLevelUpAction"));
                folderPopup.add(actionRegistry.getAction("FolderHomeAction"));
                folderPopup.add(actionRegistry.getAction("FolderNewAction"));
                folderPopup.addSeparator();
                folderPopup.add(actionRegistry.getAction("ViewChangeAction"));
                folderPopup.add(actionRegistry.getAction("ViewHiddenFilesAction"));
                folderPopup.add(actionRegistry.getAction("ViewRefreshAction"));

                // Create the file popup menu
                filePopup = new ActionPopupMenu();
                filePopup.add(actionRegistry.getAction("FolderOpenAction"));
                filePopup.add(actionRegistry.getAction("ImageViewAction"));
                filePopup.addSeparator();
                filePopup.add(actionRegistry.getAction("FileRenameAction"));
                filePopup.add(actionRegistry.getAction("FileDeleteAction"));

                // Register the popup menus
                PopupMenuRegistry.getInstance().register(folderPopup);
                PopupMenuRegistry.getInstance().register(filePopup);

            }

            /**
             * Popup triggers fire on press on some platforms and on release on others, so all
             * three mouse events go through the same handler.
             */
            @Override
            public void mouseClicked(final MouseEvent e) {
                showPopupMenu(e);
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                showPopupMenu(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                showPopupMenu(e);
            }

            /**
             * A double-click is consumed and activates the selection before any popup check.
             * Otherwise only popup triggers continue: clicks on empty space or away from a row
             * clear the selection and show the folder popup, clicks on an entry show the file
             * popup.
             */
            private void showPopupMenu(final MouseEvent e) {

                if(KeyboardShortcuts.isDoubleClick(e)) {
                    e.consume();
                    activateSelection();
                    return;
                }

                if(!e.isPopupTrigger()) {
                    return;
                }

                boolean hasSelection = false;

                // A click in the viewport outside the view clears the selection, so hasSelection
                // stays false and the folder popup appears.
                if(e.getSource() instanceof JViewport) {
                    final JViewport viewport = (JViewport) e.getSource();
                    final Component view = viewport.getView();
                    if(view instanceof FileTableView) {
                        ((FileTableView) view).getSelectionModel().clearSelection();
                    }
                    else if(view instanceof FileListView) {
                        ((FileListView) view).getSelectionModel().clearSelection();
                    }
                }
                else if(e.getSource() instanceof FileTableView) {
                    final FileTableView tv = (FileTableView) e.getSource();
                    KeyboardShortcuts.selectRowOnPopup(tv, e);
                    hasSelection = tv.getSelectedFiles().size() > 0;
                }
                else if(e.getSource() instanceof FileListView) {
                    final FileListView lv = (FileListView) e.getSource();
                    // locationToIndex returns the nearest cell even below the last entry, so the
                    // point must also lie in the cell's bounds. For an empty list the index is -1
                    // and the check stops before using the bounds.
                    final int index = lv.locationToIndex(e.getPoint());
                    final Rectangle bounds = lv.getCellBounds(index, index);
                    if(index != -1 && bounds.contains(e.getPoint())) {
                        boolean isSelected = false;
                        // Right-clicking an entry that is already part of a multiple selection
                        // keeps that selection; otherwise only the clicked entry becomes selected.
                        for(final int i : lv.getSelectionModel().getSelectedIndices()) {
                            if(i == index) {
                                isSelected = true;
                                break;
                            }
                        }
                        if(!isSelected) {
                            lv.getSelectionModel().setSelectionInterval(index, index);
                        }
                    }
                    else {
                        lv.clearSelection();
                    }
                    hasSelection = lv.getSelectedFiles().size() > 0;
                }

                // Each menu's actions recompute their enabled state right before the menu is
                // shown, from the selection that was just adjusted.
                if(!hasSelection) {
                    final FolderLevelUpAction levelUpAction = (FolderLevelUpAction) actionRegistry.getAction("FolderLevelUpAction");
                    final FolderHomeAction homeAction = (FolderHomeAction) actionRegistry.getAction("FolderHomeAction");
                    final FolderNewAction newAction = (FolderNewAction) actionRegistry.getAction("FolderNewAction");
                    levelUpAction.updateEnabled();
                    homeAction.updateEnabled();
                    newAction.updateEnabled();
                    folderPopup.showAt(e);
                }
                else {
                    final FolderOpenAction openAction = (FolderOpenAction) actionRegistry.getAction("FolderOpenAction");
                    final ImageViewAction imageAction = (ImageViewAction) actionRegistry.getAction("ImageViewAction");
                    final FileRenameAction renameAction = (FileRenameAction) actionRegistry.getAction("FileRenameAction");
                    final FileDeleteAction deleteAction = (FileDeleteAction) actionRegistry.getAction("FileDeleteAction");
                    openAction.updateEnabled();
                    imageAction.updateEnabled();
                    renameAction.updateEnabled();
                    deleteAction.updateEnabled();
                    filePopup.showAt(e);
                }

            }

        }

        /**
         * Enabled and effective only when exactly one directory is selected.
         */
        private class FolderOpenAction extends nl.oblano.application.actions.FolderOpenAction {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<File> files = fileList.getSelectedFiles();
                if(files.size() == 1 && files.get(0).isDirectory()) {
                    navigateTo(files.get(0));
                }
            }

            public void updateEnabled() {
                final List<File> files = fileList.getSelectedFiles();
                setEnabled(files.size() == 1 && files.get(0).isDirectory());
            }

        }

        /**
         * The image viewer is created once and reused; it opens at the first selected file.
         */
        private class ImageViewAction extends AppAction {

            private ImageDialog imageViewer;

            ImageViewAction() {
                super();
                this.setName(Literals.literal("Action|Image|View"));
                this.setActionCommand("ImageViewAction");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                final List<File> files = fileList.getSelectedFiles();
                if(imageViewer == null) {
                    imageViewer = new ImageDialog(FileChooserDialog.this);
                }
                imageViewer.showImages(files, 0);
            }

            /**
             * Enabled only for a non-empty selection in which every entry is an image file.
             */
            public void updateEnabled() {
                final List<File> files = fileList.getSelectedFiles();
                boolean enabled = !files.isEmpty();
                for(final File file : files) {
                    if(!ImageUtils.isImageFile(file)) {
                        enabled = false;
                        break;
                    }
                }
                setEnabled(enabled);
            }

        }

        /**
         * Renames exactly one selected entry using the shared name dialog; a cancel or a failed
         * rename leaves the list as it was.
         */
        private class FileRenameAction extends RenameAction {

            @Override
            public void actionPerformed(final ActionEvent e) {

                final List<File> files = fileList.getSelectedFiles();
                if(files.size() != 1) {
                    return;
                }
                final File file = files.get(0);

                if(newFolderDialog == null) {
                    newFolderDialog = new FileNameDialog(FileChooserDialog.this);
                }
                // Folders are prefilled as a plain name and files as a file name, which the name
                // dialog treats differently.
                if(file.isDirectory()) {
                    newFolderDialog.setPlainName(file.getName());
                }
                else {
                    newFolderDialog.setFileName(file.getName());
                }
                newFolderDialog.setVisible(true);
                if(newFolderDialog.isCancelled()) {
                    return;
                }

                final File renamed;
                try {
                    renamed = FileUtils.renameFile(file, newFolderDialog.getFileName());
                }
                catch(final AppException ex) {
                    MessageDialogs.showWarning(FileChooserDialog.this, ex.getError());
                    return;
                }

                // Reloading before selecting makes sure the renamed entry exists in the list.
                reloadFileList();
                fileList.selectFile(renamed);

            }

            public void updateEnabled() {
                final List<File> files = fileList.getSelectedFiles();
                setEnabled(files.size() == 1);
            }

        }

        /**
         * Confirms and then deletes the selection in the background, reloading the list when
         * anything was removed.
         */
        private class FileDeleteAction extends DeleteAction {

            @Override
            public void actionPerformed(final ActionEvent e) {

                List<File> files = fileList.getSelectedFiles();
                // Selections above 100 entries are refused with a message and cleared; for example
                // 101 entries delete nothing.
                if(files.size() > 100) {
                    MessageDialogs.showInformation(FileChooserDialog.this,
                            new MessageKey("Msg|MaximumDeleteFiles", 100));
                    fileList.selectFiles(Collections.emptyList());
                    return;
                }

                // Several entries get a generic confirmation; one entry gets a folder or file
                // message naming it.
                Translatable text = Literals.literal("Msg|ConfirmDeleteFiles");
                if(files.size() == 1) {
                    final File file = files.get(0);
                    if(file.isDirectory()) {
                        text = new MessageKey("Msg|ConfirmDeleteFolder", file.getName());
                    }
                    else {
                        text = new MessageKey("Msg|ConfirmDeleteFile", file.getName());
                    }
                }
                if(!MessageDialogs.confirm(FileChooserDialog.this, text)) {
                    return;
                }

                // The worker is started before the busy dialog is shown, and its done method hides
                // that dialog.
                progressDialog = MessageDialogs.getBusyDialog(FileChooserDialog.this,
                        Literals.literal("Progress|DeletingFiles"));

                final DeleteFilesWorker worker = new DeleteFilesWorker(files);
                worker.execute();
                progressDialog.setVisible(true);

                boolean success = false;
                try {
                    // Returns once the background work has ended; a failed trash move or deletion
                    // arrives wrapped in ExecutionException and is reported as an error.
                    worker.get();
                    success = true;
                }
                catch(final ExecutionException ex) {
                    MessageDialogs.showError(FileChooserDialog.this,
                            Literals.literal("Msg|FailedToDeleteFiles"));
                }
                catch(final InterruptedException ex) {
                    // Ignore this
                }
                // After a partial failure the list is still reloaded if any entry is gone: with
                // three files where the second fails, the first no longer exists.
                if(!success) {
                    // Refresh when at least one of the files is gone
                    for(final File file : files) {
                        if(!file.exists()) {
                            success = true;
                            break;
                        }
                    }
                }

                if(success) {
                    reloadFileList();
                }

            }

            public void updateEnabled() {
                final List<File> files = fileList.getSelectedFiles();
                setEnabled(!files.isEmpty());
            }

        }

        /**
         * Moves the files to the system trash when the desktop supports it, and otherwise deletes
         * them permanently.
         */
        private final class DeleteFilesWorker extends SwingWorker<Object, Object> {

            private final List<File> files;

            DeleteFilesWorker(final List<File> files) {
                super();
                this.files = files;
            }

            @Override
            protected Object doInBackground() throws IllegalArgumentException, AppException {
                final Desktop desktop = Desktop.getDesktop();
                if(desktop.isSupported(Desktop.Action.MOVE_TO_TRASH)) {
                    for(final File file : files) {
                        // A false result becomes an exception carrying the path, which get() on
                        // the event thread reports.
                        if(!desktop.moveToTrash(file)) {
                            throw new IllegalArgumentException(file.getPath());
                        }
                    }
                }
                else {
                    deleteFiles(files);
                }
                return null;
            }

            /**
             * Runs on the event dispatch thread after the background work ends, whether or not it
             * failed.
             */
            @Override
            protected void done() {
                progressDialog.setVisible(false);
            }

            /**
             * Directories go through deleteDirectory and everything else through deleteFile; the
             * first AppException ends the loop.
             */
            private static void deleteFiles(final List<File> files) throws AppException {
                for(final File file : files) {
                    if(file.isDirectory()) {
                        FileUtils.deleteDirectory(file);
                    }
                    else {
                        FileUtils.deleteFile(file);
                    }
                }
            }

        }

    }

    /**
     * The window activation listener to ensure the view is refreshed after moving out of focus.
     */

    private class WindowActivationListener extends WindowAdapter {

        /**
         * Set when the window loses focus and cleared after the refresh that follows, so each
         * return to the window refreshes once.
         */
        private boolean activated;

        @Override
        public void windowActivated(WindowEvent e) {
            // Files may have changed while another window had focus, so the view is refreshed on
            // return.
            if(activated) {
                chooserPanel.refreshView();
                activated = false;
            }
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            activated = true;
        }

        /**
         * Called from setVisible so showing or hiding the dialog does not itself trigger a
         * refresh.
         */
        public void reset() {
            activated = false;
        }

    }

}
