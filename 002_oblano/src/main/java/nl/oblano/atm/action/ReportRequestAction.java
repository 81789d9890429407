package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.reporting.PageCategory;
import nl.oblano.atm.reporting.ReportType;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * A class for the action that requests the creation of a report.
 */
public final class ReportRequestAction extends AppAction implements PersonSelectionListener {

    private final MainWindow context;
    /**
     * Holds a PageCategory; only the four per-person categories are mapped to a ReportType, in
     * actionPerformed.
     */
    private final PageCategory reportType;
    private Person person;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     * @param reportType the type of the report
     */
    public ReportRequestAction(final MainWindow context, final PageCategory reportType) {

        this.context = context;
        this.reportType = reportType;

        setName(createLabel(reportType));
        setActionCommand(actionIdFor(reportType));

        // Only the all-pages request gets an icon and a tooltip.
        if (reportType == PageCategory.ALL_PAGES) {
            setIcons(IconName.REFRESH_PAGES);
            setTooltip(createLabel(reportType));
        }

        this.setAccelerators(null, context.getSettings().getShortcut(actionIdFor(reportType)));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // The fact editor is reloaded before any report is requested.
        context.getFactEditor().reload();

        switch (reportType) {
            // These four categories are requested for the selected person; every other category is
            // requested without one.
            case PERSON_PAGE, ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY -> {

                // Maps the category to the matching ReportType, which is used here only to name
                // the report in the confirmation.
                final ReportType rt;
                if (reportType == PageCategory.PERSON_PAGE) {
                    rt = ReportType.PERSON_PAGE;
                } else if (reportType == PageCategory.ANCESTOR_TREE) {
                    rt = ReportType.ANCESTOR_TREE;
                } else if (reportType == PageCategory.DESCENDANT_TREE) {
                    rt = ReportType.DESCENDANT_TREE;
                } else {
                    rt = ReportType.GENEALOGY;
                }

                if (person == null) {
                    return;
                }
                // When the setting keeps private people out of reports, a non-public person needs
                // explicit confirmation; declining skips the request.
                if (!context.getSettings().getOptionValue("Report.General.Show.PrivatePeople") && !person.isPublic()) {

                    if (!MessageDialogs.confirm(context,
                            new MessageKey("Confirm|CreateReportForPrivatePerson", person, new EnumLabel<>(rt)))) {
                        return;
                    }
                }

                context.getFileHandler().getReportManager().generate(reportType, person);
            }
            default -> context.getFileHandler().getReportManager().generate(reportType);
        }
    }

    /**
     * Updates the action based on the selected person.
     * @param person the person
     */
    @Override
    public void onPersonSelected(final Person person) {

        // Stored even when null, in which case the label goes back to the generic one.
        this.person = person;

        if (person != null) {
            // Categories not listed here keep the name they already have.
            switch (reportType) {
                case PERSON_PAGE -> setName(new MessageKey("Action|Reporting|CreatePersonPageOf", person));
                case ANCESTOR_TREE -> setName(new MessageKey("Action|Reporting|CreateAncestorTreeOf", person));
                case DESCENDANT_TREE -> setName(new MessageKey("Action|Reporting|CreateDescendantTreeOf", person));
                case GENEALOGY -> setName(new MessageKey("Action|Reporting|CreateGenealogyOf", person));
            }
        } else {
            setName(createLabel(reportType));
        }
    }

    /**
     * Returns the ID of the action for the given report type.
     * @param reportType the type of the report
     * @return the ID of the action
     */
    public static String actionIdFor(final PageCategory reportType) {

        // The category's string form sits between a fixed prefix and suffix, giving each category
        // its own command and keystroke setting key.
        return "ReportingRequest-" + reportType + "-Action";
    }

    /**
     * Creates a label for the given report type.
     * @param category the type of the report
     * @return the label
     */
    private static Translatable createLabel(final PageCategory category) {

        // The switch covers every category, so a new PageCategory constant must be added here or
        // the class will not compile.
        return switch (category) {
            case PERSON_PAGE -> Literals.literal("Action|Reporting|CreatePersonPage");
            case ANCESTOR_TREE -> Literals.literal("Action|Reporting|CreateAncestorTree");
            case DESCENDANT_TREE -> Literals.literal("Action|Reporting|CreateDescendantTree");
            case GENEALOGY -> Literals.literal("Action|Reporting|CreateGenealogy");
            case ALL_PAGES -> Literals.literal("Action|Reporting|CreateAllPages");
            case SCAN_PAGES -> Literals.literal("Action|Reporting|CreateScanPages");
            case PERSON_PAGES -> Literals.literal("Action|Reporting|CreatePersonPages");
            case INDEX -> Literals.literal("Action|Reporting|CreateIndex");
            case PREDEFINED_REPORTS -> Literals.literal("Action|Reporting|CreateReports");
            case OTHER_PAGES_UPDATE -> Literals.literal("Action|Reporting|UpdatePages");
        };
    }
}
