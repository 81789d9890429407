/*
 * Lets the user pick a relationship type and applies it to the partner family of each selected
 * person row, all inside one edit session. actionPerformed shows the type dialog, begins the
 * session, then runs a SwingWorker that replaces each family's Relationship life event and updates
 * the row's label cell, while a busy dialog is shown until the worker's done() hides it.
 * findPerson and findFamily locate the partner column and the shared family, and isEligible
 * combines them both for enabling the action and for filtering rows during the work. Column
 * positions for the partner and the label are found on first use and cached.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.atm.EditSession;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.dialogs.RelationshipTypeDialog;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChangeRelationshipAction extends BaseAction implements ContextAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeRelationshipAction.class);

    private final MainWindow app;
    private final EntityTable<PersonRow> table;

    /**
     * Position of the partner column, found by findPerson on its first call and then kept for the
     * life of the action; -1 means not searched yet.
     */
    private int personIndex = -1;

    /**
     * Busy dialog for the current run; replaced on each invocation and hidden by the worker's
     * done().
     */
    private ProgressDialog progressDialog;
    /**
     * Created on first use and reused for later invocations.
     */
    private RelationshipTypeDialog relationshipDialog;


    public ChangeRelationshipAction(final MainWindow app, final EntityTable<PersonRow> table) {
        this.app = app;
        this.table = table;
        setActionCommand(TextKeys.keyOf("Action|Maintenance|ChangeRelationship"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final List<PersonRow> selectedRows = table.getSelectedRows();
        if(selectedRows.isEmpty()) {
            return;
        }

        // This local shadows the field of the same name: it is the enclosing dialog, used as
        // parent for the busy and error dialogs, while this.table still means the entity table.
        final ReferenceListDialog table = (ReferenceListDialog)this.table.getTopLevelAncestor();
        if(relationshipDialog == null) {
            relationshipDialog = new RelationshipTypeDialog(app);
        }
        relationshipDialog.setVisible(true);
        // Cancelled state and selected type are read right after the dialog is shown, so they come
        // from that showing.
        if(relationshipDialog.isCancelled()) {
            return;
        }
        final Relationship.Type relType = relationshipDialog.getSelectedType();
        final EditSession session = app.getEditSession();
        // The session is begun before any family is changed so that every change of this run falls
        // into one edit.
        session.begin("Edit|RelationshipType");
        
        progressDialog = Dialogs.busyDialog(table);

        final ChangeRelationshipWorker worker = new ChangeRelationshipWorker(selectedRows, relType);

        // The worker is started before the busy dialog is shown, so done() always has a dialog to
        // hide.
        worker.execute();

        progressDialog.setVisible(true);

        try {
            // Waits for the worker; an exception thrown in doInBackground arrives wrapped in
            // ExecutionException, and its cause is logged and shown.
            worker.get();
        }
        catch (final ExecutionException ee) {
            LOGGER.error(Messages.translate("Msg|UnexpectedError"), ee.getCause());
            Dialogs.showException(table, ee.getCause());
        }
        catch (final InterruptedException ie) {
            // ignored
        }

        // Commit runs whether or not the worker threw, so families changed before a failure keep
        // their new type.
        session.commit();
        this.table.clearSelection();
        // The worker only set cell values; clearing the selection and refreshing makes the new
        // labels show.
        this.table.refreshRows();

    }

    @Override
    public void updateTooltip() {
        if(!app.hasFamilyTree()) {
            setEnabled(false);
            return;
        }
        boolean enabled = false;
        for(final PersonRow row : table.getSelectedRows()) {
            if(isEligible(row)) {
                enabled = true;
                break;
            }
        }
        setEnabled(enabled);
    }

    /**
     * A row qualifies when its own person and the partner in its partner column are both in the
     * genealogy data and the two share a partner family.
     */
    private boolean isEligible(final PersonRow row) {

        if(!app.getGenealogyData().containsPerson(row.getPerson())) {
            return false;
        }

        final Person partner = findPerson(row);
        if(!app.getGenealogyData().containsPerson(partner)) {
            return false;
        }

        return findFamily(row) != null;

    }

    /**
     * Scans the row person's partner families for the one whose partner of that person is the very
     * same object (compared with ==) as the partner column value; returns null when none matches.
     */
    private Family findFamily(final PersonRow row) {

        final Person person = findPerson(row);
        for(final Family family : row.getPerson().getPartnerFamilies()) {
            if(family.getPartnerOf(row.getPerson()) == person) {
                return family;
            }
        }

        return null;

    }

    /**
     * On the first call, scans the values from index 2 for the first Person and caches that index
     * for every later row, so all rows must share one column layout. For values [a, b, text,
     * person] the index becomes 3. If no Person is found the index stays -1 and the list lookup
     * throws.
     */
    private Person findPerson(final PersonRow row) {

        if(personIndex == -1) {
            for(int i = 2; i < row.getValues().size(); i++) {
                if(row.getValue(i) instanceof Person) {
                    personIndex = i;
                    break;
                }
            }
        }

        return (Person)row.getValues().get(personIndex);

    }

    private final class ChangeRelationshipWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> items;
        private final Relationship.Type type;

        /**
         * Same lazy caching as personIndex, but for the EnumLabel column and only for this
         * worker's run.
         */
        private int eventIndex = -1;

        ChangeRelationshipWorker(final List<PersonRow> items, final Relationship.Type type) {
            this.items = items;
            this.type = type;
        }

        @Override
        protected Object doInBackground() {

            new ArrayList<>();

            for(final PersonRow row : items) {

                // Rows that fail the check are skipped without any message.
                if(!isEligible(row)) {
                    continue;
                }

                final Family family = findFamily(row);
                final Relationship orgRel = family.getLifeEvent(Relationship.class);

                // A family that already has the requested type is left untouched, so no new event
                // is created for it.
                if(orgRel != null && orgRel.getType() == type) {
                    continue;
                }

                final Relationship newRel;
                // The replacement is built from the existing event when there is one, otherwise
                // from scratch; in both cases only its type is set below.
                if(orgRel != null) {
                    newRel = new Relationship(orgRel);
                }
                else {
                    newRel = new Relationship();
                }

                newRel.setType(type);
                family.setLifeEvent(Relationship.class, newRel);
                // Keeps the row's label cell in step with the family so the refreshed table shows
                // the new type.
                row.setValue(findEventIndex(row), new EnumLabel(type));

            }

            return null;

        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        /**
         * Returns the index of the first EnumLabel at position 2 or later, cached after the first
         * row; stays -1 when there is none.
         */
        private int findEventIndex(final PersonRow row) {
            if(eventIndex == -1) {
                for(int i = 2; i < row.getValues().size(); i++) {
                    if(row.getValue(i) instanceof EnumLabel) {
                        eventIndex = i;
                        break;
                    }
                }
            }
            return eventIndex;
        }

    }



}
