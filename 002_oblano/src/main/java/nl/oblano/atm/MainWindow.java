/*
 * Hosts the main frame for one family tree document. The constructor wires settings, services, the
 * action manager, menu, toolbar, bottom panel, tree view and child windows, then registers the
 * window on the event bus for seven event types. openFile follows construction: it shows the
 * window, runs first-use setup and loads the given or last .atm file. loadFamilyTree prepares the
 * view for a document already set on the window, and a CLOSED lifecycle event undoes that through
 * closeFamilyTree. Person selection runs through showPersonWithDetails, which updates the
 * selection history, main panel, tree view and fact editor; the cached screen layout decides which
 * TreeView is built.
 */
package nl.oblano.atm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import nl.oblano.event.EventListener;
import nl.oblano.application.ActionProvider;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.Document;
import nl.oblano.application.undo.DocumentFileEvent;
import nl.oblano.application.undo.DocumentComponent;
import nl.oblano.application.event.ShortcutChangeEvent;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.FileHistory;
import nl.oblano.application.data.Library;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.dialog.LanguageDialog;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.ProgramDataFactory;
import nl.oblano.application.ui.ScreenUtils;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.atm.actions.DiagnosticsAction;
import nl.oblano.atm.actions.ShowAutocompleteManagerAction;
import nl.oblano.atm.actions.ShowEventsAction;
import nl.oblano.atm.actions.ShowFileMonitorAction;
import nl.oblano.atm.actions.ShowWindowSizeAction;
import nl.oblano.atm.actions.ShowWindowsAction;
import nl.oblano.atm.actions.SwitchLanguageAction;
import nl.oblano.atm.event.PersonsLoadedEvent;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.data.general.Size;
import nl.oblano.atm.data.general.ScreenLayout;
import nl.oblano.atm.dialog.ScanPagesDialog;
import nl.oblano.atm.gui.main.MainPanel;
import nl.oblano.atm.editor.field.MenuBar;
import nl.oblano.atm.editor.field.MainToolBar;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.ui.DialogManager;
import nl.oblano.atm.gui.tree.TreeView;
import nl.oblano.atm.gui.tree.large.LargeTreeView;
import nl.oblano.atm.gui.tree.small.SmallTreeView;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.DocumentMonitor;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.atm.filter.Services;
import nl.oblano.atm.io.FamilyTreeFileLock;
import nl.oblano.atm.io.FolderManager;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppPaths;
import nl.oblano.util.AppRegistry;
import nl.oblano.util.Platform;
import nl.oblano.io.FileUtils;

/**
 * Main program window.
 */
