/*
 * Main document window of the program. The constructor builds the options, actions, menus,
 * toolbar, person panel, details panel and a view panel that matches the screen layout option. It
 * then registers the window with the event manager. handleEvent dispatches on the event type to
 * keep the selected person, title, person count, layout and shortcuts in step with the open
 * EditSession. After construction, loadFile shows the window and starts a load. loadFamilyTree
 * fills the window for a loaded session, and closeFamilyTree resets it when the document closes.
 */
package nl.oblano.atm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import nl.oblano.application.action.ApplicationAction;
import nl.oblano.application.component.dialog.DocumentDialog;
import nl.oblano.application.dialog.LanguageDialog;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.FileStore;
import nl.oblano.application.data.option.ProgramOptionChangedEvent;
import nl.oblano.application.document.Document;
import nl.oblano.application.document.DocumentChangeEvent;
import nl.oblano.application.document.DocumentEvent;
import nl.oblano.application.document.DocumentWindow;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.SettingsFactory;
import nl.oblano.application.shortcut.ShortcutChangedEvent;
import nl.oblano.atm.action.AutocompleteManagerAction;
import nl.oblano.atm.action.DiagnosticsAction;
import nl.oblano.atm.action.FileMonitorAction;
import nl.oblano.atm.action.ShowEventsAction;
import nl.oblano.atm.action.SwitchLanguageAction;
import nl.oblano.atm.action.WindowSizeAction;
import nl.oblano.atm.action.WindowsAction;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Genealogy;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.general.ScreenLayout;
import nl.oblano.atm.data.general.ScreenSize;
import nl.oblano.atm.data.general.VirtualPerson;
import nl.oblano.atm.event.GenealogyChangedEvent;
import nl.oblano.atm.gui.log.EditorContext;
import nl.oblano.atm.gui.main.MainMenuBar;
import nl.oblano.atm.gui.main.MainToolBar;
import nl.oblano.atm.gui.main.PersonPanel;
import nl.oblano.atm.gui.panel.DetailsPanel;
import nl.oblano.atm.gui.panel.StatusManager;
import nl.oblano.atm.gui.view.ViewPanel;
import nl.oblano.atm.gui.view.large.LargeViewPanel;
import nl.oblano.atm.gui.view.small.SmallViewPanel;
import nl.oblano.atm.io.event.FileChangeEvent;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.atm.kinship.FamilyTreeSetup;
import nl.oblano.atm.kinship.PersonList;
import nl.oblano.atm.kinship.Services;
import nl.oblano.atm.kinship.TreeInfoLoader;
import nl.oblano.event.ColorListener;
import nl.oblano.logviewer.LogDocument;
import nl.oblano.system.DeveloperCheck;
import nl.oblano.system.Environment;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextItems;
import nl.oblano.zip.FileNames;

/**
 * The main window of the application.
 */
public final class MainWindow extends DocumentWindow<EditSession> implements ColorListener {

    /** Highlight color. */
    private static final Color highlightColor = new Color(255, 230, 128);

    /** View panel. */
    private ViewPanel viewPanel;

    /** Log window. */
    private final EditorContext logWindow;
    /** Details panel. */
    private final DetailsPanel detailsPanel;
    /** The controller. */
    private final Services controller;
    /** Event hub. */
    private final PersonList eventHub;

    /** The status manager. */
    private final StatusManager statusManager;

    /** An object which loads the information about the family tree.*/
    private final TreeInfoLoader treeLoader;

    /** Application settings. */
    private ApplicationSettings defaultSettings;
    /** File store. */
    private FileStore settingsStore;

    /** The size of the blocks at the screen. */
    private ScreenSize layout;

    /** Exit indicator. */
    private boolean exiting;

