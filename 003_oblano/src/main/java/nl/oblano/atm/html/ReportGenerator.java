/*
 * Drives HTML report creation from the GUI. generate first asks for confirmation when private
 * people are shown, checks the navigation menu against each person's page options and runs the
 * report checker. It then starts a SwingWorker that expands the requested scope into an ordered
 * list of page kinds and hands each one to the shared ReportRunner. After showing the progress
 * dialog, generate blocks on the worker's result, and the worker's done() hides the dialog again.
 * The returned file count, or -1 after a cancel, decides whether a written page is opened or a
 * message is shown.
 */
package nl.oblano.atm.html;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.ChartStyle;
import nl.oblano.atm.data.general.ReportScope;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class generates the HTML reports.
 */
public final class ReportGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(ReportGenerator.class);

    /**
     * Message keys are built once. The progress items are published from the background thread and
     * shown through process().
     */
    private static final TextItem busyMessage =
            TextKeys.keyOf("Msg|Busy");
    private static final TextItem personPagesProgress =
            TextKeys.keyOf("Progress|GeneratingPersonPages");
    private static final TextItem ancestorPagesProgress =
            TextKeys.keyOf("Progress|GeneratingAncestorPages");
    private static final TextItem indexProgress =
            TextKeys.keyOf("Progress|GeneratingIndex");
    private static final TextItem reportsProgress =
            TextKeys.keyOf("Progress|GeneratingReports");
    /**
     * The confirmation text is keyed and carries the label of the setting that shows private
     * persons as its argument.
     */
    private static final TextItem confirmPrivatePersonsMessage =
            new KeyedMessage("Msg|ConfirmShowPrivatePersons", TextKeys.keyOf("Field|ShowPrivatePersons"));
    private static final TextItem cancelledMessage =
            TextKeys.keyOf("Msg|Cancelled");
    private static final TextItem htmlPagesCreatedMessage =
            TextKeys.keyOf("Msg|HtmlPagesCreated");
    private static final TextItem noHtmlPagesCreatedMessage =
            TextKeys.keyOf("Msg|NoHtmlPagesCreated");
    private static final TextItem htmlPagesUpdatedMessage =
            TextKeys.keyOf("Msg|HtmlPagesUpdated");
    private static final TextItem noHtmlPagesUpdatedMessage =
            TextKeys.keyOf("Msg|NoHtmlPagesUpdated");


    /**
     * Units of work for one run. pageKindsFor expands a scope into one or more of these.
     * PERSON_PAGE, ANCESTOR_PAGE and the tree and genealogy kinds use the worker's person, while
     * the plural kinds and INDEX need none.
     */
    private enum PageKind {
        PERSON_PAGE,
        PERSON_PAGES,
        ANCESTOR_PAGE,
        ANCESTOR_PAGES,
        INDEX,
        ANCESTOR_TREE,
        DESCENDANT_TREE,
        GENEALOGY,
        PREDEFINED_REPORTS,
        OTHER_PAGES_UPDATE
    }


    /**
     * The dialog and the runner are created once and reused by every generate call on this
     * instance.
     */
    private final ProgressDialog progressDialog;
    private final MainWindow app;
    private final ReportRunner generator;


    public ReportGenerator(final MainWindow app) {
        super();
        this.app = app;
        generator = new ReportRunner(app);
        progressDialog = new ProgressDialog(app);
        // The runner exists before this point because its task is wired to the dialog in both
        // directions below: the dialog is given the task, and the task gets the dialog's refresh
        // target.
        progressDialog.setTitleItem(
                TextKeys.keyOf("Title|Reporting")
        );
        progressDialog.setTask(generator.getTask());
        generator.getTask().setTarget(progressDialog.refresh());
    }


    /**
     * Creates one or more HTML report based on the given parameter.
     *
     * @param reportKind Specifies the kind of report
     */
    public void generate(final ReportScope reportKind) {
        // With a null person the result branch never opens a single file. It shows a message or
        // the index page instead.
        generate(reportKind, null);
    }


    /**
     * Creates some HTML report based on the given parameters.
     *
     * @param reportKind Specifies the kind of report
     * @param person Specifies the person
     */
    public void generate(final ReportScope reportKind, final Person person) {
        // Confirm private persons
        if ( app.getOptions().isEnabled("Report.General.Show.PrivatePeople") ) {
            // Declining here returns before any worker exists, so nothing is written.
            if ( !Dialogs.confirm(app, confirmPrivatePersonsMessage) ) {
                return;
            }
        }

        // Confirm navigation menu consistency
        if ( !confirmNavigationMismatch() ) {
            return;
        }

        // Check the prerequisites of the report
        if ( !app.getFamilyTreeController().getReportChecker().check() ) {
            // A false result from the checker stops generation before the worker is created.
            return;
        }

        // Create the report
        ReportWorker worker = new ReportWorker(
                reportKind,
                person,
                app.getOptions().getChartStyle() != ChartStyle.NONE);
        // Ancestor pages are only included when the chart style is not NONE. execute starts the
        // background work, then setVisible and get wait for it, and done() hides the dialog once
        // the work has finished.
        worker.execute();
        progressDialog.setVisible(true);

        try {
            // The worker returns the number of files written, or -1 when the runner's task was
            // cancelled.
            int numberOfFiles = (Integer) worker.get();
            // The scope is mapped to a report type, with PERSON_PAGE as the fallback. For example,
            // GENEALOGY for the person with id 12 opens Reports/Genealogy-I12.html in the export
            // folders. A cancelled run with a person still falls to the else branch, because -1 is
            // not above zero.
            if ( person != null && numberOfFiles > 0 ) {
                ReportType reportType = ReportType.PERSON_PAGE;
                if ( reportKind == ReportScope.ANCESTOR_TREE ) {
                    reportType = ReportType.ANCESTOR_TREE;
                } else if ( reportKind == ReportScope.DESCENDANT_TREE ) {
                    reportType = ReportType.DESCENDANT_TREE;
                } else if ( reportKind == ReportScope.GENEALOGY ) {
                    reportType = ReportType.GENEALOGY;
                }
                Dialogs.openFile(
                        app.getFamilyTreeController().getExportFolders().getFile(
                                ReportHelper.fileName(reportType, person)
                                )
                );
            } else {
                TextItem message;
                if ( numberOfFiles == -1 ) {
                    message = cancelledMessage;
                } else {
                    // An OTHER_PAGES_UPDATE run reports pages as updated, and every other scope
                    // reports them as created.
                    if ( reportKind == ReportScope.OTHER_PAGES_UPDATE ) {
                        if ( numberOfFiles > 0 ) {
                            message = htmlPagesUpdatedMessage;
                        } else {
                            message = noHtmlPagesUpdatedMessage;
                        }
                    } else {
                        if ( numberOfFiles > 0 ) {
                            message = htmlPagesCreatedMessage;
                        } else {
                            message = noHtmlPagesCreatedMessage;
                        }
                    }
                    // When files were written and the index page exists, the index is opened and
                    // the message is cleared, so no information box appears. For example, an
                    // ALL_PAGES run that writes 40 files opens the index page.
                    if ( numberOfFiles > 0 ) {
                        File indexPage = app.getFamilyTreeController().getExportFolders().getIndexPage();
                        if ( indexPage.exists() ) {
                            Dialogs.openFile(indexPage);
                            message = null;
                        }
                    }
                }
                if ( message != null ) {
                    Dialogs.showInformation(app, message);
                }
            }
        } catch (ExecutionException e) {
            // An exception thrown in doInBackground arrives wrapped, so its cause is logged and
            // shown. An interruption is silently ignored, and any other exception raised while the
            // result is handled is logged and shown directly.
            LOG.error(Messages.translate("Msg|UnexpectedError"), e.getCause());
            Dialogs.showException(app, e.getCause());
        } catch (InterruptedException ignored) {
        } catch (Exception e) {
            LOG.error(Messages.translate("Msg|UnexpectedError"), e);
            Dialogs.showException(app, e);
        }
    }


    // Returns TRUE if the navigation menu is consistent with the
    // page types defined in the persons, or if the user confirms to continue
    private boolean confirmNavigationMismatch() {
        // The search starts from the top-level navigation items of the family tree. A null result
        // means every linked page can be built.
        NavigationItem mismatch = findMismatchedItem(app.getFamilyTree().getNavigationItems());
        if ( mismatch == null ) {
            return true;
        }
        EnumLabel pageType;
        // findMismatchedItem only returns ANCESTOR_TREE, DESCENDANT_TREE or GENEALOGY items, so
        // the final branch covers GENEALOGY. The label names the page type in the message.
        if ( mismatch.getType() == NavigationItem.Type.ANCESTOR_TREE ) {
            pageType = new EnumLabel<>(Person.Option.PROBAND_ANCESTOR_TREE);
        } else if ( mismatch.getType() == NavigationItem.Type.DESCENDANT_TREE ) {
            pageType = new EnumLabel<>(Person.Option.PROBAND_DESCENDANT_TREE);
        } else {
            pageType = new EnumLabel<>(Person.Option.PROBAND_GENEALOGY);
        }
        // The user's answer becomes the result, and declining aborts generate.
        return Dialogs.confirm(
                app,
                new KeyedMessage(
                        "Msg|ConfirmCreateReportWithNavigationMismatch",
                        pageType,
                        mismatch.getPersonId(),
                        mismatch.getTitle()
                )
        );
    }


    // Finds the first navigation item that has a link to a person,
    // but the person does not exist or its page options do not support this page type
    private NavigationItem findMismatchedItem(final List<NavigationItem> navigationItems) {
        // The search is depth-first in list order, so a mismatch inside an earlier menu wins over
        // a later sibling. Items of other types are skipped, and an empty list yields null. For
        // example, [menu{descendant tree for a person lacking that option}, ancestor tree for a
        // missing person] returns the item inside the menu.
        for ( NavigationItem item : navigationItems ) {
            if ( item.getType() == NavigationItem.Type.ANCESTOR_TREE ) {
                Person p = app.getGenealogy().getPerson(item.getPersonId());
                if ( p == null || !p.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE) ) {
                    return item;
                }
            } else if ( item.getType() == NavigationItem.Type.DESCENDANT_TREE ) {
                Person p = app.getGenealogy().getPerson(item.getPersonId());
                if ( p == null || !p.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE) ) {
                    return item;
                }
            } else if ( item.getType() == NavigationItem.Type.GENEALOGY ) {
                Person p = app.getGenealogy().getPerson(item.getPersonId());
                if ( p == null || !p.isOptionEnabled(Person.Option.PROBAND_GENEALOGY) ) {
                    return item;
                }
            } else if ( item.getType() == NavigationItem.Type.MENU ) {
                NavigationItem result = findMismatchedItem(item.getItems());
                if ( result != null ) {
                    return result;
                }
            }
        }
        return null;
    }


    /**
     * The SwingWorker is raw: doInBackground returns an Integer as Object, and the published
     * chunks are TextItems that process() casts back.
     */
    private class ReportWorker extends SwingWorker {

        private final ReportScope reportType;
        private final Person person;
        private final boolean includeAncestors;

        ReportWorker(final ReportScope reportType, final Person person, final boolean includeAncestors) {
            super();
            this.reportType = reportType;
            this.person = person;
            this.includeAncestors = includeAncestors;
            // These steps run on the calling thread before execute, so the shared runner is reset
            // and the busy message is set before any page kind is created.
            generator.reset();
            progressDialog.setMessage(busyMessage);
        }

        /**
         * Kinds run in the listed order, and once the task is cancelled the remaining kinds are
         * skipped. Counts already added are then discarded for -1. For example, ALL_PAGES with
         * ancestors has five kinds, and a cancel during INDEX returns -1.
         */
        protected Integer createAll() throws Exception {
            int numberOfFiles = 0;
            List<PageKind> pageKinds = pageKindsFor(reportType);
            for ( PageKind pageKind : pageKinds ) {
                if ( !generator.getTask().isCancelled() ) {
                    numberOfFiles += create(pageKind);
                }
            }
            if ( generator.getTask().isCancelled() ) {
                return -1;
            }
            return numberOfFiles;
        }

        /**
         * Called with the worker's own scope. ALL_PAGES runs person pages, ancestor pages, the
         * index, the predefined reports and then the other-pages update. A scope with no case
         * gives an empty list, so createAll returns 0.
         */
        private List<PageKind> pageKindsFor(final ReportScope reportType) {
            List<PageKind> result = new ArrayList<>();
            switch ( reportType ) {
                case ALL_PAGES:
                    result.add(PageKind.PERSON_PAGES);
                    if ( includeAncestors ) {
                        result.add(PageKind.ANCESTOR_PAGES);
                    }
                    result.add(PageKind.INDEX);
                    result.add(PageKind.PREDEFINED_REPORTS);
                    result.add(PageKind.OTHER_PAGES_UPDATE);
                    break;
                case PERSON_PAGE:
                    result.add(PageKind.PERSON_PAGE);
                    if ( includeAncestors ) {
                        result.add(PageKind.ANCESTOR_PAGE);
                    }
                    break;
                case PERSON_PAGES:
                    result.add(PageKind.PERSON_PAGES);
                    if ( includeAncestors ) {
                        result.add(PageKind.ANCESTOR_PAGES);
                    }
                    break;
                case INDEX:
                    result.add(PageKind.INDEX);
                    break;
                case ANCESTOR_TREE:
                    result.add(PageKind.ANCESTOR_TREE);
                    break;
                case DESCENDANT_TREE:
                    result.add(PageKind.DESCENDANT_TREE);
                    break;
                case GENEALOGY:
                    result.add(PageKind.GENEALOGY);
                    break;
                case PREDEFINED_REPORTS:
                    result.add(PageKind.PREDEFINED_REPORTS);
                    break;
                case OTHER_PAGES_UPDATE:
                    result.add(PageKind.OTHER_PAGES_UPDATE);
                    break;
            }
            return result;
        }

        /**
         * Returns the number of files each kind wrote. The tree and genealogy kinds count 1 only
         * when runReport returns true, and otherwise they break to 0. Only the bulk kinds publish
         * a progress message.
         */
        private int create(final PageKind pageKind) throws Exception {
            switch ( pageKind ) {
                case PERSON_PAGE:
                    // a report for this person
                    return generator.runForPerson(person, includeAncestors);
                case PERSON_PAGES:
                    // all person reports
                    publish(personPagesProgress);
                    return generator.runForPersons(includeAncestors);
                case ANCESTOR_PAGE:
                    // the ancestors for this person
                    return generator.runPerson(person);
                case ANCESTOR_PAGES:
                    // all ancestor reports
                    publish(ancestorPagesProgress);
                    return generator.runAncestors();
                case INDEX:
                    // the index page
                    publish(indexProgress);
                    return generator.runIndex();
                case ANCESTOR_TREE:
                    // an ancestor tree
                    if ( generator.runReport(ReportType.ANCESTOR_TREE, person) ) {
                        return 1;
                    }
                    break;
                case DESCENDANT_TREE:
                    // a descendant tree
                    if ( generator.runReport(ReportType.DESCENDANT_TREE, person) ) {
                        return 1;
                    }
                    break;
                case GENEALOGY:
                    // a genealogy
                    if ( generator.runReport(ReportType.GENEALOGY, person) ) {
                        return 1;
                    }
                    break;
                case PREDEFINED_REPORTS:
                    // the predefined reports
                    publish(reportsProgress);
                    return generator.runAll();
                case OTHER_PAGES_UPDATE:
                    // other pages update
                    return app.getFamilyTreeController().getOptions().updatePages();
            }
            return 0;
        }

        @Override
        protected void process(final List chunks) {
            // Chunks arrive in batches on the event thread, and each one replaces the previous
            // message, so the last chunk of a batch is what stays visible.
            for ( Object chunk : chunks ) {
                progressDialog.setMessage((TextItem) chunk);
            }
        }

        @Override
        protected void done() {
            // Runs on the event thread after the background work ends, whether it finished, failed
            // or was cancelled, so the dialog is always hidden.
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return createAll();
        }
    }

}