public final class MainWindow
        extends DocumentComponent<FamilyTreeDocument>
        implements EventListener {

    /**
     * Background colour passed with the locked-tree message in loadFamilyTree.
     */
    private static final Color highlightColor = new Color(255, 230, 128);
    /**
     * Supplies file loading, loop detection, autocomplete services and the version checker used
     * below.
     */
    private final Services fileHandler;
    private final MainPanel mainPanel = new MainPanel();
    private final PanelManager factEditor;
    private final PersonListWindow dataWindow;
    private final PersonListFormatter selectionManager;
    private final DialogManager navigator;
    private final DocumentMonitor documentMonitor;
    /**
     * programSettings, recentFiles and screenLayout are built by their getters on first use and
     * cached.
     */
    private Library programSettings;
    private FileHistory recentFiles;
    private TreeView treeView;
    private Size screenLayout;
    /**
     * True only while exit runs, so closeWindow can tell a plain close request from the close
     * issued by the exit action.
     */
    private boolean exiting;

    /**
     * Order matters: settings are set before anything reads getSettings, and the action manager
     * exists before the loop detector registration reads it through getViewModel.
     */
    public MainWindow() {

        // create window

        setTitle(getAppTitle());

        // set settings

        setApplicationSettings(new AncestorTreeManagerSettings());

        // set file handler

        fileHandler = new Services(this);

        // set selection history (the panels built below register with it)

        selectionManager = new PersonListFormatter();

        // set action provider

        setActionManager(new ActionManager(this));
        // A loop error switches the tree reports off until it is fixed
        fileHandler.getLoopDetector().register(getViewModel());

        // create other components

        setJMenuBar(new MenuBar(this));

        // The toolbar goes in the header and the main panel at the bottom; the tree view is added
        // after the fact editor exists.
        setHeaderPanel(new MainToolBar(this));
        add(mainPanel, BorderLayout.SOUTH);

        factEditor = new PanelManager(this);

        // The first tree view follows getScreenLayout, which resolves the stored setting once and
        // caches it. fitWindowSize then packs the frame around the view.
        treeView = createTreeView(getScreenLayout());
        add(treeView);
        fitWindowSize();

        // create other components

        dataWindow = new PersonListWindow(this);
        navigator = new DialogManager(this);
        // The monitor starts without a document; loadFamilyTree and closeFamilyTree set and clear
        // it.
        documentMonitor = new DocumentMonitor(this);

        // set event source

        selectionManager.register(getEventBus());

        // The window receives only these seven event types from the bus, and handleEvent
        // dispatches on them. A new type must therefore be added both here and there.
        final List<Class<? extends EventObject>> list = new ArrayList<>();
        list.add(ApplicationEvent.class);
        list.add(DocumentFileEvent.class);
        list.add(FamilyTreeFileLock.FileLockEvent.class);
        list.add(ApplicationSettings.PropertyEvent.class);
        list.add(ShortcutChangeEvent.class);
        list.add(PersonsLoadedEvent.class);
        list.add(PropertyChangeEvent.class);
        getEventBus().registerForTypes(this, list);

        // print debug info

        LOG.info(Messages.getText("Info|ProgramDirectory", AppEnvironment.getHomeDir()));
        // The same two log lines are written again when this option changes in handleEvent.
        if ( getSettings().getOptionValue("UseRootDirectory") ) {
            LOG.info(Messages.getText("Info|RootDirectory", AppEnvironment.getAppDir()));
        } else {
            LOG.info(Messages.getText("Info|RootDirectoryNotUsed"));
        }

        // On Linux only, logs the GDK_SCALE value (null when unset) and whether the two DPI option
        // files exist in the home directory.
        if ( Platform.isLinux() ) {
            final String scaleFactor = System.getenv("GDK_SCALE");
            final File normalDpiFile = new File(AppEnvironment.getHomeDir(), "options/Normal-DPI");
            final File highDpiFile = new File(AppEnvironment.getHomeDir(), "options/High-DPI");
            LOG.info(Messages.getText("Info|HighDpiData", scaleFactor, normalDpiFile.isFile(), highDpiFile.isFile()));
        }

        // The guard keeps the registry lookup and message building out of non-debug runs.
        if ( LOG.isDebugEnabled() ) {
            LOG.debug(Messages.getText("Info|AdministrationDirectory", AppRegistry.getDataDirectory()));
        }

        // clear the GEDCOM file history
        getRecentFiles().clearFiles("GedcomFile");

        // other initializations

        getSettings().getDebugGroups().applyLogLevels();

        // create key bindings

        if ( AppEnvironment.isDeveloperRole() ) {
            // Installs the extra actions only when AppEnvironment grants the developer role.
            installKeyBindings();
        }

    }

    public String getAppId() {
        return "AncestorTreeManager";
    }

    public String getAppTitle() {
        return "Ancestor Tree Manager";
    }

    public File getAppDirectory() {
        return AppEnvironment.getHomeDir();
    }

    @Override
    public File getIconFile() {
        return AppPaths.getLogoFile(getAppId());
    }

    @Override
    public Library getProgramInfo() {
        if ( programSettings == null ) {
            programSettings = createProgramSettings();
        }
        return programSettings;
    }

    public AncestorTreeManagerSettings getSettings() {
        return (AncestorTreeManagerSettings)super.getApplicationSettings();
    }

    public ActionManager getViewModel() {
        return (ActionManager)super.getActionManager();
    }

    public MainPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * The warnings, such as a newer program version, are shown in the main panel.
     */
    public MainPanel getWarningBar() {
        return mainPanel;
    }

    /**
     * The flag is true only for the duration of the trigger call, which runs the exit action
     * synchronously.
     */
    public void exit() {
        exiting = true;
        getViewModel().trigger("FileExitAction");
        exiting = false;
    }

    /**
     * Closing the window goes through exit, whose action closes the window again while exiting is
     * true. The family tree is closed first, which asks to save changes; when that is cancelled
     * the document stays and the program keeps running.
     */
    @Override
    public void closeWindow() {
        // A close request not started by exit is rerouted through it, so every close passes
        // through FileExitAction.
        if ( !exiting ) {
            exit();
            return;
        }
        // The document is checked twice because the close action in between may leave it set.
        if ( getDocument() != null ) {
            getViewModel().trigger("FileCloseAction");
        }
        if ( getDocument() == null ) {
            closeWindows();
            super.closeWindow();
        }
    }

    /**
     * Only log viewer windows and PersonListWindow instances among the owned windows are closed
     * here; other windows are not touched.
     */
    public void closeWindows() {

        // close child windows
        for ( final Window window : getWindows() ) {
            // Child log viewers and data windows are closed as child windows: they save their
            // state and are disposed.
            if ( window instanceof nl.oblano.logviewer.MainWindow logViewer ) {
                // Fully qualified because this class is also named MainWindow.
                logViewer.closeWindow();
            } else if ( window instanceof PersonListWindow childDataWindow ) {
                childDataWindow.closeWindow();
            }
        }

    }

    @Override
    public void handleEvent(final EventObject event) {

        // Events from the person panel only refresh the panel. Other property events matter only
        // when named PersonList: a non-null new value means a person was added, a null one that a
        // person was removed.
        if ( event instanceof PropertyChangeEvent propertyEvent ) {
            if ( propertyEvent.getSource() == getMainPanel().getPersonPanel() ) {
                getMainPanel().refreshPanel();
            } else if ( propertyEvent.getPropertyName().equals("PersonList") ) {
                // An added person is shown only when nothing is selected yet, so adding never
                // moves an existing selection.
                if ( propertyEvent.getNewValue() != null ) { // person is added
                    if ( getViewModel().getSelectedPerson() == null ) {
                        showPersonWithDetails((Person)propertyEvent.getNewValue(), LinkData.NONE);
                    }
                } else { // person is removed
                    // The selection is read before the removed person leaves the history. If it
                    // was that person, the selection read again afterwards is shown, falling back
                    // to the tree's first person when it is null.
                    final Person person = getViewModel().getSelectedPerson();
                    getSelectionManager().remove((Person)propertyEvent.getOldValue());
                    if ( person == propertyEvent.getOldValue() ) {
                        Person np = getViewModel().getSelectedPerson();
                        if ( np == null ) {
                            np = getGenealogyData().getFirstPerson();
                        }
                        showPersonWithDetails(np, LinkData.NONE);
                    }
                }
                updatePersonCount();
            }
        } else if ( event instanceof ApplicationEvent applicationEvent ) {
            // Only the CLOSED lifecycle state is handled; other states are ignored.
            if ( applicationEvent.getState() == Document.LifecycleState.CLOSED ) {
                closeFamilyTree();
            }
        } else if ( event instanceof FamilyTreeFileLock.FileLockEvent fileLockEvent ) {
            // At most one visible modal AppDialog, the first found, is made non-modal while the
            // question is asked, and it is made modal again afterwards whatever the answer.
            AppDialog modalDialog = null; // modal dialog that needs to be changed to non-modal
            for ( final Window window : getWindows() ) {
                if ( window instanceof AppDialog appDialog && appDialog.isVisible() && appDialog.isModal() ) {
                    modalDialog = appDialog;
                    modalDialog.setModal(false);
                    break;
                }
            }
            Translatable message = null;
            // A changed file takes precedence over an unlocked one; when neither holds, no
            // question is asked.
            if ( fileLockEvent.isChanged() ) { // the file is replaced
                message = Literals.literal("Confirm|ReloadFamilyTree");
            } else if ( fileLockEvent.isUnlocked() ) { // the file is unlocked
                message = Literals.literal("Confirm|UnlockFamilyTree");
            }
            if ( message != null ) {
                // On confirmation the current document is closed and detached before the event's
                // file is loaded again, so the loader starts with no document set.
                if ( MessageDialogs.confirm(this, message) ) {
                    // reopen document
                    getDocument().closeDocument();
                    setDocument(null);
                    fileHandler.getFileLoader().loadFile(fileLockEvent.getFile());
                }
            }
            if ( modalDialog != null ) {
                modalDialog.setModal(true);
            }
        } else if ( event instanceof DocumentFileEvent ) {
            // Any file event only refreshes the title, which shows the document's string form.
            updateTitle();
        } else if ( event instanceof ApplicationSettings.PropertyEvent propertyEvent ) {
            if ( propertyEvent.getPropertyName().equals("ScreenLayout") ) {
                // Goes through setScreenLayout, which rebuilds the tree view only when the
                // resolved Size differs.
                setScreenLayout(convertScreenLayout(getSettings().getScreenLayout()));
            } else if ( propertyEvent.getPropertyName().equals("DateStyle") ) {
                PanelManager.updateDateFormat(getTreeView());
            } else if ( propertyEvent.getPropertyName().equals("UseRootDirectory") ) {
                if ( getSettings().getOptionValue("UseRootDirectory") ) {
                    LOG.info(Messages.getText("Info|RootDirectory", AppEnvironment.getAppDir()));
                } else {
                    LOG.info(Messages.getText("Info|RootDirectoryNotUsed"));
                }
                // Turning the option on also creates the application directories and shows an
                // error dialog on failure; turning it off only logs.
                if ( getSettings().getOptionValue("UseRootDirectory") ) {
                    if ( !FolderManager.createAppDirectories() ) {
                        MessageDialogs.showError(this, Literals.literal("Msg|FailedToSetupEnvironment"));
                    }
                }
            }
        } else if ( event instanceof ShortcutChangeEvent shortcutEvent ) {
            // The new key stroke is applied under the same action name to both the main window and
            // the data window.
            final String actionName = shortcutEvent.getShortcut().getActionCommand();
            final KeyStroke keyStroke = shortcutEvent.getShortcut().getEffectiveKeyStroke();
            KeyboardShortcuts.replaceKeyStroke(this, actionName, keyStroke);
            KeyboardShortcuts.replaceKeyStroke(getDataWindow(), actionName, keyStroke);
        } else if ( event instanceof PersonsLoadedEvent ) {
            // An existing selection is kept; otherwise the reference person, else the first
            // person, is shown. The person count is updated in both cases.
            if ( getViewModel().getSelectedPerson() == null ) {
                // select a reference person or the first person and update the detail view
                final FamilyTree familyTree = getGenealogyData();
                Person selectedPerson = familyTree.getReferencePerson();
                if ( selectedPerson == null ) {
                    selectedPerson = familyTree.getFirstPerson();
                }
                if ( selectedPerson != null ) {
                    showPerson(selectedPerson);
                }
            }
            updatePersonCount();
        }

    }

    /**
     * False when no document is set.
     */
    public boolean isFamilyTreeLocked() {
        return getDocument() != null && getDocument().isLocked();
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * ProgramStarter calls this once after construction. The window is shown and the tree
     * refreshed before any setup dialog or file load.
     */
    public void openFile(final File file) {

        setVisible(true);
        treeView.refresh();

        // A missing data directory is treated as a first run: the language dialog is shown and the
        // resulting default locale is stored.
        if ( !AppEnvironment.getDataDir().exists() ) {
            showSetupDialog();
        }

        if ( getSettings().getOptionValue("UseRootDirectory") ) {
            if ( !FolderManager.createAppDirectories() ) {
                MessageDialogs.showError(this, Literals.literal("Msg|FailedToSetupEnvironment"));
            }
        }

        // Shown on every start while this option is on.
        if ( getSettings().getOptionValue("Show.Info.StatisScanPages") ) {
            new ScanPagesDialog(this).setVisible(true);
        }

        // An explicit file must end in .atm, compared case-insensitively, so "Tree.ATM" is
        // accepted. Any other file only gives a warning and nothing is loaded.
        if ( file != null ) {
            if ( file.getName().toLowerCase().endsWith(".atm") ) {
                fileHandler.getFileLoader().loadFile(file);
            } else {
                MessageDialogs.showWarning(this,
                        Literals.literal("Msg|OnlyAtmFileAllowed"));
            }
        } else {
            // With no file given, the newest AtmFile history entry is loaded when LoadLastFile is
            // on and that entry still exists as a regular file. No older entry is tried.
            if ( getSettings().getOptionValue("LoadLastFile") ) {
                final List<File> files = getRecentFiles().getFiles("AtmFile");
                if ( !files.isEmpty() && files.get(0).isFile() ) {
                    fileHandler.getFileLoader().loadFile(files.get(0));
                }
            }
        }

        // Runs after the load request whether or not a file was loaded.
        fileHandler.getAutocompleteServices().refresh();

        // Looks for a newer program version in the background
        fileHandler.getVersionChecker().start();

    }

    /**
     * Static so the splash can be built from it before any window exists; getProgramInfo caches
     * its own copy per window.
     */
    public static Library createProgramSettings() {
        return ProgramDataFactory.create(
                "AncestorTreeManager",
                "Ancestor Tree Manager",
                AppPaths.getDataFile("AncestorTreeManager"),
                AppPaths.getLicenseFile("AncestorTreeManager")
        );
    }

    /**
     * The history lives in the state directory and is created on first request.
     */
    public FileHistory getRecentFiles() {
        if ( recentFiles == null ) {
            recentFiles = new FileHistory(AppEnvironment.getStateDir());
        }
        return recentFiles;
    }

    /**
     * AUTO is resolved once, at the first call, and the result is cached until setScreenLayout
     * replaces it.
     */
    public Size getScreenLayout() {
        if ( screenLayout == null ) {
            screenLayout = convertScreenLayout(getSettings().getScreenLayout());
        }
        return screenLayout;
    }

    /**
     * Compared by identity, so passing the current Size does nothing. Otherwise the old view is
     * removed, and any reference taken earlier from getTreeView points to a component no longer
     * shown.
     */
    public void setScreenLayout(final Size layout) {
        if ( screenLayout != layout ) {
            screenLayout = layout;
            remove(treeView);
            treeView = createTreeView(screenLayout);
            add(treeView);
            revalidate();
            fitWindowSize();
        }
    }

    public PanelManager getFactEditor() {
        return factEditor;
    }

    public TreeView getTreeView() {
        return treeView;
    }

    public Services getFileHandler() {
        return fileHandler;
    }

    public DialogManager getNavigator() {
        return navigator;
    }

    /**
     * Passes null link data, so only the selection history and main panel change; the tree view
     * and editor keep their state.
     */
    public void showPerson(final Person person) {
        showPersonWithDetails(person, null);
    }

    public void showPersonWithDetails(final Person person, final LinkData linkData) {

        // A NullPerson, or a person not in the loaded tree, is ignored. A null person passes both
        // checks and is pushed and set as well.
        if ( person instanceof NullPerson ) {
            return;
        }

        if ( person != null && !getGenealogyData().containsPerson(person) ) {
            return;
        }

        getSelectionManager().push(person);
        getMainPanel().setPerson(person);
        // The window is brought to the front only for a real person.
        if ( person != null ) toFront();

        if ( linkData == null ) return;

        // The tree target is selected first. The editor then shows the first of entity, event or
        // linked Fact that is present, in that order.
        treeView.selectTarget(linkData.getTreeTarget());

        if ( linkData.getDetailsEntity() != null ) {
            factEditor.setEntity(linkData.getDetailsEntity());
        } else if ( linkData.getDetailsEvent() != null ) {
            factEditor.setLifeEvent(linkData.getDetailsEvent());
        } else if ( linkData.getLinkedObject() instanceof Fact fact ) {
            factEditor.showFact(fact);
        }

    }

    /**
     * Shows the data window and raises it above others.
     */
    public void showDataWindow() {
        dataWindow.setVisible(true);
        dataWindow.toFront();
    }

    /**
     * Affects only the data window's panel; the fact editor is switched separately through
     * setEditable.
     */
    public void setEditingEnabled(final boolean state) {
        dataWindow.getDataPanel().setEnabled(state);
    }

    public PersonListWindow getDataWindow() {
        return dataWindow;
    }

    /**
     * Returns null when no document is set or the document has no project.
     */
    public FamilyTree getGenealogyData() {
        final Project project = getFamilyTree();
        if ( project != null ) {
            return project.getGenealogyData();
        }
        return null;
    }

    public Project getFamilyTree() {
        final FamilyTreeDocument document = getDocument();
        if ( document != null ) {
            return document.getFamilyTree();
        }
        return null;
    }

    public PersonListFormatter getSelectionManager() {
        return selectionManager;
    }

    /**
     * Precondition: a document is set, since it is read without a null check. For a non-empty tree
     * the person shown is the id stored in settings for this file, else the id from the
     * administration's getModifiedBy, else the reference person, else the first person.
     */
    public void loadFamilyTree() {

        updateTitle();
        updatePersonCount();

        final FamilyTreeDocument document = getDocument();
        documentMonitor.setDocument(document);

        if ( !document.isLocked() ) {
            LOG.warn(Messages.getText("Msg|FamilyTreeLocked"));
            getMainPanel().showMessage(Literals.literal("Msg|FamilyTreeLocked"), highlightColor);
        }

        // Editing in the fact editor follows the document's lock state.
        factEditor.setEditable(!document.isLocked());

        final FamilyTree familyTree = document.getFamilyTree().getGenealogyData();
        if ( !familyTree.getPersons().isEmpty() ) {
            Person selectedPerson = null;
            if ( document.getFile() != null ) {
                // The id's first character is dropped and the rest parsed as a number, so "I42"
                // gives person 42. A null id is skipped, and an unparsable one falls through to
                // the next choice.
                final String id = getSettings().getSelectedPersonId(document.getFile());
                try {
                    if ( id != null ) {
                        selectedPerson = familyTree.getPerson(Integer.parseInt(id.substring(1)));
                    }
                } catch ( final Exception e ) {
                    // ignore; invalid id
                }
            }
            if ( selectedPerson == null ) {
                final String rootId = document.getFamilyTree().getAdministration().getModifiedBy();
                try {
                    if ( rootId != null ) {
                        selectedPerson = familyTree.getPerson(Integer.parseInt(rootId.substring(1)));
                    }
                } catch ( final Exception e ) {
                    // ignore; invalid id
                }
            }
            if ( selectedPerson == null ) {
                selectedPerson = familyTree.getReferencePerson();
            }
            if ( selectedPerson == null ) {
                selectedPerson = familyTree.getFirstPerson();
            }
            if ( selectedPerson != null ) {
                showPerson(selectedPerson);
            }
        }

        if ( document.isBatchMode() ) {
            document.setBatchMode(true);
        } else {
            // Outside batch mode, warns with a manual link when the tree's folder is not a
            // directory and FileUtils.startsWithRoot is false for it.
            final File familyTreeDirectory = document.getFamilyTree().getFamilyTreeSettings().getDirectory();
            if ( !familyTreeDirectory.isDirectory() && !FileUtils.startsWithRoot(familyTreeDirectory) ) {
                MessageDialogs.showWarning(
                        this,
                        new MessageKey("Msg|FamilyTreeDirectoryMissing", familyTreeDirectory),
                        ActionType.FOLDERS_FAMILY_TREE.getManualItem()
                );
            }
        }

    }

    /**
     * Undoes loadFamilyTree: detaches the document and clears the selection and editor. The file
     * lock is released by FamilyTreeDocument.closeDocument before the CLOSED event gets here.
     */
    private void closeFamilyTree() {
        // With no document left, the title and count refreshed here show the plain program title
        // and zero.
        documentMonitor.setDocument(null);
        dataWindow.setVisible(false);
        getSelectionManager().clear();
        updateTitle();
        updatePersonCount();
        getMainPanel().setMessage(null);
        factEditor.setEditable(false);
        factEditor.clear();
    }

    /**
     * The document's string form is appended only when a family tree is loaded, giving "Ancestor
     * Tree Manager - " followed by it.
     */
    private void updateTitle() {
        String title = getAppTitle();
        final FamilyTreeDocument document = getDocument();
        if ( document != null && document.hasFamilyTree() ) {
            title += " - " + document;
        }
        setTitle(title);
    }

    /**
     * A count of zero also clears the person in the main panel, which covers both closing and an
     * empty tree.
     */
    private void updatePersonCount() {
        int numberOfPersons = 0;
        final FamilyTreeDocument document = getDocument();
        if ( document != null && document.hasFamilyTree() ) {
            numberOfPersons = document.getFamilyTree().getGenealogyData().getNumberOfPersons();
        }
        getMainPanel().setPersonCount(numberOfPersons);
        if ( numberOfPersons == 0 ) {
            getMainPanel().setPerson((Person)null);
        }
    }

    /**
     * Any layout other than SMALL, null included, gives the large view.
     */
    private TreeView createTreeView(final Size layout) {
        if ( layout == Size.SMALL ) {
            return new SmallTreeView(this);
        } else {
            return new LargeTreeView(this);
        }
    }

    /**
     * A maximized window is left alone. After pack the size is raised to at least 1320 by 800, and
     * each side larger than the usable area is set to that area minus 40. For example, a packed
     * 1000 by 700 on a usable 1280 by 1024 becomes 1320 by 800, then 1240 by 800, and the window
     * is moved onto that area.
     */
    private void fitWindowSize() {

        if ( getExtendedState() == Frame.MAXIMIZED_BOTH ) return;

        pack();

        final Dimension size = getSize();
        final Rectangle rectangle = ScreenUtils.getUsableBoundsForWindow(this);
        if ( size.width < 1320 ) {
            size.width = 1320;
        }
        if ( size.height < 800 ) {
            size.height = 800;
        }

        if ( size.width > rectangle.width ) {
            size.width = rectangle.width - 40;
        }
        if ( size.height > rectangle.height ) {
            size.height = rectangle.height - 40;
        }

        setSize(size);

        ScreenUtils.moveWindowToScreen(this, rectangle);

    }

    /**
     * The locale is read right after setVisible returns and is used for both the report language
     * and the file convention language.
     */
    private void showSetupDialog() {
        new LanguageDialog(this).setVisible(true);
        final Locale locale = Locale.getDefault();
        getSettings().setReportLanguage(locale);
        getSettings().setFileConventionLanguage(locale);
    }

    /**
     * Each action's accelerator is bound in the root pane's focused-window input map, and its
     * command is mapped to the action, so the keys work anywhere in the window. Reached only for
     * the developer role.
     */
    private void installKeyBindings() {
        for ( final AppAction action : new AppAction[] {
                new DiagnosticsAction(this),
                new ShowWindowSizeAction(this),
                new ShowAutocompleteManagerAction(this),
                new ShowFileMonitorAction(this),
                new ShowEventsAction(this),
                new ShowWindowsAction(this),
                new SwitchLanguageAction(this)
        } ) {
            LOG.info("Installing " + action.getName() + " (" + action.getAccelerator() + ")");
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(action.getAccelerator(), action.getActionCommand());
            getRootPane().getActionMap().put(action.getActionCommand(), action);
        }
    }

    /**
     * AUTO is resolved by AppEnvironment; LARGE and SMALL map directly.
     */
    private static Size convertScreenLayout(final ScreenLayout layout) {
        return switch ( layout ) {
            case AUTO -> AppEnvironment.getScreenSizeClass();
            case LARGE -> Size.LARGE;
            case SMALL -> Size.SMALL;
        };
    }

    /**
     * Both overrides return the narrowed getters, so superclass code sees the same ActionManager
     * and settings objects as this class.
     */
    @Override
    public ActionProvider getActionManager() {
        return getViewModel();
    }

    @Override
    public ApplicationSettings getApplicationSettings() {
        return getSettings();
    }

    /**
     * The main panel also serves as the tooltip content panel.
     */
    public TooltipPanel getContentPanel() {
        return getMainPanel();
    }

}