    /**
     * Creates a new instance.
     */
    public MainWindow() {

        // Set main window title
        setTitle(getWindowTitle());

        // Initialize options, actions and menus
        setOptions(new AtmOptions());
        // Services is created with this window. loadFile later uses its initializer and file
        // loader, handleEvent uses its file loader to reload, and loadFamilyTree uses its
        // configurator for new sessions.
        controller = new Services(this);
        setActionManager(new AtmActionManager(this));
        setJMenuBar(new MainMenuBar(this));
        setToolBar(new MainToolBar(this));
        setPersonPanel(new PersonPanel());

        // Create interface components
        detailsPanel = new DetailsPanel(this);
        // getScreenLayout converts the layout option once and caches it in the layout field.
        // setScreenLayout compares against that field to decide whether a rebuild is needed.
        viewPanel = createViewPanel(getScreenLayout());
        add(viewPanel);
        // Packs and centres the window around the newly added view panel, unless the window is
        // maximized.
        adjustWindowSize();
        logWindow = new EditorContext(this);
        statusManager = new StatusManager(this);

        // Initialize event handling
        treeLoader = new TreeInfoLoader(this);
        // The event hub receives every person passed to selectPerson. handleEvent removes persons
        // that were taken out of the person list, and closeFamilyTree clears it.
        eventHub = new PersonList();
        eventHub.setEventManager(getEventManager());
        final List<Class<?>> eventTypes = new ArrayList<>();
        eventTypes.add(DocumentEvent.class);
        eventTypes.add(DocumentChangeEvent.class);
        eventTypes.add(FileChangeEvent.class);
        eventTypes.add(ProgramOptionChangedEvent.class);
        eventTypes.add(ShortcutChangedEvent.class);
        eventTypes.add(GenealogyChangedEvent.class);
        eventTypes.add(PropertyChangeEvent.class);
        // The seven classes registered here are the ones handleEvent has a branch for.
        getEventManager().addListener(this, eventTypes);

        // Log paths
        logger.info(Messages.getTxt("Info|ProgramDirectory", AppPaths.getConfigFolder()));
        // The same info message is logged again from handleEvent whenever the UseRootDirectory
        // option changes.
        if (getOptions().isEnabled("UseRootDirectory")) {
            logger.info(Messages.getTxt("Info|RootDirectory", AppPaths.getAppDataDirectory()));
        } else {
            logger.info(Messages.getTxt("Info|RootDirectoryNotUsed"));
        }

        // On Linux only, logs the GDK_SCALE environment variable (null when unset) and whether the
        // Normal-DPI and High-DPI files exist in the options folder under the config folder.
        if (Environment.isLinux()) {
            final String gdkScale = System.getenv("GDK_SCALE");
            final File normalDpi = new File(AppPaths.getConfigFolder(), "options/Normal-DPI");
            final File highDpi = new File(AppPaths.getConfigFolder(), "options/High-DPI");
            logger.info(Messages.getTxt("Info|HighDpiData",
                               gdkScale,
                               normalDpi.isFile(),
                               highDpi.isFile()));
        }

        if (logger.isDebugEnabled()) {
            logger.debug(Messages.getTxt("Info|AdministrationDirectory", DeveloperCheck.getAdministrationDirectory()));
        }

        // Clean up stored settings
        getFileStore().clear("GedcomFile");
        // Runs on every start: stored GedcomFile entries are cleared and the option storage is
        // cleaned up before any file is loaded.
        getOptions().getStorage().cleanUp();

        // Install shortcuts for experts
        if (AppPaths.isExpertMode()) {
            // Expert shortcuts are bound once here. They are not rebound when shortcuts change
            // later.
            installShortcuts();
        }

    }

    @Override
    public String getProgramName() {
        return "AncestorTreeManager";
    }

    @Override
    public String getWindowTitle() {
        return "Ancestor Tree Manager";
    }

    @Override
    public File getProgramDirectory() {
        return AppPaths.getCacheFolder();
    }

    @Override
    public ApplicationSettings getSettings() {
        // Settings are created on first use and the same instance is returned after that.
        if (defaultSettings == null) {
            defaultSettings = createDefaultSettings();
        }
        return defaultSettings;
    }

    /**
     * Returns the options of the application.
     *
     * @return the options of the application
     */
    @Override
    public AtmOptions getOptions() {
        // The constructor passes an AtmOptions to setOptions, which this cast relies on.
        return (AtmOptions)super.getOptions();
    }

    @Override
    public AtmActionManager getActionManager() {
        // The constructor installs an AtmActionManager, which this cast relies on.
        return (AtmActionManager)super.getActionManager();
    }

