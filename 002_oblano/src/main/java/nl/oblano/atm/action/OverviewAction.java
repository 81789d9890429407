/*
 * One action per ExclusionCriterion; each collects an overview through the data check runner and
 * shows it as a table. The OPTIONS and IDENTICAL_FACTS criteria first ask for option items or fact
 * types, and cancelling stops the action. The chosen lists are kept in fields and passed both to
 * collectData and to an OverviewRefresher, which reruns the same collection on refresh. Names and
 * command strings come from static helpers keyed on the criterion.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.general.ExclusionCriterion;
import nl.oblano.atm.data.general.OptionTypes;
import nl.oblano.atm.dialog.FactTypesDialog;
import nl.oblano.atm.dialog.OptionsDialog;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

public final class OverviewAction extends AppAction {

    private final MainWindow mainWindow;
    private final ExclusionCriterion criterion;
    private OptionsDialog optionsDialog;
    private FactTypesDialog factTypesDialog;
    /**
     * Kept between runs. Because the criterion is fixed per instance, only an OPTIONS instance
     * ever sets it; in every other instance it stays null.
     */
    private List<OptionTypes.Item> options;
    /**
     * Set only in an IDENTICAL_FACTS instance; null elsewhere.
     */
    private List<Fact.Type> factTypes;


    public OverviewAction(final MainWindow mainWindow, final ExclusionCriterion criterion) {
        this.mainWindow = mainWindow;
        this.criterion = criterion;
        setName(nameOf(criterion));
        setActionCommand(commandOf(criterion));
        setAccelerators(null, mainWindow.getSettings().getShortcut(commandOf(criterion)));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        if ( criterion == ExclusionCriterion.OPTIONS ) {
            if ( optionsDialog == null ) {
                optionsDialog = new OptionsDialog(mainWindow);
            }
            optionsDialog.setVisible(true);
            if( optionsDialog.isCancelled() ) {
                return;
            }
            else {
                options = optionsDialog.getItems();
            }
        }

        else if ( criterion == ExclusionCriterion.IDENTICAL_FACTS ) {
            if ( factTypesDialog == null ) {
                factTypesDialog = new FactTypesDialog(mainWindow);
            }
            factTypesDialog.setVisible(true);
            if( factTypesDialog.isCancelled() ) {
                return;
            }
            else {
                factTypes = factTypesDialog.getSelectedTypes();
            }
        }

        mainWindow.getFactEditor().stopEditing();

        // Both lists are passed for every criterion; for criteria without a dialog both are null.
        final TableConfig table =
                mainWindow.getFileHandler().getDataCheckRunner().collectData(criterion, options, factTypes);
        if ( table != null ) {
            // A refresher is created only when the table has none, and it keeps the list
            // references passed at that moment; an existing refresher is not updated.
            if ( table.getRefresher() == null ) {
                table.setRefresher(new OverviewRefresher(mainWindow, criterion, options, factTypes));
            }
            mainWindow.getNavigator().showTable(table);
        }

    }


    /**
     * Built from the enum's toString, e.g. WITNESSES gives "MaintenanceOverview-WITNESSES-Action";
     * the constructor uses the same string as the shortcut key.
     */
    public static String commandOf(final ExclusionCriterion criterion) {
        return "MaintenanceOverview-" + criterion + "-Action";
    }


    /**
     * All fields are final, so each refresher reruns exactly the criterion and lists it was
     * created with.
     */
    private static class OverviewRefresher implements Refreshable {

        private final MainWindow mainWindow;
        private final ExclusionCriterion criterion;
        private final List<OptionTypes.Item> options;
        private final List<Fact.Type> factTypes;


        OverviewRefresher(final MainWindow mainWindow, final ExclusionCriterion criterion,
                          final List<OptionTypes.Item> options, final List<Fact.Type> factTypes) {
            this.mainWindow = mainWindow;
            this.criterion = criterion;
            this.options = options;
            this.factTypes = factTypes;
        }


        @Override
        public void refresh() {
            // Fact editing is ended before collecting again, as in actionPerformed.
            mainWindow.getFactEditor().stopEditing();
            mainWindow.getFileHandler().getDataCheckRunner().collectData(criterion, options, factTypes);
        }

    }


    private static Translatable nameOf(final ExclusionCriterion criterion) {
        // Switch expression over every criterion; adding a constant to the enum breaks compilation
        // until it gets a label.
        return switch ( criterion ) {
            case WITNESSES -> Literals.literal("Action|Maintenance|OverviewWitnesses");
            case STILLBORN -> Literals.literal("Action|Maintenance|OverviewStillbornChildren");
            case RELATIONSHIPS -> Literals.literal("Action|Maintenance|OverviewRelationships");
            case UNCERTAIN_RELATIVES -> Literals.literal("Action|Maintenance|OverviewUncertainRelatives");
            case UNRELATED_TO_REFERENCE -> Literals.literal("Action|Maintenance|OverviewUnrelatedPersons");
            case NOT_DECEASED -> Literals.literal("Action|Maintenance|OverviewNotDeceasedPersons");
            case PRIVATE -> Literals.literal("Action|Maintenance|OverviewPrivatePersons");
            case MANUAL_SORTING -> Literals.literal("Action|Maintenance|OverviewManualSorting");
            case OPTIONS -> Literals.literal("Action|Maintenance|OverviewOptions");
            case IDENTICAL_FACTS -> Literals.literal("Action|Maintenance|IdenticalFacts");
            case HIDDEN_PREFIX -> Literals.literal("Action|Maintenance|OverviewHiddenPrefixes");
            case MISSING_RELIGION -> Literals.literal("Action|Maintenance|OverviewMissingReligion");
        };
    }

}
