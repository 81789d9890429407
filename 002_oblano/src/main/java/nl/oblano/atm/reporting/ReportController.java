/*
 * Runs HTML page generation for a page category on a background worker while a busy dialog is
 * shown, then reports the outcome. Before starting, generate passes several gates: confirmation
 * when private people are shown, confirmation of a navigation/option mismatch, a writable document
 * and set-up site folders. The worker expands the category into an ordered list of steps and runs
 * each through the shared runner. It sums their page counts, or returns -1 when the progress task
 * was cancelled. That result decides whether a page or the index is opened or a message is shown.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

/**
 * This class can generate various reports.
 */
public final class ReportController extends LoggedReport {

    private static final Translatable BUSY_MESSAGE = Literals.literal("Msg|Busy");
    private static final Translatable GENERATING_PERSON_PAGES_MESSAGE = Literals.literal("Progress|GeneratingPersonPages");
    private static final Translatable GENERATING_INDEX_MESSAGE = Literals.literal("Progress|GeneratingIndex");
    private static final Translatable GENERATING_REPORTS_MESSAGE = Literals.literal("Progress|GeneratingReports");
    /**
     * Asked before every run while the private-people setting is on. Declining stops generate
     * before any worker starts.
     */
    private static final Translatable SHOW_PRIVATE_CONFIRM = new MessageKey("Confirm|ShowPrivatePersons", Literals.literal("Field|ShowPrivatePersons"));
    private static final Translatable CANCELLED_MESSAGE = Literals.literal("Msg|Cancelled");
    private static final Translatable HTML_CREATED_MESSAGE = Literals.literal("Msg|HtmlPagesCreated");
    private static final Translatable NO_HTML_CREATED_MESSAGE = Literals.literal("Msg|NoHtmlPagesCreated");
    private static final Translatable HTML_UPDATED_MESSAGE = Literals.literal("Msg|HtmlPagesUpdated");
    private static final Translatable NO_HTML_UPDATED_MESSAGE = Literals.literal("Msg|NoHtmlPagesUpdated");

    /**
     * Steps that may be performed when generating pages.
     */
    private enum ReportStep {

        /**
         * The declaration order does not set the run order. stepsFor builds each run's list
         * explicitly, so ALL_PAGES runs scan pages before person pages, the index, predefined
         * reports and other updates.
         */
        SCAN_PAGES,
        PERSON_PAGE,
        PERSON_PAGES,
        INDEX,
        ANCESTOR_TREE,
        DESCENDANT_TREE,
        GENEALOGY,
        PREDEFINED_REPORTS,
        OTHER_PAGES_UPDATE
    }

    private final MainWindow app;
    /**
     * One runner is kept for the controller's life. Each new worker resets it, clearing its cached
     * person list and its progress task.
     */
    private final ReportRunner generator;
    private final BusyDialog progressDialog;

    /**
     * Instantiates the object.
     * @param app      the application
     */
    public ReportController(final MainWindow app) {
        this.app = app;
        this.generator = new ReportRunner(app);
        this.progressDialog = new BusyDialog(app);
        progressDialog.setTitle(Literals.literal("Title|Reporting").toString());
        progressDialog.addTask(generator.getProgress());
        // The dialog has registered the runner's progress task, and here the task gets the
        // dialog's applyUpdate result as its target. Both links are made once and reused by every
        // run.
        generator.getProgress().setTarget(progressDialog.applyUpdate());
    }

    /**
     * Generates the HTML files.
     * @param category    what kind of pages should be generated?
     */
    public void generate(final PageCategory category) {
        // A null person gives the whole-site behaviour: after a run that produced pages, the index
        // is opened rather than a single page.
        generate(category, null);
    }