    @Override
    public PersonPanel getPersonPanel() {
        // The constructor installs a PersonPanel, which this cast relies on.
        return (PersonPanel)super.getPersonPanel();
    }

    @Override
    public void exit() {
        // The flag is true only while FileExitAction runs from this call, so isExiting lets code
        // reached from that action tell an exit from a plain call of the action.
        exiting = true;
        getActionManager().perform("FileExitAction");
        exiting = false;
    }

    @Override
    public void refreshWindows() {
        super.refreshWindows();
        // Besides the base refresh, log viewer and log editor windows have their own
        // refreshWindows, which is called for each one found.
        for (final Window window: getWindows()) {
            if (window instanceof LogDocument) {
                ((LogDocument)window).refreshWindows();
            } else if (window instanceof EditorContext) {
                ((EditorContext)window).refreshWindows();
            }
        }
    }

    @Override
    public void handleEvent(final EventObject evt) {
        if (evt instanceof PropertyChangeEvent) {
            final PropertyChangeEvent event = (PropertyChangeEvent)evt;
            // Events from the person panel's own property source only update that panel. Other
            // property events are handled only when the property is named PersonList.
            if (event.getSource() == getPersonPanel().getPropertySource()) {
                getPersonPanel().update();
            } else if (event.getPropertyName().equals("PersonList")) {
                // The list of persons might have changed
                if (event.getNewValue() != null) {
                    // A non-null new value means a person was added; it is selected only when
                    // nothing is selected yet.
                    if (getActionManager().getSelectedPerson() == null) {
                        selectPerson((Person)event.getNewValue(), MaterialCategory.DEFAULT);
                    }
                } else {
                    // The selection is read before the removed person leaves the event hub,
                    // because removal can change which person the action manager reports as
                    // selected.
                    final Person currentPerson = getActionManager().getSelectedPerson();
                    getEventHub().remove((Person)event.getOldValue());
                    // The selection moves only when the removed person was the selected one. It
                    // goes to whatever selection remains after removal, otherwise to the first
                    // person of the tree.
                    if (currentPerson == event.getOldValue()) {
                        Person activePerson = getActionManager().getSelectedPerson();
                        if (activePerson == null) {
                            activePerson = getGenealogyData().getFirstPerson();
                        }
                        selectPerson(activePerson, MaterialCategory.DEFAULT);
                    }
                }
                updatePersonCount();
            }
        } else if (evt instanceof DocumentEvent) {
            final DocumentEvent event = (DocumentEvent)evt;
            // Only the CLOSED state is handled; it resets the window through closeFamilyTree.
            if (event.getState() == Document.DocumentState.CLOSED) {
                closeFamilyTree();
            }
        } else if (evt instanceof FileChangeEvent) {
            final FileChangeEvent event = (FileChangeEvent)evt;
            DocumentDialog dialog = null;
            // The first visible modal DocumentDialog found is made non-modal while the question is
            // asked, and is made modal again afterwards whatever the answer.
            for (final Window window: getWindows()) {
                if (window instanceof DocumentDialog dlg) {
                    if (dlg.isVisible() && dlg.isModal()) {
                        dialog = dlg;
                        dialog.setModal(false);
                        break;
                    }
                }
            }
            TextItem message = null;
            // Modification takes precedence over unlocking; when neither applies, no question is
            // asked and nothing is reloaded.
            if (event.isModified()) {
                message = TextItems.keyOf("Question|ReloadFamilyTree");
            } else if (event.isUnlocked()) {
                message = TextItems.keyOf("Question|UnlockFamilyTree");
            }
            if (message != null) {
                // On confirmation, the current document is closed and cleared before the changed
                // file is loaded again through the file loader.
                if (Dialogs.confirm(this, message)) {
                    getDocument().close();
                    setDocument((EditSession)null);
                    controller.getFileLoader().load(event.getFile());
                }
            }
            if (dialog != null) {
                dialog.setModal(true);
            }
            return;
        } else if (evt instanceof DocumentChangeEvent) {
            updateTitle();
        } else if (evt instanceof ProgramOptionChangedEvent) {
            final ProgramOptionChangedEvent event = (ProgramOptionChangedEvent)evt;
            if (event.getOptionName().equals("ScreenLayout")) {
                // setScreenLayout rebuilds the view panel only when the converted size differs
                // from the current one.
                setScreenLayout(toLayout(getOptions().getScreenLayout()));
            } else if (event.getOptionName().equals("DateStyle")) {
                DetailsPanel.refreshDates(getViewPanel());
            } else if (event.getOptionName().equals("UseRootDirectory")) {
                if (getOptions().isEnabled("UseRootDirectory")) {
                    logger.info(Messages.getTxt("Info|RootDirectory", AppPaths.getAppDataDirectory()));
                } else {
                    logger.info(Messages.getTxt("Info|RootDirectoryNotUsed"));
                }
                // Turning the option on tries to create the base directories; failure shows an
                // error, but the option stays enabled.
                if (getOptions().isEnabled("UseRootDirectory") && !FamilyTreeSetup.createBaseDirectories()) {
                    Dialogs.showError(this, TextItems.keyOf("Msg|FailedToSetupEnvironment"));
                }
            }
        } else if (evt instanceof ShortcutChangedEvent) {
            final ShortcutChangedEvent event = (ShortcutChangedEvent)evt;
            final String actionId = event.getShortcut().getActionId();
            final KeyStroke keyStroke = event.getShortcut().getKeyStroke();
            // The new keystroke is bound in both the main window and the log window, so the
            // shortcut works in either.
            HelpUtils.bind(this, actionId, keyStroke);
            HelpUtils.bind(getLogWindow(), actionId, keyStroke);
        } else if (evt instanceof GenealogyChangedEvent) {
            // When a genealogy changes and nothing is selected, the reference person is selected,
            // or else the first person. An empty tree selects nothing. The person count is
            // refreshed in every case.
            if (getActionManager().getSelectedPerson() == null) {
                final Genealogy2 data = getGenealogyData();
                Person person = data.getReferencePerson();
                if (person == null) {
                    person = data.getFirstPerson();
                }
                if (person != null) {
                    selectPerson(person);
                }
            }
            updatePersonCount();
        }
    }

