/*
 * Gives every component one shared instance of each application service, each built with the same
 * main window. Three services are built in the constructor; every other one is built on the first
 * call to its getter, and that same instance is returned from then on. A service's constructor
 * therefore runs only when something first asks for it, and the timer thread is started only by
 * the first call to its getter.
 */
package nl.oblano.atm.kinship;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.export.Exporter;
import nl.oblano.atm.chooser.DelimitedFileChooser;
import nl.oblano.atm.chooser.SourceFileChooser;
import nl.oblano.atm.viewers.DetailsViewer;
import nl.oblano.atm.viewers.ListViewer;
import nl.oblano.atm.viewers.ReportPrinter;
import nl.oblano.atm.viewers.TreeViewer;
import nl.oblano.atm.fileops.MaterialChecker;
import nl.oblano.atm.fileops.MaterialCollector;
import nl.oblano.atm.fileops.MaterialPathConvention;
import nl.oblano.atm.fileops.MigrationFactory;
import nl.oblano.atm.fileops.MaterialOperationFactory;
import nl.oblano.atm.fileops.PortraitTool;
import nl.oblano.atm.fileops.SimpleViewerPage;
import nl.oblano.atm.html.NavigationBuilder;
import nl.oblano.atm.html.PageBuilder;
import nl.oblano.atm.html.PageWriter;
import nl.oblano.atm.html.PersonTooltip;
import nl.oblano.atm.html.ReportGenerator;
import nl.oblano.atm.html.ReportHelper;
import nl.oblano.atm.maintenance.DataChecker;
import nl.oblano.atm.maintenance.DataCollector;
import nl.oblano.atm.maintenance.SourceTableRunner;
import nl.oblano.atm.overview.PersonItemRegistry;
import nl.oblano.zip.TimerThread;

/**
 * Services for all components.
 */
public final class Services {

    /**
     * Main window handed to every service this class builds, both the eager ones and the lazy
     * ones.
     */
    private final MainWindow application;
    /**
     * Final and set in the constructor, so getExportFolders never returns null.
     */
    private final ExportFolders exportFolders;
    /**
     * Holds a ColorManager even though the field and its getter are named pageWriter; the
     * PageWriter type lives in htmlPageWriter instead.
     */
    private final ColorManager pageWriter;
    private final PersonItemRegistry nameService;

    /**
     * Lazily built services: each stays null until its getter is first called. No shown code
     * resets them, so the first instance is kept for the life of this object.
     */
    private VersionChecker versionChecker;
    private TreeViewer treeViewer;
    private DetailsViewer detailsViewer;
    private ListViewer listViewer;
    private DataChecker dataChecker;
    private MaterialPathConvention materialPathConvention;
    private PortraitTool portraitTool;
    private MigrationFactory migrationFactory;
    private MaterialChecker materialChecker;
    private MaterialOperationFactory materialOperationFactory;
    private MaterialCollector materialCollector;
    private SourceTableRunner sourceTableRunner;
    private DataCollector dataCollector;
    private SimpleViewerPage simpleViewerPage;
    private TimerThread timerThread;
    private FamilyTreeSetup familyTreeSetup;
    private ReportGenerator reportGenerator;
    private ReportHelper reportHelper;
    private PageBuilder pageBuilder;
    private NavigationBuilder navigationBuilder;
    private PageWriter htmlPageWriter;
    private PersonTooltip personTooltip;
    private Catalog catalog;
    private Exporter exporter;
    private SourceFileChooser sourceFileChooser;
    private DelimitedFileChooser delimitedFileChooser;
    private ReportPrinter reportPrinter;

    public Services(final MainWindow application) {
        this.application = application;

        // Built here rather than lazily because its constructor registers it with the
        // application's event support. Built later, it would miss the document and settings events
        // that set its folders before the first getter call.
        this.exportFolders = new ExportFolders(application);
        this.pageWriter = new ColorManager(application);
        // Also built eagerly, like the two services above it.
        this.nameService = new PersonItemRegistry(application);
    }

    public ExportFolders getExportFolders() {
        return exportFolders;
    }

    /**
     * Returns the ColorManager built in the constructor, not the PageWriter that getHtmlPageWriter
     * returns.
     */
    public ColorManager getPageWriter() {
        return pageWriter;
    }

    public PersonItemRegistry getNameService() {
        return nameService;
    }

    /**
     * Builds the checker on first use; nothing is fetched until checkForUpdates is called on it.
     */
    public VersionChecker getVersionChecker() {
        if(versionChecker == null) {
            versionChecker = new VersionChecker(application);
        }
        return versionChecker;
    }

    public TreeViewer getTreeViewer() {
        if(treeViewer == null) {
            treeViewer = new TreeViewer(application);
        }
        return treeViewer;
    }

