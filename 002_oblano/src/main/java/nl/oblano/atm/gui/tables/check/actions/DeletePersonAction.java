/*
 * Deletes the persons of the selected table rows from the genealogy data through deletePersons,
 * inherited from AbstractPersonDeleteAction, and then drops the matching rows from the table. Only
 * rows whose person is still in the data take part. reload switches the label between one person
 * and several, and enables the action only when the family tree is locked and some selected row is
 * deletable.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.AbstractPersonDeleteAction;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.messages.Literals;

/**
 * Action to delete a person from the genealogy data.
 */
public final class DeletePersonAction extends AbstractPersonDeleteAction implements Reloadable {

    private final MainWindow application;
    private final RecordTable<PersonRow> selection;

    /**
     * Creates the action.
     *
     * @param application the parent window
     * @param selection   the selection container containing the person records
     */
    public DeletePersonAction(
            final MainWindow application,
            final RecordTable<PersonRow> selection) {
        super(application);
        this.application = application;
        this.selection = selection;
        setName(Literals.literal("Action|Person|Delete"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final List<PersonRow> deletableRecords = new ArrayList<>();
        for(final PersonRow record: selection.getSelectedItems()) {
            if(isDeletable(record)) {
                deletableRecords.add(record);
            }
        }
        if(deletableRecords.isEmpty()) {
            return;
        }

        final List<Person> persons = new ArrayList<>();
        for(final PersonRow record: deletableRecords) {
            persons.add(record.getPerson());
        }
        // The table's top-level window is passed as the owner for whatever deletePersons shows.
        deletePersons(persons, (Window)selection.getTopLevelAncestor());

        selection.clearSelection();
        // A row is removed only if its person is really gone afterwards, so rows whose person
        // deletePersons left in place stay in the table.
        for(final PersonRow record: deletableRecords) {
            if(!application.getGenealogyData().containsPerson(record.getPerson())) {
                selection.removeItem(record);
            }
        }
        selection.refreshData();
    }

    @Override
    public void reload() {

        // The label is set before the lock check, so it matches the selection even while the
        // action is disabled; zero or one selected rows use the single-person label.
        if(selection.getSelectedItems().size() < 2) {
            setName(Literals.literal("Action|Person|Delete"));
        }
        else {
            setName(Literals.literal("Action|Person|DeleteSeveral"));
        }

        if(!application.isFamilyTreeLocked()) {
            setEnabled(false);
            return;
        }

        boolean valid = false;
        for(final PersonRow record: selection.getSelectedItems()) {
            if(isDeletable(record)) {
                valid = true;
                break;
            }
        }
        setEnabled(valid);

    }

    private boolean isDeletable(final PersonRow record) {
        return application.getGenealogyData().containsPerson(record.getPerson());
    }

}