    /**
     * Generates the HTML files.
     * @param category    what kind of pages should be generated?
     * @param person      the person
     */
    public void generate(final PageCategory category, final Person person) {
        // Each gate below returns without generating. Only the first two ask the user; the
        // writable check returns silently.
        if (app.getSettings().getBoolean("Report.General.Show.PrivatePeople")) {
            if (!MessageDialogs.confirm(app, SHOW_PRIVATE_CONFIRM)) {
                return;
            }
        }

        if (!confirmNavigationMismatch()) {
            return;
        }

        if (!app.getDocument().isWritable()) {
            return;
        }

        // A tree whose site folders were never set up (an imported GEDCOM) gets them first, as for
        // the other reporting jobs; without them nothing is generated.
        if (!app.getFileHandler().getFolderManager().setUpFamilyTree()) {
            return;
        }

        // Create the page
        final ReportWorker worker = new ReportWorker(category, person);
        // The worker is started before the dialog is shown, so it is already running. Its done
        // method hides the dialog again.
        worker.execute();
        progressDialog.setVisible(true);

        try {
            // get waits for doInBackground's result: the summed page count, or -1 after
            // cancellation. An exception thrown in the background arrives wrapped in
            // ExecutionException.
            final int count = worker.get();
            // A single-person run that produced a page opens that page, and the category picks the
            // report type. For example, GENEALOGY maps to ReportType.GENEALOGY, while PERSON_PAGE
            // keeps the default. A person run with a count of 0 goes to the message branch.
            if (person != null && count > 0) {
                // Open the created file
                ReportType type = ReportType.PERSON_PAGE;
                if (category == PageCategory.ANCESTOR_TREE) {
                    type = ReportType.ANCESTOR_TREE;
                } else if (category == PageCategory.DESCENDANT_TREE) {
                    type = ReportType.DESCENDANT_TREE;
                } else if (category == PageCategory.GENEALOGY) {
                    type = ReportType.GENEALOGY;
                }
                MessageDialogs.openFile(app.getFileHandler().getFolders().getFile(type.getPath(person)));
            } else {
                // Open the index page
                // Or give a feedback message
                Translatable messageKey = null;
                if (count == -1) {
                    messageKey = CANCELLED_MESSAGE;
                } else {
                    // Only OTHER_PAGES_UPDATE uses the updated wording; every other category
                    // reports pages as created.
                    if (category == PageCategory.OTHER_PAGES_UPDATE) {
                        if (count > 0) {
                            messageKey = HTML_UPDATED_MESSAGE;
                        } else {
                            messageKey = NO_HTML_UPDATED_MESSAGE;
                        }
                    } else {
                        if (count > 0) {
                            messageKey = HTML_CREATED_MESSAGE;
                        } else {
                            messageKey = NO_HTML_CREATED_MESSAGE;
                        }
                    }
                    // When pages were produced and the index file exists, it is opened instead of
                    // showing the message. If the index does not exist, the message is still
                    // shown.
                    if (count > 0) {
                        final File indexFile = app.getFileHandler().getFolders().getOutputFile(OutputFile.INDEX);
                        if (indexFile.exists()) {
                            MessageDialogs.openFile(indexFile);
                            messageKey = null;
                        }
                    }
                }
                if (messageKey != null) {
                    MessageDialogs.showInformation(app, messageKey);
                }
            }
        } catch (final ExecutionException e) {
            // The cause is logged and shown rather than the wrapper, so the user sees the error
            // raised inside the step.
            logger.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
            MessageDialogs.showException(app, e.getCause());
        } catch (final InterruptedException e) {
            // Ignored
        } catch (final Exception e) {
            logger.error(Messages.getText("Msg|UnexpectedError"), e);
            MessageDialogs.showException(app, e);
        }
    }

    /**
     * Warn if there's a navigation/option mismatch.
     * @return if so, whether the user wants to continue
     */
    private boolean confirmNavigationMismatch() {
        // Checked before generating because the predefined reports step only writes trees for
        // persons whose option is enabled, so such a navigation item would point at a page that is
        // not produced.
        final NavigationItem mismatchedItem = findMismatchedItem(
                app.getFamilyTree().getNavigationItems());
        if (mismatchedItem == null) {
            return true;
        }
        final EnumLabel<Person.Option> optionLabel;
        // findMismatchedItem only returns ancestor tree, descendant tree or genealogy items, so
        // the final branch covers genealogy.
        if (mismatchedItem.getType() == NavigationItem.Type.ANCESTOR_TREE) {
            optionLabel = new EnumLabel<>(Person.Option.PROBAND_ANCESTOR_TREE);
        } else if (mismatchedItem.getType() == NavigationItem.Type.DESCENDANT_TREE) {
            optionLabel = new EnumLabel<>(Person.Option.PROBAND_DESCENDANT_TREE);
        } else {
            optionLabel = new EnumLabel<>(Person.Option.PROBAND_GENEALOGY);
        }
        final String personId = String.valueOf(mismatchedItem.getPersonId());
        return MessageDialogs.confirm(app, new MessageKey(
                "Confirm|CreateReportWithNavigationMismatch",
                optionLabel, personId, mismatchedItem.getName()));
    }

    /**
     * Tries to find a navigation items that invokes a report that is
     * not enabled by its option.
     * @param items    the navigation items
     * @return the invokes navigation item, or {@code null}
     */
    private NavigationItem findMismatchedItem(final List<NavigationItem> items) {
        // Depth-first search in list order, returning the first mismatch found, even inside a
        // nested menu. A person id that resolves to no person counts as a mismatch, and other item
        // types are ignored.
        for (final NavigationItem item: items) {
            if (item.getType() == NavigationItem.Type.ANCESTOR_TREE) {
                final Person person = app.getGenealogyData().getPerson(item.getPersonId());
                if (person == null || !person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
                    return item;
                }
            } else if (item.getType() == NavigationItem.Type.DESCENDANT_TREE) {
                final Person person = app.getGenealogyData().getPerson(item.getPersonId());
                if (person == null || !person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
                    return item;
                }
            } else if (item.getType() == NavigationItem.Type.GENEALOGY) {
                final Person person = app.getGenealogyData().getPerson(item.getPersonId());
                if (person == null || !person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
                    return item;
                }
            } else if (item.getType() == NavigationItem.Type.MENU) {
                // Recurses into the menu's children. A null result lets the search continue with
                // the next sibling.
                final NavigationItem subItem = findMismatchedItem(item.getChildren());
                if (subItem != null) {
                    return subItem;
                }
            }
        }
        return null;
    }

