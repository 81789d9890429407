/*
 * Edits one fact that several persons in the table share, and applies the result to all of them.
 * actionPerformed collects every row whose fact column equals the selected row's fact. It then
 * lets the navigator edit that fact with the document in batch mode, while this action listens for
 * Facts changes on the selected person. propertyChange keeps selectedFact pointing at whatever
 * fact replaced it during editing. A cancelled edit undoes the pending edits. A confirmed one
 * redoes them in one named edit, replaces the fact on every collected person, and swaps the
 * collected rows for entries built from the edited fact.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.check.tabs.IdenticalFactsPopupFactory;
import nl.oblano.messages.EllipsisMessage;

/**
 * This class contains the action for shared facts.
 */
public final class SharedFactAction extends ParentAwareAction implements PropertyChangeListener, Reloadable {

    private final MainWindow application;
    private final RecordTable<PersonRow> table;
    private final int factColumn;

    /**
     * The fact being edited. actionPerformed sets it on each run, and propertyChange may replace
     * it while the editor is open.
     */
    private Fact selectedFact;


    public SharedFactAction(final MainWindow application, final RecordTable<PersonRow> table) {
        super(table);
        this.application = application;
        this.table = table;

        factColumn = table.getConfig().getColumnIndex(ColumnKey.FACT);

        setName(new EllipsisMessage("Action|SharedFact|Modify"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // Needs exactly one selected row, which reload() ensures. Every row's fact column must
        // hold a non-null value for the equals check below.
        final PersonRow row = table.getSelectedItem();
        final Person person = row.getPerson();
        selectedFact = (Fact) row.getValue(factColumn);

        // Collect the rows sharing the selected fact
        final List<PersonRow> allPersonRows = new ArrayList<>();
        final List<Person> allPersons = new ArrayList<>();
        for (final PersonRow r: table.getItems()) {
            if (r.getValue(factColumn).equals(selectedFact)) {
                allPersonRows.add(r);
                allPersons.add(r.getPerson());
            }
        }

        final FamilyTreeDocument document = application.getDocument();
        // The listener is attached before batch mode starts and removed after it ends, so it
        // covers every Facts change the editor makes on this person.
        person.addPropertyChangeListener(this);
        document.setBatchMode(true);
        getOwnerFrame().setModal(false);
        final Fact editedFact =
            application.getNavigator().editFactAt(selectedFact, allPersons.size());
        getOwnerFrame().setVisible(false);
        document.setBatchMode(false);
        person.removePropertyChangeListener(this);

        // A null result means the edit was cancelled, so the pending batch edits are rolled back.
        // Otherwise they are redone inside a named edit, together with the fact replacement on
        // each collected person.
        if (editedFact == null) {
            document.undoPendingEdits();
        } else {
            document.beginEdit("Edit|SharedFact");
            document.redoPendingEdits();
            for (final PersonRow r: allPersonRows) {
                r.getPerson().replaceFact(selectedFact, editedFact);
            }
            document.endEdit();

            // The rows for the old fact are removed, and new entries are built from the same
            // persons and the edited fact. The table config must be an IdenticalFactsPopupFactory
            // for this cast to succeed.
            table.getConfig().removeRows(allPersonRows);
            ((IdenticalFactsPopupFactory)table.getConfig()).addFactEntries(allPersons, editedFact);
            table.clearSelection();
            table.refreshData();
        }
    }


    @Override
    public void reload() {
        // Enabled only when the family tree is locked and exactly one row is selected.
        setEnabled(
            application.isFamilyTreeLocked() &&
                table.getSelectedItems().size() == 1);
    }


    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Only Facts changes matter. The first fact found in the old list but not the new one is
        // taken as removed, and the first in the new list but not the old one as added. For old A,
        // B and new A, C with B selected, selectedFact becomes C. If the selected fact is removed
        // and nothing is added, selectedFact becomes null.
        if (!evt.getPropertyName().equals("Facts")) {
            return;
        }
        final List<Fact> oldFacts = (List<Fact>) evt.getOldValue();
        final List<Fact> newFacts = (List<Fact>) evt.getNewValue();

        Fact removedFact = null;
        Fact addedFact = null;

        for (final Fact fact: oldFacts) {
            if (!newFacts.contains(fact)) {
                removedFact = fact;
                break;
            }
        }

        for (final Fact fact: newFacts) {
            if (!oldFacts.contains(fact)) {
                addedFact = fact;
                break;
            }
        }

        if (removedFact != null && removedFact.equals(selectedFact)) {
            selectedFact = addedFact;
        }
    }

}
