package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.InvalidInputException;

/**
 * This class can generate various reports.
 */
public final class ReportRunner extends LoggedReport {

    private final MainWindow app;

    private final ProgressTask progress;
    private final FamilyTreeFolders settings;

    private PersonPageReport personReporter;
    private IndexReportWriter indexReporter;
    /**
     * Cached on first use by getAllowedPersons and cleared only by reset, so every step of one run works
     * on the same filtered list.
     */
    private List<Person> persons;

    public ReportRunner(final MainWindow app) {
        this.app = app;
        this.progress = new ProgressTask();
        this.settings = app.getFileHandler().getFolders();
    }

    /**
     * Must run before each new run, so that data changes or a changed private-people setting are
     * picked up and an earlier cancel is cleared.
     */
    public void reset() {
        persons = null;
        progress.reset();
    }

    public ProgressTask getProgress() {
        return progress;
    }

    /**
     * Creates the scan pages.
     * @throws AppException if one of the HTML files could not be created
     */
    public int createScanPages() throws AppException {
        // The cleanup receives the progress task so it can be cancelled; a cancel returns 0 before
        // any page is written.
        FileUtils.cleanDirectory(settings.getScanPagesFolder(), progress);
        if (progress.isCancelled()) {
            return 0;
        }
        final List<Person> persons = getAllowedPersons();
        if (progress.isCancelled()) {
            return 0;
        }
        // Scan pages are written by the file handler's scan-page writer, not by the cached index
        // reporter.
        return app.getFileHandler().getScanPageWriter().writeScanPages(persons);
    }

    /**
     * Creates the HTML file for one person.
     * @param person the person
     * @throws AppException if the HTML file could not be created
     */
    public int createPersonPage(final Person person)
            throws AppException {
        return getPersonReporter().createPage(person);
    }

    /**
     * Re-generates the person pages.
     * @throws AppException if one of the HTML files could not be created
     */
    public int createAncestors() throws AppException {
        FileUtils.cleanDirectory(settings.getPersonsFolder(), progress);
        // Besides clearing the tree folder, the whole "Ancestors" folder under the output folder
        // is removed before regenerating.
        FileUtils.deleteDirectory(new File(settings.getOutputFolder(), "Ancestors"));

        if (progress.isCancelled()) {
            return 0;
        }
        final List<Person> persons = getAllowedPersons();

        if (progress.isCancelled()) {
            return 0;
        }
        // Person page progress goes to the page reporter only while pages are written; afterwards
        // the target is cleared again.
        progress.setTarget(getPersonReporter());
        final int count = createPersonPages(persons);
        progress.setTarget(null);
        return count;
    }

    /**
     * Creates the pages for a list of persons.
     * @param persons the persons
     * @throws AppException if one of the HTML files could not be created
     */
    public int createPersonPages(final List<Person> persons)
            throws AppException {
        return getPersonReporter().createPages(persons);
    }

    /**
     * Creates the persons index file.
     * @throws AppException if the index file could not be created
     */
    public int createIndex() throws AppException {
        FileUtils.cleanDirectory(settings.getIndexFolder(), progress);
        if (progress.isCancelled()) {
            return 0;
        }
        final List<Person> persons = getAllowedPersons();
        if (progress.isCancelled()) {
            return 0;
        }
        return getIndexReporter().writeIndex(persons);
    }

    /**
     * Creates pages for all predefined reports.
     * @throws AppException if one of the HTML files could not be created
     */
    public int createAllReports() throws AppException {
        // The genealogy folder is cleaned once for all three report types together.
        FileUtils.cleanDirectory(settings.getReportsFolder(), progress);
        int count = 0;
        for (final ReportType type: new ReportType[] {
                ReportType.ANCESTOR_TREE, ReportType.DESCENDANT_TREE, ReportType.GENEALOGY}) {
            final List<Person> probands = app.getFileHandler().getPageWriter().getPersonsFor(type);
            for (final Person proband: probands) {
                // Cancelling ends only the current type's loop; the remaining types still fetch
                // their probands but break before writing.
                if (progress.isCancelled()) {
                    break;
                }
                if (createReport(type, proband)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Creates the HTML file for one predefined report.
     * @param reportType   the report type
     * @param proband      the proband
     * @throws InvalidInputException if the HTML file could not be created
     */
    public boolean createReport(final ReportType reportType, final Person proband)
            throws InvalidInputException {
        try {
            if (reportType == ReportType.ANCESTOR_TREE) {
                new AncestorTreeReport(app).generate(proband);
                return true;
            } else if (reportType == ReportType.DESCENDANT_TREE || reportType == ReportType.GENEALOGY) {
                new TreeReportWriter(app, reportType).writePage(proband);
                return true;
            }
        } catch (final Throwable e) {
            if (e instanceof StackOverflowError) {
                // On a stack overflow the tree view is cleared before the failure is logged and
                // rethrown.
                app.showPerson(null);
            }
            logger.error(Messages.getText("Msg|FailedToCreateReport", Messages.getText(reportType), proband.getDescription()), e);
            throw new InvalidInputException(
                    new MessageKey("Msg|FailedToCreateReport", new EnumLabel<>(reportType), proband.getDescription()));
        }
        return false;
    }

    // Private methods

    private PersonPageReport getPersonReporter() {
        // Created lazily and reused for every later call on this generator.
        if (personReporter == null) {
            personReporter = new PersonPageReport(app);
        }
        return personReporter;
    }

    private IndexReportWriter getIndexReporter() {
        if (indexReporter == null) {
            indexReporter = new IndexReportWriter(app);
        }
        return indexReporter;
    }

    private List<Person> getAllowedPersons() {
        if (persons == null) {
            if (app.getSettings().getBoolean("Report.General.Show.PrivatePeople")) {
                persons = app.getGenealogyData().getPersons();
            } else {
                persons = app.getGenealogyData().getPublicPersons();
            }
            // Iterates over a copy, because removing from the list while iterating over it would
            // throw ConcurrentModificationException.
            for (final Person person: new ArrayList<>(persons)) {
                if (!person.isValid()) {
                    persons.remove(person);
                }
            }
        }
        return persons;
    }
}
