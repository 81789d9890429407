package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.PersonAction;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;

/**
 * This class contains the menu item action for opening person details.
 *
 */
public final class OpenPersonAction extends PersonAction implements Reloadable {

    private final MainWindow application;
    private final RecordTable<PersonRow> table;


    public OpenPersonAction(final MainWindow application, final RecordTable<PersonRow> table) {
        super(application);
        this.application = application;
        this.table = table;

        setEnabled(false);
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        final PersonRow row = table.getSelectedItem();
        // With no selected row nothing is opened.
        if (row != null) {
            application.showPersonWithDetails(row.getPerson(), row.getLinkData());
        }
    }


    @Override
    public void reload() {
        // A person is set only for exactly one selected row. The cast on null selects the Person
        // overload of onPersonSelected.
        if (table.getSelectedItems().size() == 1) {
            onPersonSelected(table.getSelectedItem().getPerson());
        } else {
            onPersonSelected((Person) null);
        }
    }

}
