/*
 * Central holder that gives the main window one shared instance of each helper service. The
 * folders, highlighter and person entry manager are built eagerly in the constructor. Every other
 * service is built by its getter on first call, passed the main window, and cached in its field,
 * so later calls return the same object. The getters check for null without any locking. The file
 * monitor getter also configures the monitor, wires it to the main window's event bus and starts
 * it.
 */
package nl.oblano.atm.filter;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.AutocompleteService;
import nl.oblano.atm.datacheck.DataCheckRunner;
import nl.oblano.atm.datacheck.DataChecker;
import nl.oblano.atm.datacheck.ReportRunner;
import nl.oblano.atm.filechooser.SourceFileChooser;
import nl.oblano.atm.filechooser.TextExportChooser;
import nl.oblano.atm.person.list.PersonEntryManager;
import nl.oblano.atm.io.BackupManager;
import nl.oblano.atm.io.FileLoader;
import nl.oblano.atm.io.FileSaver;
import nl.oblano.atm.io.FolderManager;
import nl.oblano.atm.io.GedcomImporter;
import nl.oblano.atm.material.MaterialCheckRunner;
import nl.oblano.atm.material.MaterialConverter;
import nl.oblano.atm.material.MaterialOperationFactory;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialTools;
import nl.oblano.atm.material.PortraitManager;
import nl.oblano.atm.reporting.NavigationReport;
import nl.oblano.atm.reporting.PageManager;
import nl.oblano.atm.reporting.PageWriter;
import nl.oblano.atm.reporting.PersonLinks;
import nl.oblano.atm.reporting.ReportController;
import nl.oblano.atm.reporting.ReportFolders;
import nl.oblano.atm.reporting.ReportGenerator;
import nl.oblano.atm.reporting.ScanPageWriter;
import nl.oblano.atm.tools.ToolManager;
import nl.oblano.io.FileMonitor;

/**
 * Provides all kinds of services for the main window.
 */

public final class Services {

    /**
     * Shared context handed to every service constructor; the services reach the event bus and
     * other window state through it.
     */
    private final MainWindow mainWindow;
    /**
     * Built eagerly, so its constructor runs inside the Services constructor: it registers on the
     * main window's event bus and empties the program's temporary folder.
     */
    private final FamilyTreeFolders familyTreeFolders;
    private final AncestorColorHighlighter ancestorColorHighlighter;
    private final PersonEntryManager personEntryManager;
    /**
     * Each field from here down stays null until its getter first runs, then keeps that instance
     * for the life of this object.
     */
    private VersionChecker versionChecker;
    private FileLoader fileLoader;
    private GedcomImporter gedcomImporter;
    private FileSaver fileSaver;
    private DataChecker dataChecker;
    private MaterialPaths materialPaths;
    private PortraitManager portraitManager;
    private MaterialTools materialTools;
    private MaterialOperationFactory materialOperationFactory;
    private MaterialCheckRunner materialCheckRunner;
    private ReportRunner reportRunner;
    private DataCheckRunner dataCheckRunner;
    private MaterialConverter materialConverter;
    private FileMonitor fileMonitor;
    private FolderManager folderManager;
    private ReportGenerator reportGenerator;
    private ScanPageWriter scanPageWriter;
    private PageWriter pageWriter;
    private ReportFolders reportFolders;
    private NavigationReport navigationReport;
    private PageManager pageManager;
    private PersonLinks personLinks;
    private FieldValues fieldValues;
    private ToolManager toolManager;
    private SourceFileChooser sourceFileChooser;
    private TextExportChooser textExportChooser;
    private BackupManager backupManager;
    private LoopDetector loopDetector;
    private AutocompleteService autocompleteService;
    private ReportController reportController;

    /**
     * The main window must already supply its event bus and program info here, because the
     * FamilyTreeFolders constructor calls both while this constructor runs.
     */
    public Services(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.familyTreeFolders = new FamilyTreeFolders(mainWindow);
        this.ancestorColorHighlighter = new AncestorColorHighlighter(mainWindow);
        this.personEntryManager = new PersonEntryManager(mainWindow);
    }

    /**
     * Never null, since it is assigned in the constructor; its folder values stay null until a
     * family tree folder is set.
     */
    public FamilyTreeFolders getFolders() {
        return familyTreeFolders;
    }

    public AncestorColorHighlighter getHighlighter() {
        return ancestorColorHighlighter;
    }

    public PersonEntryManager getPersonEntryManager() {
        return personEntryManager;
    }

    /**
     * Creating the checker does not start any checking; a caller still has to call start() on it,
     * and start() launches the monitor thread at most once.
     */
    public VersionChecker getVersionChecker() {
        if (versionChecker == null) {
            this.versionChecker = new VersionChecker(mainWindow);
        }
        return versionChecker;
    }

    /**
     * On the first call the null check fails, a loader is built with the main window and stored;
     * later calls skip the block and return the stored loader.
     */
    public FileLoader getFileLoader() {
        if (fileLoader == null) {
            this.fileLoader = new FileLoader(mainWindow);
        }
        return fileLoader;
    }

    /**
     * The same single-instance pattern as the other lazy getters: built once from the main window,
     * then cached.
     */
    public GedcomImporter getGedcomImporter() {
        if (gedcomImporter == null) {
            this.gedcomImporter = new GedcomImporter(mainWindow);
        }
        return gedcomImporter;
    }

    public FileSaver getFileSaver() {
        if (fileSaver == null) {
            this.fileSaver = new FileSaver(mainWindow);
        }
        return fileSaver;
    }