    public DetailsViewer getDetailsViewer() {
        if(detailsViewer == null) {
            detailsViewer = new DetailsViewer(application);
        }
        return detailsViewer;
    }

    public ListViewer getListViewer() {
        if(listViewer == null) {
            listViewer = new ListViewer(application);
        }
        return listViewer;
    }

    public DataChecker getDataChecker() {
        if(dataChecker == null) {
            dataChecker = new DataChecker(application);
        }
        return dataChecker;
    }

    public MaterialPathConvention getMaterialPathConvention() {
        if(materialPathConvention == null) {
            materialPathConvention = new MaterialPathConvention(application);
        }
        return materialPathConvention;
    }

    public PortraitTool getPortraitTool() {
        if(portraitTool == null) {
            portraitTool = new PortraitTool(application);
        }
        return portraitTool;
    }

    public MigrationFactory getMigrationFactory() {
        if(migrationFactory == null) {
            migrationFactory = new MigrationFactory(application);
        }
        return migrationFactory;
    }

    public MaterialChecker getMaterialChecker() {
        if(materialChecker == null) {
            materialChecker = new MaterialChecker(application);
        }
        return materialChecker;
    }

    public MaterialOperationFactory getMaterialOperationFactory() {
        if(materialOperationFactory == null) {
            materialOperationFactory = new MaterialOperationFactory(application);
        }
        return materialOperationFactory;
    }

    public MaterialCollector getMaterialCollector() {
        if(materialCollector == null) {
            materialCollector = new MaterialCollector(application);
        }
        return materialCollector;
    }

    public SourceTableRunner getSourceTableRunner() {
        if(sourceTableRunner == null) {
            sourceTableRunner = new SourceTableRunner(application);
        }
        return sourceTableRunner;
    }

    public DataCollector getDataCollector() {
        if(dataCollector == null) {
            dataCollector = new DataCollector(application);
        }
        return dataCollector;
    }

    public SimpleViewerPage getSimpleViewerPage() {
        if(simpleViewerPage == null) {
            simpleViewerPage = new SimpleViewerPage(application);
        }
        return simpleViewerPage;
    }

    public TimerThread getTimerThread() {
        // On the first call this builds, configures and starts the timer thread; later calls
        // return the same thread and never start it a second time.
        if(timerThread == null) {
            timerThread = new TimerThread(true);
            // The delay and event support are set before start, so both are in place before the
            // thread begins running.
            timerThread.setDelay(1000);
            timerThread.setEventSupport(application.getEventSupport());
            timerThread.start();
        }
        return timerThread;
    }

    public FamilyTreeSetup getFamilyTreeSetup() {
        if(familyTreeSetup == null) {
            familyTreeSetup = new FamilyTreeSetup(application);
        }
        return familyTreeSetup;
    }

    public ReportGenerator getReportGenerator() {
        if(reportGenerator == null) {
            reportGenerator = new ReportGenerator(application);
        }
        return reportGenerator;
    }

    public ReportHelper getReportHelper() {
        if(reportHelper == null) {
            reportHelper = new ReportHelper(application);
        }
        return reportHelper;
    }

    public PageBuilder getPageBuilder() {
        if(pageBuilder == null) {
            pageBuilder = new PageBuilder(application);
        }
        return pageBuilder;
    }

    public NavigationBuilder getNavigationBuilder() {
        if(navigationBuilder == null) {
            navigationBuilder = new NavigationBuilder(application);
        }
        return navigationBuilder;
    }

    /**
     * Separate from getPageWriter: this one builds and keeps a PageWriter.
     */
    public PageWriter getHtmlPageWriter() {
        if(htmlPageWriter == null) {
            htmlPageWriter = new PageWriter(application);
        }
        return htmlPageWriter;
    }

    public PersonTooltip getPersonTooltip() {
        if(personTooltip == null) {
            personTooltip = new PersonTooltip(application);
        }
        return personTooltip;
    }

    public Catalog getCatalog() {
        if(catalog == null) {
            catalog = new Catalog(application);
        }
        return catalog;
    }

    public Exporter getExporter() {
        if(exporter == null) {
            exporter = new Exporter(application);
        }
        return exporter;
    }

    public SourceFileChooser getSourceFileChooser() {
        if(sourceFileChooser == null) {
            sourceFileChooser = new SourceFileChooser(application);
        }
        return sourceFileChooser;
    }

    public DelimitedFileChooser getDelimitedFileChooser() {
        if(delimitedFileChooser == null) {
            delimitedFileChooser = new DelimitedFileChooser(application);
        }
        return delimitedFileChooser;
    }
    /**
     * Like the other lazy getters, this builds its service with the main window on the first call
     * only.
     */
    public ReportPrinter getReportPrinter() {
        if(reportPrinter == null) {
            reportPrinter = new ReportPrinter(application);
        }
        return reportPrinter;
    }
}
