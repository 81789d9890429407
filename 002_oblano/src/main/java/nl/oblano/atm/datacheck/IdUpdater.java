/*
 * Renumbers person and family ids so that they run 1, 2, 3 in list order, doing the work on a
 * SwingWorker behind a busy dialog. updateIds starts the worker and shows the dialog. After get(),
 * if anything changed, it refreshes the fact editor, marks the document modified and shows the
 * selected person again. The worker runs the person pass and the family pass that the items
 * select. The person pass also rewrites the person ids held by navigation items, using a map from
 * old to new ids. The worker's done() hides the dialog stored in the shared progressDialog field.
 */
package nl.oblano.atm.datacheck;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.general.IdTypeOptions;
import nl.oblano.atm.reporting.NavigationReport;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for updating the ids of persons and families.
 */
public final class IdUpdater {

    private static final Logger logger = LoggerFactory.getLogger(IdUpdater.class);

    private final MainWindow application;

    /**
     * Set by each updateIds call and hidden by the worker's done().
     */
    private BusyDialog progressDialog;

    public IdUpdater(final MainWindow application) {

        this.application = application;

    }

    public void updateIds(final List<IdTypeOptions.Item> items) {

        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|UpdatingIds"));

        final IdUpdateWorker worker = new IdUpdateWorker(items);
        worker.execute();
        progressDialog.setVisible(true);

        try {
            // true means at least one person or family id changed; false leads only to the
            // no-ids-changed message.
            if (worker.get()) {
                application.getFactEditor().reload();
                application.getDocument().setModified(true);
                final Person person = application.getViewModel().getSelectedPerson();
                if (person != null) {
                    // Showing null before the same person forces that person to be displayed
                    // afresh with the new ids.
                    application.showPerson(null);
                    application.showPerson(person);
                }
                MessageDialogs.showInformation(application, Literals.literal("Done|UpdatingIds"));
            } else {
                MessageDialogs.showInformation(application, Literals.literal("Msg|NoIdsChanged"));
            }
        } catch (ExecutionException ex) {
            // The cause is unwrapped so that the log and the dialog show the exception thrown
            // during renumbering; nothing is refreshed in this case.
            logger.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(application, ex.getCause());
        } catch (InterruptedException ignored) {
        }

    }

    private final class IdUpdateWorker extends SwingWorker<Boolean, Void> {

        private final List<IdTypeOptions.Item> items;

        IdUpdateWorker(final List<IdTypeOptions.Item> items) {

            this.items = items;

        }

        /**
         * Both passes run when both options are set, because |= does not short-circuit, and the
         * result is true if either pass changed an id. An items list with neither option changes
         * nothing and returns false.
         */
        protected Boolean computeChanges() {

            boolean changes = false;

            if (items.contains(IdTypeOptions.Item.PERSON_IDS)) {
                changes |= updatePersonIds(application.getFamilyTree());
            }

            if (items.contains(IdTypeOptions.Item.FAMILY_IDS)) {
                changes |= updateFamilyIds(application.getGenealogyData());
            }

            return changes;

        }

        @Override
        protected void done() {

            progressDialog.setVisible(false);

        }

        /**
         * Each person gets its 1-based position in the person list, and only persons whose id
         * differs are recorded as old id to new id. For example, ids 1, 3, 4 become 1, 2, 3, and
         * the map holds 3→2 and 4→3. If two persons shared an old id, the later entry overwrites
         * the earlier one.
         */
        private boolean updatePersonIds(final Project project) {

            final Map<Integer, Integer> updatedIds = new TreeMap<>();

            int id = 1;

            for (final Person person : project.getGenealogyData().getPersons()) {
                if (person.getId() != id) {
                    updatedIds.put(person.getId(), id);
                    person.setId(id);
                }
                id++;
            }

            if (!updatedIds.isEmpty()) {

                // Inform the genealogical data
                project.getGenealogyData().personIdsChanged();

                logger.info(Messages.getText("Info|PersonIdsUpdated", updatedIds.size()));

                // Update the navigation items
                int updatedItems = 0;
                // Navigation items store person ids. Each item from filterReportItems whose id is
                // an old id in the map moves to the new id; ids not in the map, such as 1 in the
                // example, stay unchanged.
                for(final NavigationItem navigationItem: NavigationReport.filterReportItems(project.getNavigationItems())) {
                    final Integer newId = updatedIds.get(navigationItem.getPersonId());
                    if(newId != null) {
                        navigationItem.setPersonId(newId);
                        updatedItems++;
                    }
                }
                if(updatedItems > 0) {
                    logger.info(Messages.getText("Info|NavigationUpdated"));
                }


            }

            return !updatedIds.isEmpty();

        }

        /**
         * Uses the same renumbering as for persons but only counts the changes, and no navigation
         * items are touched. familyIdsChanged is called only when at least one id moved.
         */
        private boolean updateFamilyIds(final FamilyTree familyTree) {

            int familyNumber = 0;

            // Update family ids
            int id = 1;
            for (final Family family : familyTree.getFamilies()) {
                if (family.getId() != id) {
                    family.setId(id);
                    familyNumber++;
                }
                id++;
            }

            if (familyNumber > 0) {
                familyTree.familyIdsChanged();
                logger.info(Messages.getText("Info|FamilyIdsUpdated", familyNumber));
            }

            return familyNumber > 0;

        }

        @Override
        protected Boolean doInBackground() throws Exception {

            return computeChanges();

        }

    }

}
