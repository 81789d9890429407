/*
 * Merges a GEDCOM file into the document that is already open instead of replacing it. The worker
 * parses the file with the given options, records it in the recent files, merges it into the
 * application's genealogy data, and passes only the imported persons to the autocomplete and
 * person entry services. Back on the calling thread, the document's pending edits are discarded
 * and it is marked modified. A PersonsLoadedEvent is then posted, and the tree and navigator are
 * reloaded before the loop check.
 */
package nl.oblano.atm.io;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.event.EventSource;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.event.PersonsLoadedEvent;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.io.gedcom.GedcomFileInfo;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to import Gedcom files.
 */
public final class GedcomImporter extends EventSource {

    private static final Logger logger = LoggerFactory.getLogger(GedcomImporter.class);

    private final MainWindow application;
    private BusyDialog progressDialog;

    /**
     * Constructor.
     * @param application the application
     */
    public GedcomImporter(final MainWindow application) {
        this.application = application;
        register(application.getEventBus());
    }

    /**
     * Loads the given file.
     * @param file        the file to load
     * @param gedcomOptions the options to use
     */
    public void importFile(final File file, final GedcomFileInfo gedcomOptions) {
        // check whether the file exists
        if (!file.exists()) {
            MessageDialogs.showWarning(application,
                    new MessageKey("Msg|FileNotFound", file));
            return;
        }
        // check for valid extension
        if (!file.getName().toLowerCase().endsWith(".ged")) {
            // Reached for any name that does not end in .ged in any letter case, so .atm files are
            // refused here, unlike in FileLoader.
            MessageDialogs.showWarning(application,
                    new MessageKey("Msg|InvalidFileType", file));
            return;
        }
        // hide the data window
        application.getDataWindow().setVisible(false);
        // A new busy dialog is created for each import; ImportTask's done() hides whichever dialog
        // this field holds at that time.
        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|LoadingData"));
        // import the file
        final ImportTask task = new ImportTask(file, gedcomOptions);
        task.execute();
        progressDialog.setVisible(true);
        // done
        try {
            // get() waits for the worker and returns the parsed tree, which has already been
            // merged into the genealogy data.
            FamilyTree familyTree = task.get();
            FamilyTreeDocument document = application.getDocument();
            // Pending edits are dropped, and the document is flagged as modified because the
            // merged data is not yet in its file.
            document.discardEdits();
            document.setModified(true);
            // fire persons loaded event
            post(new PersonsLoadedEvent(this, familyTree.getPersons()));
            // set the genealogy data
            application.loadFamilyTree();
            // update the navigators
            application.getNavigator().update();
        } catch (ExecutionException ex) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(application, ex.getCause());
        } catch (InterruptedException ie) {
        }
        // check for loop errors
        TableConfig config = application.getFileHandler().getDataCheckRunner().checkLoops();
        // An empty config means the loop check found nothing; otherwise the navigator shows the
        // config's table before the warning.
        if (!config.isEmpty()) {
            application.getNavigator().showTable(config);
            MessageDialogs.showWarning(application,
                    Literals.literal("Msg|LoopErrorInformation"),
                    ActionType.LOOP_ERROR.getManualItem());
        }
    }

    private final class ImportTask extends SwingWorker<FamilyTree, Object> {

        private final File file;
        private final GedcomFileInfo gedcomOptions;

        ImportTask(final File file, final GedcomFileInfo gedcomOptions) {
            this.file = file;
            this.gedcomOptions = gedcomOptions;
        }

        /**
         * Runs on the worker thread. The genealogy data is merged before the persons are added,
         * and the services receive only the imported persons, not the whole tree.
         */
        protected FamilyTree importData() throws AppException {
            // load the file
            FamilyTree familyTree = GenealogyFiles.loadGedcomFile(file, gedcomOptions);
            application.getRecentFiles().addFile("GedcomImportFile", file);
            // merge it into the current document
            application.getGenealogyData().merge(familyTree);
            // set the index
            application.getFileHandler().getAutocompleteServices().updateForPersons(familyTree.getPersons());
            // set the person list
            application.getFileHandler().getPersonEntryManager().addPersons(familyTree.getPersons());
            return familyTree;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected FamilyTree doInBackground() throws Exception {
            return importData();
        }

    }
}