    private class ReportWorker extends SwingWorker<Integer, Translatable> {

        /**
         * Instantiates the object.
         * @param category    what kind of pages should be generated?
         * @param person      the person
         */
        ReportWorker(final PageCategory category, final Person person) {
            // The constructor runs on the calling thread before execute, so the reset and the busy
            // message are in place before any background step starts.
            this.request = category;
            this.person = person;
            generator.reset();
            progressDialog.setMessage(BUSY_MESSAGE);
        }

        /**
         * Sums the step counts in order. Once the progress task is cancelled, the remaining steps
         * are skipped, and the step already running has to notice the cancellation itself.
         */
        protected Integer countPages() throws Exception {
            int total = 0;
            final List<ReportStep> steps = stepsFor(request);
            for (final ReportStep step: steps) {
                if (!generator.getProgress().isCancelled()) {
                    total += runStep(step);
                }
            }
            // A cancellation at any point yields -1, even if earlier steps wrote pages, and
            // generate treats that as cancelled.
            if (generator.getProgress().isCancelled()) {
                return -1;
            }

            return total;
        }

        private List<ReportStep> stepsFor(final PageCategory category) {
            final List<ReportStep> steps = new ArrayList<>();
            switch (category) {
                case ALL_PAGES:
                    // A full run regenerates scan pages only when person pages or trees are set to
                    // show sources with material.
                    if (app.getSettings().getBoolean("Report.PersonPage.Show.SourcesWithMaterial")
                            || app.getSettings().getBoolean("Report.Tree.Show.SourcesWithMaterial")) {
                        steps.add(ReportStep.SCAN_PAGES);
                    }
                    steps.add(ReportStep.PERSON_PAGES);
                    steps.add(ReportStep.INDEX);
                    steps.add(ReportStep.PREDEFINED_REPORTS);
                    steps.add(ReportStep.OTHER_PAGES_UPDATE);
                    break;
                case SCAN_PAGES:
                    steps.add(ReportStep.SCAN_PAGES);
                    break;
                case PERSON_PAGES:
                    steps.add(ReportStep.PERSON_PAGES);
                    break;
                case PERSON_PAGE:
                    steps.add(ReportStep.PERSON_PAGE);
                    break;
                case INDEX:
                    steps.add(ReportStep.INDEX);
                    break;
                case ANCESTOR_TREE:
                    steps.add(ReportStep.ANCESTOR_TREE);
                    break;
                case DESCENDANT_TREE:
                    steps.add(ReportStep.DESCENDANT_TREE);
                    break;
                case GENEALOGY:
                    steps.add(ReportStep.GENEALOGY);
                    break;
                case PREDEFINED_REPORTS:
                    steps.add(ReportStep.PREDEFINED_REPORTS);
                    break;
                case OTHER_PAGES_UPDATE:
                    steps.add(ReportStep.OTHER_PAGES_UPDATE);
                    break;
                default:
                    break;
            }
            return steps;
        }

        /**
         * Each step returns a page count. Bulk steps return their writer's count, while single
         * reports turn createReport's flag into 1 or 0; for example, a generated ancestor tree
         * adds 1.
         */
        private int runStep(final ReportStep step) throws Exception {
            switch (step) {
                case SCAN_PAGES:
                    return generator.createScanPages();
                case PERSON_PAGE:
                    return generator.createPersonPage(person);
                case PERSON_PAGES:
                    // Only the long bulk steps publish a message. process then applies it to the
                    // dialog on the event dispatch thread.
                    publish(GENERATING_PERSON_PAGES_MESSAGE);
                    return generator.createAncestors();
                case INDEX:
                    publish(GENERATING_INDEX_MESSAGE);
                    return generator.createIndex();
                case ANCESTOR_TREE:
                    return generator.createReport(ReportType.ANCESTOR_TREE, person) ? 1 : 0;
                case DESCENDANT_TREE:
                    return generator.createReport(ReportType.DESCENDANT_TREE, person) ? 1 : 0;
                case GENEALOGY:
                    return generator.createReport(ReportType.GENEALOGY, person) ? 1 : 0;
                case PREDEFINED_REPORTS:
                    publish(GENERATING_REPORTS_MESSAGE);
                    return generator.createAllReports();
                case OTHER_PAGES_UPDATE:
                    // Updating other pages goes through the page manager rather than the runner.
                    // Its count decides between the updated and not-updated messages.
                    return app.getFileHandler().getPageManager().updateAllPages();
                default:
                    return 0;
            }
        }

        @Override
        protected void process(final List<Translatable> messages) {
            for (final Translatable message: messages) {
                progressDialog.setMessage(message);
            }
        }

        @Override
        protected void done() {
            // Runs on the event dispatch thread when the background work ends, whether it
            // returned, failed or was cancelled, so the dialog shown by generate is hidden.
            progressDialog.setVisible(false);
        }

        @Override
        protected Integer doInBackground() throws Exception {
            return countPages();
        }

        /**
         * Fixed for one run: the category being generated, and the person for single-person
         * categories or null.
         */
        private final PageCategory request;
        private final Person person;
    }
}
