/*
 * Opens an .atm or .ged file as the application's document, parsing it on a SwingWorker while a
 * busy dialog shows. loadFileWith first rejects files that are missing or have an unknown
 * extension. The worker then builds and opens a FamilyTreeDocument, records it in the recent
 * files, installs it, refreshes the person services and runs the style upgrade, whose result
 * message is shown afterwards. Once the worker has finished, the calling thread checks the
 * templates, loads the family tree into the windows and runs the loop check.
 */
package nl.oblano.atm.io;

import java.awt.EventQueue;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.io.gedcom.GedcomFileInfo;
import nl.oblano.io.FileException;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to load family tree files.
 */
public final class FileLoader {

    private static final Logger logger = LoggerFactory.getLogger(FileLoader.class);

    private final MainWindow application;
    private final StyleUpgrader styleUpgrader;
    /**
     * Replaced with a fresh busy dialog on every load; LoadTask reads this field both to change
     * its message and to hide it.
     */
    private BusyDialog progressDialog;

    /**
     * Constructor.
     * @param application the application
     */
    public FileLoader(final MainWindow application) {
        this.application = application;
        styleUpgrader = new StyleUpgrader(application);
    }

    /**
     * Loads the given file.
     * @param file the file to load
     */
    public void loadFile(final File file) {
        loadFileWith(file, null, null);
    }

    /**
     * Loads the given file.
     * @param file        the file to load
     * @param gedcomOptions the Gedcom options to use if the file is a GEDCOM file
     * @param dataOptions the data options to use if the file is a database file
     */
    public void loadFileWith(final File file, final GedcomFileInfo gedcomOptions, final DatabaseInfo dataOptions) {
        // check whether the file exists
        if (!file.exists()) {
            MessageDialogs.showWarning(application,
                    new MessageKey("Msg|FileNotFound", file));
            return;
        }
        // Lower-cased so that the extension test ignores case: Tree.ATM and Tree.atm are both
        // accepted.
        final String fileName = file.getName().toLowerCase();
        // check for valid file type
        if (!fileName.endsWith(".atm") && !fileName.endsWith(".ged")) {
            MessageDialogs.showWarning(application,
                    new MessageKey("Msg|InvalidFileType", file));
            return;
        }
        // Only .ged counts as GEDCOM; this decides whether the navigator is updated and whether
        // large trees skip the confirmation below.
        final boolean gedcomFile = fileName.endsWith(".ged");
        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|LoadingData"));
        // load the file
        final LoadTask task = new LoadTask(file, gedcomOptions, dataOptions);
        task.execute();
        progressDialog.setVisible(true);
        // done
        try {
            // get() waits for the worker; a null upgrade result means there is nothing to report.
            final UpgradeResult result = task.get();
            if (result != null) {
                MessageDialogs.showInformation(application, result.getMessage(), result.getData());
            }
        } catch (ExecutionException ex) {
            // FileException causes are shown but not logged. An AppException shows its own error,
            // and any other cause shows a generic failed-to-load message naming the file. Every
            // failure returns before the tree is loaded into the windows.
            if (!(ex.getCause() instanceof FileException)) {
                logger.error(Messages.getText("Msg|FailedToLoad", file), ex.getCause());
            }
            if (ex.getCause() instanceof AppException) {
                MessageDialogs.showError(application, ((AppException) ex.getCause()).getError());
            } else {
                MessageDialogs.showError(application, new MessageKey("Msg|FailedToLoad", file));
            }
            return;
        } catch (InterruptedException ie) {
            return;
        }
        // check templates change
        if (application.getFileHandler().getReportFolders().validateTemplates()) {
            MessageDialogs.showWarning(application, Literals.literal("Msg|TemplatesChanged"));
        }
        // update the navigators
        if (gedcomFile) {
            application.getNavigator().update();
        }
        application.loadFamilyTree();
        // For .atm files with 50000 or more persons, the user may decline the loop check; GEDCOM
        // loads always get the check.
        FamilyTreeDocument document = application.getDocument();
        // check for loop errors
        if (!gedcomFile
                && document.getFamilyTree().getGenealogyData().getNumberOfPersons() >= 50000) {
            // big file, ask the user whether to check
            if (!MessageDialogs.confirm(application,
                    Literals.literal("Confirm|CheckLoopError"),
                    ActionType.LOOP_ERROR.getManualItem())) {
                // Declining only skips the loop check, because the tree is already loaded by this
                // point.
                return;
            }
        }
        // An empty table config means no loops were found; otherwise the navigator shows the table
        // before the warning.
        TableConfig config = application.getFileHandler().getDataCheckRunner().checkLoops();
        if (!config.isEmpty()) {
            application.getNavigator().showTable(config);
            MessageDialogs.showWarning(application,
                    Literals.literal("Msg|LoopErrorInformation"),
                    ActionType.LOOP_ERROR.getManualItem());
        }
    }

    private final class LoadTask extends SwingWorker<UpgradeResult, Object> {

        private final File file;
        private final GedcomFileInfo gedcomOptions;
        private final DatabaseInfo dataOptions;

        LoadTask(final File file, final GedcomFileInfo gedcomOptions, final DatabaseInfo dataOptions) {
            this.file = file;
            this.gedcomOptions = gedcomOptions;
            this.dataOptions = dataOptions;
        }

        /**
         * Runs on the worker thread; an AppException from opening the document propagates and
         * reaches loadFileWith wrapped in an ExecutionException.
         */
        protected UpgradeResult loadData() throws AppException {
            // create the document
            FamilyTreeDocument document = new FamilyTreeDocument(application, file, gedcomOptions, dataOptions);
            // load document
            document.openDocument();
            // register the file in the recent files
            if (file.getName().toLowerCase().endsWith(".atm")) {
                application.getRecentFiles().addFile("AtmFile", file);
            } else {
                application.getRecentFiles().addFile("GedcomImportFile", file);
            }
            // Installed before the autocomplete services are refreshed; the person entry manager
            // receives this document's person list directly.
            application.setDocument(document);
            // The test here is strictly more than 50000, while loadFileWith asks from 50000 on.
            // The message is changed through invokeLater because Swing components belong to the
            // event thread and this code runs on the worker.
            if (document.getFamilyTree().getGenealogyData().getPersons().size() > 50000) {
                // show a progress message for big files
                EventQueue.invokeLater(() -> progressDialog.setMessage(Literals.literal("Progress|InitializingScreens")));
            }
            application.getFileHandler().getAutocompleteServices().refresh();
            application.getFileHandler().getPersonEntryManager().setPersons(document.getFamilyTree().getGenealogyData().getPersons());
            // run the upgrade
            return styleUpgrader.upgrade();
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected UpgradeResult doInBackground() throws Exception {
            return loadData();
        }

    }
}
