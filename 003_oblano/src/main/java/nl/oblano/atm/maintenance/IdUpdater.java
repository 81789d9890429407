/*
 * Renumbers persons and families consecutively from 1 in their stored order, on a background
 * SwingWorker while a busy dialog is shown. updateIds starts the worker and waits for its Boolean
 * result. When anything changed, it reloads the project, marks it modified, re-selects the
 * selected person and reports success; otherwise it reports that no ids changed. Person
 * renumbering also rewrites navigation record ids through a map from old to new id. The
 * progressDialog field is shared with the worker's done(), which hides it.
 */
package nl.oblano.atm.maintenance;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy;
import nl.oblano.atm.data.genealogy.GenealogyData;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.IdTypeOptions;
import nl.oblano.atm.html.NavigationBuilder;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates the person and family IDs.
 */

public final class IdUpdater {

    private static final Logger logger = LoggerFactory.getLogger(IdUpdater.class);

    private ProgressDialog progressDialog;

    private final MainWindow mainWindow;

    public IdUpdater(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void updateIds(final List<IdTypeOptions.Item> options) {

        progressDialog = Dialogs.busyDialog(mainWindow, TextKeys.keyOf("Progress|UpdatingIds"));

        final IdUpdateWorker worker = new IdUpdateWorker(options);
        worker.execute();
        progressDialog.setVisible(true);

        try {

            final boolean changed = (Boolean) worker.get();
            if (changed) {

                mainWindow.getProjectManager().reload();
                mainWindow.getProjectManager().setModified(true);

                final Person person = mainWindow.getActionManager().getSelectedPerson();
                if (person != null) {
                    // Clearing the selection before selecting the same person again makes the
                    // selection actually change, even though the person object is the same.
                    mainWindow.selectPerson((Person) null);
                    mainWindow.selectPerson(person);
                }

                Dialogs.showInformation(mainWindow, TextKeys.keyOf("Done|UpdatingIds"));
            } else {
                Dialogs.showInformation(mainWindow, TextKeys.keyOf("Msg|NoIdsChanged"));
            }

        } catch (ExecutionException e) {
            logger.error(Messages.translate("Msg|UnexpectedError"), e.getCause());
            // Ids changed before a failure stay changed in memory, but no reload or modified flag
            // follows.
            Dialogs.showException(mainWindow, e.getCause());
        } catch (InterruptedException ignore) {
            /* can be ignored */
        }

    }

    private final class IdUpdateWorker extends SwingWorker<Boolean, Void> {

        private final List<IdTypeOptions.Item> items;

        IdUpdateWorker(final List<IdTypeOptions.Item> items) {
            this.items = items;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return updateAll();
        }

        protected Boolean updateAll() {
            boolean changed = false;
            // The compound |= always evaluates its right side, so family ids are renumbered even
            // when person ids already changed; with neither option in the list the result is
            // false.
            if (items.contains(IdTypeOptions.Item.PERSON_IDS))
                changed |= updatePersonIds(mainWindow.getFamilyTree());
            if (items.contains(IdTypeOptions.Item.FAMILY_IDS))
                changed |= updateFamilyIds(mainWindow.getGenealogyData());
            return changed;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        private boolean updatePersonIds(final Genealogy genealogy) {

            // Ids are assigned by position: persons stored with ids 1, 3 and 7 keep 1 and become 2
            // and 3, giving a map of 3 to 2 and 7 to 3; unchanged ids are not recorded.
            int newId = 1;
            final Map<Integer, Integer> personIdsMap = new TreeMap<>();

            for (final Person person: genealogy.getGenealogyData().getPersons()) {
                if (person.getId() != newId) {
                    personIdsMap.put(person.getId(), newId);
                    person.setId(newId);
                }
                newId++;
            }

            if (!personIdsMap.isEmpty()) {

                genealogy.getGenealogyData().personIdsChanged();

                logger.info(Messages.translate("Info|PersonIdsUpdated", personIdsMap.size()));

                // Update navigation recordIds

                boolean navigationChanged = false;
                // Only navigation items whose record id is an old, replaced id are rewritten: with
                // the example above, an item pointing at 3 now points at 2.
                for (final NavigationItem navigationItem: NavigationBuilder.getPersonTreeItems(genealogy.getNavigationItems())) {
                    final Integer integer = personIdsMap.get(navigationItem.getRecordId());
                    if (integer != null) {
                        navigationItem.setRecordId(integer);
                        navigationChanged = true;
                    }
                }

                if (navigationChanged) {
                    logger.info(Messages.translate("Info|NavigationUpdated"));
                }

            }

            return !personIdsMap.isEmpty();
        }

        private boolean updateFamilyIds(final GenealogyData genealogyData) {

            // Counts only families whose id actually differs, so the counter stays zero, and
            // familyIdsChanged is not called, when the stored order already runs 1, 2, 3 and so
            // on.
            int familyCounter = 0;
            int newId = 1;
            for (final Family family: genealogyData.getFamilies()) {
                if (family.getId() != newId) {
                    family.setId(newId);
                    familyCounter++;
                }
                newId++;
            }

            if (familyCounter > 0) {
                genealogyData.familyIdsChanged();
                logger.info(Messages.translate("Info|FamilyIdsUpdated", familyCounter));
            }

            return familyCounter > 0;
        }
    }
}
