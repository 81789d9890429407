/*
 * Runs the HTML report generators: person pages, ancestor charts, the index page and the tree
 * reports for each selected person. Each writer is created on first use and reused. The
 * allowed-person list is collected once and cached until reset(). Bulk runs first clean their
 * output folder. They check the shared CancellableTask after the cleanup and again after
 * collecting persons, returning 0 if it was cancelled. While pages are written the task targets
 * the writer, so its progress reaches the task's listeners and cancel reaches the writer. Call
 * reset() between runs so a stale person list or cancel flag does not carry over.
 */
package nl.oblano.atm.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.common.AppException;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for running reports.
 */
public final class ReportRunner {

    private static final Logger LOG = LoggerFactory.getLogger(ReportRunner.class);

    private final MainWindow application;
    private final CancellableTask cancellableTask;
    private final ExportFolders reportFolders;

    /**
     * Writers are created lazily by the getters below and then kept for the life of this runner.
     */
    private PersonPageWriter personReports;
    private AncestorChart ancestorReports;
    private IndexPageWriter indexReports;

    /**
     * Cached allowed persons; null means not yet collected. Because of the cache, a change to the
     * private-people option only takes effect after reset().
     */
    private List<Person> persons;

    public ReportRunner(final MainWindow application) {
        this.application = application;
        this.cancellableTask = new CancellableTask();
        // The export folders are read once here, so every later run writes to the folders that
        // were current at construction.
        this.reportFolders = application.getFamilyTreeController().getExportFolders();
    }

    /**
     * Clears the cached persons, the cancel flag and the task target, so the next run starts
     * fresh.
     */
    public void reset() {
        persons = null;
        cancellableTask.reset();
    }

    public CancellableTask getTask() {
        return cancellableTask;
    }

    // -----------------------------------------------------------------------------------------------------------------

    // Reports for persons.

    public int runForPerson(final Person person, final boolean copyMedia) throws AppException {
        // A single-person run skips the folder cleanup and the cancel checks, and does not attach
        // the task to the writer.
        return runForPersonList(Collections.singletonList(person), copyMedia);
    }

    private int runForPersonList(final List<Person> persons, final boolean copyMedia) throws AppException {
        return getPersonReports().writePersonPages(persons, copyMedia);
    }