    /**
     * Returns true if a family tree is open and editable, false otherwise.
     *
     * @return true if a family tree is open and editable, false otherwise
     */
    public boolean hasFamilyTree() {
        // A read-only (locked) document counts as no family tree here.
        return getDocument() != null && getDocument().isEditable();
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * Loads the file or polulates the window.
     *
     * @param genealogyFile file to load, may be {@code null}
     */
    public void loadFile(final File genealogyFile) {

        //Set window visible
        setVisible(true);

        //Show empty profile
        viewPanel.clear();

        // A missing options file is treated as a first run: the user picks a language and is asked
        // about the root directory. Otherwise, when the root directory is used, its base
        // directories are created if needed.
        if (!getOptions().getFile().exists()) {
            askRootDirectoryUsage();
        } else if (getOptions().isEnabled("UseRootDirectory") && !FamilyTreeSetup.createBaseDirectories()) {
            Dialogs.showError(this, TextItems.keyOf("Msg|FailedToSetupEnvironment"));
        }

        //Setup controller
        controller.getInitializer().initialize();

        // An explicit file always wins. Otherwise, with LoadLastFile enabled, only the first
        // stored AtmFile is loaded, and only if it is still a regular file; else the window stays
        // empty.
        if(genealogyFile != null) {
            controller.getFileLoader().load(genealogyFile);
        } else {
            if(getOptions().isEnabled("LoadLastFile")) {
                List<File> lastFiles = getFileStore().getFiles("AtmFile");
                if(!lastFiles.isEmpty()) {
                    if(lastFiles.get(0).isFile()) {
                        controller.getFileLoader().load(lastFiles.get(0));
                    }
                }
            }
        }

    }

    /**
     * Creates the application related settings.
     *
     * @return application related settings
     */
    public static ApplicationSettings createDefaultSettings() {
        // Static so that the startup window can get the same settings before any MainWindow
        // exists.
        return SettingsFactory.create(
                "AncestorTreeManager",
                "Ancestor Tree Manager",
                AppPaths.getLogFolder(),
                AppPaths.getExportFolder());
    }

    /**
     * Returns the file store.
     *
     * @return the file store
     */
    public FileStore getFileStore() {
        // Created on first use, rooted at the application folder.
        if(settingsStore == null) {
            settingsStore = new FileStore(AppPaths.getAppFolder());
        }
        return settingsStore;
    }

    /**
     * Returns the size of the layout.
     *
     * @return the size of the layout
     */
    public ScreenSize getScreenLayout() {
        // Cached after the first conversion. handleEvent replaces it through setScreenLayout when
        // the option changes.
        if(layout == null) {
            layout = toLayout(getOptions().getScreenLayout());
        }
        return layout;
    }

    /**
     * Sets the sice of the layout.
     *
     * @param layout size of the layout
     */
    public void setScreenLayout(final ScreenSize layout) {
        // The same size does nothing. A different size swaps the old view panel for a new one,
        // revalidates the layout and resizes the window.
        if(this.layout != layout) {
            this.layout = layout;
            remove(viewPanel);
            viewPanel = createViewPanel(layout);
            add(viewPanel);
            revalidate();
            adjustWindowSize();
        }
    }

    /**
     * Returns the details panel.
     *
     * @return the details panel
     */
    public DetailsPanel getDetailsPanel() {
        return detailsPanel;
    }

    /**
     * Returns the view panel.
     *
     * @return the view panel
     */
    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    /**
     * Returns the controller.
     *
     * @return the controller.
     */
    public Services getFamilyTreeController() {
        return controller;
    }

    /**
     * Returns the status manager.
     *
     * @return the status manager
     */
    public StatusManager getStatusManager() {
        return statusManager;
    }

    /**
     * Selects the person in the main window.
     *
     * @param person the person to select
     */
    public void selectPerson(final Person person) {
        // Without a category, only the selection changes; no tab or detail is shown.
        selectPerson(person, null);
    }

    /**
     * Selects the person in the main window and optionally opens the specified detailed view in the details panel.
     *
     * @param person the person to select
     * @param category the category material for the details panel
     */
    public void selectPerson(final Person person, final MaterialCategory category) {

        // Virtual persons and persons not in the current genealogy are ignored. A null person
        // passes both checks.
        if(person instanceof VirtualPerson) {
            return;
        }

        if(person != null && !getGenealogyData().containsPerson(person)) {
            return;
        }

        // A null person still reaches the event hub and the person panel, which clears it. Only a
        // non-null person brings the window to the front.
        getEventHub().add(person);
        getPersonPanel().setPerson(person);

        if(person != null) {
            toFront();
        }

        if (category == null) {
            return;
        }

        // The category picks the tab. The detail shown is the primary item first, then the
        // secondary item, then the item if it is a Fact; otherwise only the tab changes.
        viewPanel.showTab(category.getTab());

        if (category.getPrimaryItem() != null) {
            detailsPanel.show(category.getPrimaryItem());
        } else if (category.getSecondaryItem() != null) {
            detailsPanel.show(category.getSecondaryItem());
        } else if (category.getItem() instanceof Fact) {
            detailsPanel.show((Fact)category.getItem());
        }

    }

    /**
     * Shows the log window.
     */
    public void showLogWindow() {
        // toFront after setVisible raises the log window even if it was already open behind
        // others.
        logWindow.setVisible(true);
        logWindow.toFront();
    }

    /**
     * Enables or disables the log menu.
     *
     * @param enabled <code>true</code> to enable and <code>false</code> to disable the log menu
     */
    public void setLogMenuEnabled(final boolean enabled) {
        // The log menu belongs to the log window, so this only works after the constructor has
        // created it.
        logWindow.getLogMenu().setEnabled(enabled);
    }

    /**
     * Returns the log window.
     *
     * @return the log window
     */
    public EditorContext getLogWindow() {
        return logWindow;
    }

    /**
     * Returns the genealogy data of the visible family tree.
     *
     * @return the genealogy data of the visible family tree
     */
    public Genealogy2 getGenealogyData() {
        // Null when no document is open, because getFamilyTree is then null.
        Genealogy genealogy = getFamilyTree();
        if(genealogy != null) {
            return genealogy.getGenealogyData();
        }
        return null;
    }

    /**
     * Returns the visible family tree.
     *
     * @return the visible family tree, or null if none
     */
    public Genealogy getFamilyTree() {
        // Null when no EditSession is set.
        EditSession editSession = getDocument();
        if(editSession != null) {
            return editSession.getFamilyTree();
        }
        return null;
    }

    /**
     * Returns the event hub.
     *
     * @return the event hub
     */
    public PersonList getEventHub() {
        return eventHub;
    }

    /**
     * Updates the window for the loaded family tree.
     */
    public void loadFamilyTree() {

        // Expects a loaded document: editSession is used below without a null check.
        updateTitle();
        updatePersonCount();

        EditSession editSession = getDocument();
        treeLoader.load(editSession);

        // A locked session is still shown, but the warning is logged, shown in the person panel
        // with the highlight colour, and the details panel is locked.
        if (!editSession.isEditable()) {
            logger.warn(Messages.getTxt("Msg|FamilyTreeLocked"));
            getPersonPanel().showMessage(TextItems.keyOf("Msg|FamilyTreeLocked"), highlightColor);
        }

        detailsPanel.setLocked(!editSession.isEditable());

        // Persons are tried in this order: the last person id stored in the options for this file,
        // then the administration's current person id, then the reference person, then the first
        // person.
        Genealogy2 genealogyData = editSession.getFamilyTree().getGenealogyData();
        if (!genealogyData.getPersons().isEmpty()) {
            Person person = null;
            if (editSession.getFile() != null) {
                String pid = getOptions().getLastPersonId(editSession.getFile());
                try {
                    if (pid != null) {
                        // The id is parsed without its first character, so "P17" becomes 17. A
                        // parse failure or lookup error is swallowed and the next choice is tried.
                        person = genealogyData.getPerson(Integer.parseInt(pid.substring(1)));
                    }
                } catch (Exception ex) {
                    //continue;
                }
            }
            if (person == null) {
                String pid = editSession.getFamilyTree().getAdministration().getCurrentPersonId();
                try {
                    if (pid != null) {
                        person = genealogyData.getPerson(Integer.parseInt(pid.substring(1)));
                    }
                } catch (Exception ex) {
                    //continue;
                }
            }
            if (person == null) {
                person = genealogyData.getReferencePerson();
            }
            if (person == null) {
                person = genealogyData.getFirstPerson();
            }
            if (person != null) {
                selectPerson(person);
            }
        }

        // A new session runs the configurator. An existing one warns when its family tree folder
        // is missing, unless the folder is a special location.
        if (editSession.isNew()) {
            controller.getConfigurator().configure(true);
        } else {
            File folder = editSession.getFamilyTree().getFamilyTreeSettings().getFolder();
            if (!folder.isDirectory() && !FileNames.isSpecialLocation(folder)) {
                Dialogs.showWarning(this, new KeyedMessage("Msg|FamilyTreeDirectoryMissing", folder), CheckKind.FOLDERS_FAMILY_TREE.getKey());
            }
        }

    }

    /**
     * Informs the user about the usage of a root folder.
     */
    private void askRootDirectoryUsage() {
        // The language and report language are both set from the default locale read after
        // setVisible returns. The answer to the root directory question is stored in the
        // UseRootDirectory option.
        new LanguageDialog(this).setVisible(true);
        Locale selectedLocale = Locale.getDefault();
        getOptions().setLanguage(selectedLocale);
        getOptions().setReportLanguage(selectedLocale);
        boolean yes = Dialogs.confirmWithHelp(this, TextItems.keyOf("Question|ConfirmRootDirectoryUsage"), CheckKind.FOLDERS.getKey());
        getOptions().setEnabled("UseRootDirectory", yes);
    }

    /**
     * Closes the current document.
     */
    private void closeFamilyTree() {
        // Passing null to the tree loader clears tree information. The rest hides the log window,
        // empties the event hub and resets the title, count, status message and details panel.
        treeLoader.load((EditSession)null);
        logWindow.setVisible(false);
        getEventHub().clear();
        updateTitle();
        updatePersonCount();
        getPersonPanel().setStatusMessage((TextItem)null);
        detailsPanel.setLocked(false);
        detailsPanel.clear();
    }

    /**
     * Updates the window title.
     */
    private void updateTitle() {
        // With a loaded document, the title becomes "Ancestor Tree Manager - " followed by the
        // session's string form.
        String text = getWindowTitle();
        EditSession file = getDocument();
        if (file != null && file.isLoaded()) {
            text = text + " - " + file;
        }
        setTitle(text);
    }

    /**
     * Updates the person panel.
     */
    private void updatePersonCount() {

        // The count stays 0 when no loaded session exists. A count of 0 also clears the person
        // shown in the panel.
        int personCount = 0;
        EditSession editSession = getDocument();
        if(editSession != null && editSession.isLoaded()) {
            personCount = editSession.getFamilyTree().getGenealogyData().getNumberOfPersons();
        }

        getPersonPanel().setNumberOfPersons(personCount);

        if (personCount == 0) {
            getPersonPanel().setPerson((Person)null);
        }

    }

    /**
     * Creates a new view panel.
     *
     * @param layout size of the layout
     * @return a new view panel
     */
    private ViewPanel createViewPanel(final ScreenSize layout) {
        // Only SMALL gives the small view; any other size gives the large one.
        if(layout == ScreenSize.SMALL) {
            return new SmallViewPanel(this);
        } else {
            return new LargeViewPanel(this);
        }
    }

    /**
     * Adjusts the size of the window.
     */
    private void adjustWindowSize() {

        // Check if the window is maximized
        if(getExtendedState() == JFrame.MAXIMIZED_BOTH) {
            // A maximized window keeps its size and position.
            return;
        }

        // Determine the maximum size and location of the window
        pack();
        // Width is raised to at least 1320, then each dimension above the maximum window bounds is
        // set to that bound minus 40, and the window is centred. Example: packed 1000x700 on
        // 1920x1040 bounds gives 1320x700 at left 300, top 170.
        Dimension windowSize = getSize();
        Rectangle maximumBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        // Determine the window size
        if(windowSize.width < 1320) {
            windowSize.width = 1320;
        }
        if(windowSize.width < 800) {
            windowSize.width = 800;
        }
        if(windowSize.width > maximumBounds.width) {
            windowSize.width = maximumBounds.width - 40;
        }
        if(windowSize.height > maximumBounds.height) {
            windowSize.height = maximumBounds.height - 40;
        }

        // Determine the window location
        int left = (maximumBounds.width - windowSize.width) / 2;
        int top = (maximumBounds.height - windowSize.height) / 2;
        setBounds(new Rectangle(left, top, windowSize.width, windowSize.height));

    }

    /**
     * Installs some shortcuts for experts.
     */
    private void installShortcuts() {

        // Each action is bound in the root pane's WHEN_IN_FOCUSED_WINDOW input map, keystroke to
        // action id, and the id is mapped to the action.
        final ApplicationAction[] actions = {
                new DiagnosticsAction(this),
                new WindowSizeAction(this),
                new AutocompleteManagerAction(this),
                new FileMonitorAction(this),
                new ShowEventsAction(this),
                new WindowsAction(this),
                new SwitchLanguageAction(this)
        };

        for (final ApplicationAction action: actions) {
            logger.info("Installing " + action.getName() + " (" + action.getKeyStroke() + ")");
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(action.getKeyStroke(), action.getId());
            getRootPane().getActionMap().put(action.getId(), action);
        }

    }

    /**
     * Converts a screen layout to a screen size.
     *
     * @param layout screen layout (may be auto)
     * @return a screen size
     */
    private static ScreenSize toLayout(final ScreenLayout layout) {
        // AUTO is resolved by AppPaths.getScreenSizeClass. LARGE and SMALL map directly to their
        // sizes.
        return switch (layout) {
            case AUTO -> AppPaths.getScreenSizeClass();
            case LARGE -> ScreenSize.LARGE;
            case SMALL -> ScreenSize.SMALL;
        };
    }

}
