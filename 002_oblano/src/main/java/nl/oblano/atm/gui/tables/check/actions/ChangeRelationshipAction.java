/*
 * Sets the relationship type of the family that links each selected row's person to the partner
 * shown in that row. actionPerformed asks for the new type in a reused RelationshipTypeChooser and
 * opens a document edit. It then runs ChangeRelationshipWorker behind a busy dialog, ends the
 * edit, clears the selection and refreshes the table. isChangeable, findFamily and findPerson are
 * shared by reload and the worker. The partner's column is found on the first row examined and
 * cached in personIndex for the life of the action; the worker caches the relationship column in
 * the same way.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.dialog.RelationshipTypeChooser;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to change the relationship between two partners or spouses.
 */
public final class ChangeRelationshipAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(ChangeRelationshipAction.class);

    private final MainWindow application;
    private final RecordTable<PersonRow> selection;
    private RelationshipTypeChooser relationshipDialog;
    private BusyDialog progressDialog;
    /**
     * Stays -1 until findPerson has found the partner column; from then on, that column is read
     * for every row.
     */
    private int personIndex = -1;

    /**
     * Creates the action.
     *
     * @param application the parent application
     * @param selection   the selection container containing the person records
     */
    public ChangeRelationshipAction(
            final MainWindow application,
            final RecordTable<PersonRow> selection) {
        super(selection);
        this.application = application;
        this.selection = selection;
        setName(Literals.literal("Action|Maintenance|ChangeRelationship"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // All selected rows go to the worker, which skips those that fail isChangeable.
        final List<PersonRow> selectedRecords = selection.getSelectedItems();
        if(selectedRecords.isEmpty()) {
            return;
        }

        // The chooser is created on first use and reused for later runs.
        if(relationshipDialog == null) {
            relationshipDialog = new RelationshipTypeChooser(application);
        }
        relationshipDialog.setVisible(true);
        // Cancelling leaves the data untouched and opens no edit.
        if(relationshipDialog.isCancelled()) {
            return;
        }

        final Relationship.Type newRelationshipType = relationshipDialog.getSelection();

        final FamilyTreeDocument document = application.getDocument();
        // The worker's changes are grouped in this edit, which is closed below even when the
        // worker failed, since the exceptions from get are caught.
        document.beginEdit("Edit|Relationship|Type", "*");

        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());

        final ChangeRelationshipWorker worker =
                new ChangeRelationshipWorker(selectedRecords, newRelationshipType);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // Waits for the worker; an exception from doInBackground arrives as the cause of
            // ExecutionException and is logged and shown.
            worker.get();
        }
        catch(ExecutionException e) {
            logger.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
            MessageDialogs.showException(getOwnerFrame(), e.getCause());
        }
        catch(InterruptedException e) {
        }

        document.endEdit();
        selection.clearSelection();
        selection.refreshData();
    }

    @Override
    public void reload() {

        if(!application.isFamilyTreeLocked()) {
            setEnabled(false);
            return;
        }

        boolean valid = false;
        for(final PersonRow record : selection.getSelectedItems()) {
            if(isChangeable(record)) {
                valid = true;
                break;
            }
        }
        setEnabled(valid);

    }

    /**
     * A row is changeable only when its person and its partner are both in the genealogy data and
     * a partner family joins them.
     */
    private boolean isChangeable(final PersonRow record) {
        if(!application.getGenealogyData().containsPerson(record.getPerson())) {
            return false;
        }
        final Person partner = findPerson(record);
        if(!application.getGenealogyData().containsPerson(partner)) {
            return false;
        }
        return findFamily(record) != null;
    }

    /**
     * Returns the first partner family of the row's person whose other partner is the very same
     * Person object (compared by identity, not equals), or null if there is none.
     */
    private Family findFamily(final PersonRow record) {
        final Person partner = findPerson(record);
        for(final Family family: record.getPerson().getPartnerFamilies()) {
            if(family.getPartnerOf(record.getPerson()) == partner) {
                return family;
            }
        }
        return null;
    }

    /** Returns the partner shown in the record; the column is looked up once. */
    private Person findPerson(final PersonRow record) {
        // The scan starts at column 2, so columns 0 and 1 are never taken as the partner, and it
        // stops at the first Person value. Because the index is cached, every later row is read at
        // that same column. If no Person is found, personIndex stays -1 and the get call below
        // throws.
        if(personIndex == -1) {
            for(int i = 2; i < record.getValues().size(); i++) {
                final Object v = record.getValue(i);
                if(v instanceof Person) {
                    personIndex = i;
                    break;
                }
            }
        }
        return (Person)record.getValues().get(personIndex);
    }

    /** Class representing a worker that will change the relationship. */
    private final class ChangeRelationshipWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> records;
        private final Relationship.Type relationshipType;
        private int relationshipIndex = -1;

        ChangeRelationshipWorker(
                final List<PersonRow> records,
                final Relationship.Type relationshipType) {
            this.records = records;
            this.relationshipType = relationshipType;
        }

        @Override
        protected Object doInBackground() {
            for(final PersonRow r: records) {
                if(isChangeable(r)) {
                    final Family family = findFamily(r);
                    final Relationship existingRelationship =
                            family.getLifeEvent(Relationship.class);
                    // Nothing is written when the family already has a Relationship of the chosen
                    // type.
                    if(existingRelationship == null
                            || existingRelationship.getType() != relationshipType) {
                        final Relationship relationship;
                        // The replacement is built from the existing relationship when there is
                        // one and is then given the new type; setLifeEvent swaps it into the
                        // family.
                        if (existingRelationship != null) {
                            relationship = new Relationship(existingRelationship);
                        } else {
                            relationship = new Relationship();
                        }
                        relationship.setType(relationshipType);
                        family.setLifeEvent(Relationship.class, relationship);
                        // The row's relationship cell is updated directly, so the refreshed table
                        // shows the new type.
                        r.setValue(getRelationshipIndex(r), new EnumLabel(relationshipType));
                    }
                }
            }
            return null;
        }

        @Override
        protected void done() {
            // Runs on the event thread once doInBackground ends, also after an exception, and
            // hides the busy dialog.
            progressDialog.setVisible(false);
        }

        private int getRelationshipIndex(final PersonRow record) {
            // Same scan as findPerson, but for the first EnumLabel column from index 2; the index
            // is cached per worker, so each run finds it on its first changed row.
            if(relationshipIndex == -1) {
                for(int i = 2; i < record.getValues().size(); i++) {
                    final Object v = record.getValue(i);
                    if(v instanceof EnumLabel) {
                        relationshipIndex = i;
                        break;
                    }
                }
            }
            return relationshipIndex;
        }
    }
}