    /**
     * Returns 0 if cancelled during cleanup or person collection, and otherwise the count returned
     * by the person page writer.
     */
    public int runForPersons(final boolean copyMedia) throws AppException {
        // Clean up folder and remove existing person reports.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Before cleaning up folder Persons");
        }
        FileNames.cleanUpFolder(reportFolders.getPersonsFolder(), cancellableTask);
        if (LOG.isDebugEnabled()) {
            LOG.debug("After cleaning up folder Persons");
        }
        if (cancellableTask.isCancelled()) {
            return 0;
        }
        // Get allowed persons.
        final List<Person> personsList = getAllowedPersons();
        if (cancellableTask.isCancelled()) {
            return 0;
        }
        // Set cancellable task as target and run reports.
        cancellableTask.setTarget(getPersonReports());
        final int nR = runForPersonList(personsList, copyMedia);
        // Detaching here stops a later cancel or progress event from reaching a writer that has
        // finished.
        cancellableTask.setTarget(null);
        return nR;
    }

    // -----------------------------------------------------------------------------------------------------------------

    // Reports for ancestor lists.

    public int runAncestorsOf(final Person person) throws AppException {
        return runAncestorList(Collections.singletonList(person));
    }

    private int runAncestorList(final List<Person> persons) throws AppException {
        return getAncestorReports().createChartPages(persons);
    }

    /**
     * Same sequence as the person run, but for the ancestors folder and the ancestor chart writer.
     */
    public int runAncestors() throws AppException {
        // Clean up folder and remove existing reports.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Before cleaning up folder Ancestors");
        }
        FileNames.cleanUpFolder(reportFolders.getAncestorsFolder(), cancellableTask);
        if (LOG.isDebugEnabled()) {
            LOG.debug("After cleaning up folder Ancestors");
        }
        if (cancellableTask.isCancelled()) {
            return 0;
        }
        // Get allowed persons.
        final List<Person> personsList = getAllowedPersons();
        if (cancellableTask.isCancelled()) {
            return 0;
        }
        // Set cancellable task as target and run reports.
        cancellableTask.setTarget(getAncestorReports());
        final int nR = runAncestorList(personsList);
        cancellableTask.setTarget(null);
        return nR;
    }

    // -----------------------------------------------------------------------------------------------------------------

    // Index page.

    public int runIndex() throws AppException {
        // Clean up reports folder and remove existing reports.
        FileNames.cleanUpFolder(reportFolders.getReportsFolder(), cancellableTask);
        // The index run never attaches the task to the index writer, so it checks cancellation
        // only before writing.
        if (cancellableTask.isCancelled()) {
            return 0;
        }
        // Get allowed persons.
        final List<Person> personsList = getAllowedPersons();
        if (cancellableTask.isCancelled()) {
            return 0;
        }
        // Create index report.
        return getIndexReports().createIndex(personsList);
    }

    // -----------------------------------------------------------------------------------------------------------------

    // All reports.

    public int runAll() throws AppException {
        // Clean up index folder and remove existing files.
        FileNames.cleanUpFolder(reportFolders.getIndexFolder(), cancellableTask);
        // Create reports.
        int nR = 0;
        // The report types run in a fixed order. On cancellation the break leaves only the inner
        // loop, so each remaining type stops at its first person and no new report starts. A
        // report that has already started still runs to completion.
        for (final ReportType type : new ReportType[]{ReportType.ANCESTOR_TREE, ReportType.DESCENDANT_TREE, ReportType.GENEALOGY}) {
            for (final Person person : application.getFamilyTreeController().getReportSelections().getPersons(type)) {
                if (cancellableTask.isCancelled()) {
                    break;
                }
                // Only reports for which runReport returns true are counted.
                if (runReport(type, person)) {
                    nR++;
                }
            }
        }
        return nR;
    }

    /**
     * Ancestor trees are generated by AncestorReport. Descendant trees and genealogies are written
     * by DescendantReport, which receives the type. Any other type returns false and writes
     * nothing.
     */
    public boolean runReport(final ReportType reportType, final Person focus) throws AppException {
        try {
            if (reportType == ReportType.ANCESTOR_TREE) {
                new AncestorReport(application, focus).generate();
                return true;
            }
            else if (reportType == ReportType.DESCENDANT_TREE || reportType == ReportType.GENEALOGY ) {
                new DescendantReport(application, focus, reportType).write();
                return true;
            }
            return false;
        }
        catch (final StackOverflowError e) {
            application.getFamilyTree().getAdministration().setLoopDetected(true);
            LOG.error(Messages.translate("Msg|FailedToCreateReportDueToLoopError", Messages.translateEnum(reportType), EventTexts.describeEntity(focus)));
            throw new AppException(TextKeys.keyOf("Msg|LoopErrorDetected"));
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private PersonPageWriter getPersonReports() {
        if (personReports == null) {
            personReports = new PersonPageWriter(application);
        }
        return personReports;
    }

    private AncestorChart getAncestorReports() {
        if (ancestorReports == null) {
            ancestorReports = new AncestorChart(application);
        }
        return ancestorReports;
    }

    private IndexPageWriter getIndexReports() {
        if (indexReports == null) {
            indexReports = new IndexPageWriter(application);
        }
        return indexReports;
    }

    /**
     * All persons are taken when private people are shown, and only public persons otherwise.
     * Invalid persons are then removed. The loop walks a copy, so removing from the real list does
     * not disturb the iteration.
     */
    private List<Person> getAllowedPersons() {
        if (persons == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Before collecting allowed persons");
            }
            if (application.getOptions().getBoolean("Report.General.Show.PrivatePeople")) {
                persons = application.getGenealogyData().getPersons();
            }
            else {
                persons = application.getGenealogyData().getPublicPersons();
            }
            // Remove invalid persons.
            for (final Person person : new ArrayList<>(persons)) {
                if (!person.isValid()) {
                    persons.remove(person);
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("After collecting allowed persons");
            }
        }
        return persons;
    }

}