    public DataChecker getDataChecker() {
        if (dataChecker == null) {
            this.dataChecker = new DataChecker(mainWindow);
        }
        return dataChecker;
    }

    public MaterialPaths getMaterialPaths() {
        if (materialPaths == null) {
            this.materialPaths = new MaterialPaths(mainWindow);
        }
        return materialPaths;
    }

    public PortraitManager getPortraitManager() {
        if (portraitManager == null) {
            this.portraitManager = new PortraitManager(mainWindow);
        }
        return portraitManager;
    }

    public MaterialTools getMaterialTools() {
        if (materialTools == null) {
            this.materialTools = new MaterialTools(mainWindow);
        }
        return materialTools;
    }

    public MaterialOperationFactory getMaterialOperationFactory() {
        if (materialOperationFactory == null) {
            this.materialOperationFactory = new MaterialOperationFactory(mainWindow);
        }
        return materialOperationFactory;
    }

    public MaterialCheckRunner getMaterialCheckRunner() {
        if (materialCheckRunner == null) {
            this.materialCheckRunner = new MaterialCheckRunner(mainWindow);
        }
        return materialCheckRunner;
    }

    public ReportRunner getReportRunner() {
        if (reportRunner == null) {
            this.reportRunner = new ReportRunner(mainWindow);
        }
        return reportRunner;
    }

    /**
     * A data check runner is cached separately from the report runner and the material check
     * runner above; each is built on its own first use.
     */
    public DataCheckRunner getDataCheckRunner() {
        if (dataCheckRunner == null) {
            this.dataCheckRunner = new DataCheckRunner(mainWindow);

        }
        return dataCheckRunner;
    }

    public MaterialConverter getMaterialConverter() {
        if (materialConverter == null) {
            this.materialConverter = new MaterialConverter(mainWindow);
        }
        return materialConverter;
    }

    public FolderManager getFolderManager() {
        if (folderManager == null) {
            this.folderManager = new FolderManager(mainWindow);
        }
        return folderManager;
    }

    public ReportGenerator getReportGenerator() {
        if (reportGenerator == null) {
            this.reportGenerator = new ReportGenerator(mainWindow);
        }
        return reportGenerator;
    }

    public ScanPageWriter getScanPageWriter() {
        if (scanPageWriter == null) {
            this.scanPageWriter = new ScanPageWriter(mainWindow);
        }
        return scanPageWriter;
    }

    public PageWriter getPageWriter() {
        if (pageWriter == null) {
            this.pageWriter = new PageWriter(mainWindow);
        }
        return pageWriter;
    }

    public ReportFolders getReportFolders() {
        if (reportFolders == null) {
            this.reportFolders = new ReportFolders(mainWindow);
        }
        return reportFolders;
    }

    public NavigationReport getNavigationReport() {
        if (navigationReport == null) {
            this.navigationReport = new NavigationReport(mainWindow);
        }
        return navigationReport;
    }

    public PageManager getPageManager() {
        if (pageManager == null) {
            this.pageManager = new PageManager(mainWindow);
        }
        return pageManager;
    }

    public PersonLinks getPersonLinks() {
        if (personLinks == null) {
            this.personLinks = new PersonLinks(mainWindow);
        }
        return personLinks;
    }

    public FieldValues getFieldValues() {
        if (fieldValues == null) {
            this.fieldValues = new FieldValues(mainWindow);
        }
        return fieldValues;
    }

    /**
     * Unlike the other getters, this one does more than construct: it sets the interval, adds the
     * main window's event bus as a listener, and starts the monitor. The listener is added before
     * start(), so every change the monitor reports goes to the bus. Later calls skip the block and
     * never start the monitor again.
     */
    public FileMonitor getFileMonitor() {
        if (fileMonitor == null) {
            // The flag is passed to the FileMonitor constructor as is.
            this.fileMonitor = new FileMonitor(true);
            // The value 1000 is passed to setInterval unchanged.
            this.fileMonitor.setInterval(1000);
            this.fileMonitor.addListener(mainWindow.getEventBus());
            this.fileMonitor.start();
        }
        return fileMonitor;
    }

    public ToolManager getToolManager() {
        if (toolManager == null) {
            this.toolManager = new ToolManager(mainWindow);
        }
        return toolManager;
    }

    public SourceFileChooser getSourceFileChooser() {
        if (sourceFileChooser == null) {
            this.sourceFileChooser = new SourceFileChooser(mainWindow);
        }
        return sourceFileChooser;
    }

    public TextExportChooser getTextExportChooser() {
        if (textExportChooser == null) {
            this.textExportChooser = new TextExportChooser(mainWindow);
        }
        return textExportChooser;
    }

    public BackupManager getBackupManager() {
        if (backupManager == null) {
            this.backupManager = new BackupManager(mainWindow);
        }
        return backupManager;
    }

    /**
     * Built from the main window on first use and shared by every later caller.
     */
    public LoopDetector getLoopDetector() {
        if (loopDetector == null) {
            this.loopDetector = new LoopDetector(mainWindow);
        }
        return loopDetector;
    }

    /**
     * Returns the single cached AutocompleteService, built on first call.
     */
    public AutocompleteService getAutocompleteServices() {
        if (autocompleteService == null) {
            this.autocompleteService = new AutocompleteService(mainWindow);
        }
        return autocompleteService;
    }

    /**
     * Returns the cached ReportController held in the reportController field, built on first call.
     */
    public ReportController getReportManager() {
        if (reportController == null) {
            this.reportController = new ReportController(mainWindow);
        }
        return reportController;
    }

}
