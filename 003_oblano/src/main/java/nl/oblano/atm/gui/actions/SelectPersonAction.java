/*
 * Moves the main window to the person of the selected table row and passes along that row's
 * material category detail. updateTooltip hands the action that person when exactly one row is
 * selected, and null otherwise.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.PersonAction;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;

public final class SelectPersonAction extends PersonAction implements ContextAction {

    private final MainWindow application;
    private final EntityTable<PersonRow> table;

    public SelectPersonAction(final MainWindow application, final EntityTable<PersonRow> table) {
        super(application);
        this.application = application;
        this.table = table;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final PersonRow row = table.getSelectedItem();
        // getSelectedItem gives null when nothing is selected, and then the action does nothing.
        if (row != null) {
            application.selectPerson(row.getPerson(), row.getDetail());
        }
    }

    @Override
    public void updateTooltip() {
        // With zero or several selected rows there is no single person, so null is set instead.
        if (table.getSelectedItems().size() == 1) {
            setPerson(table.getSelectedItem().getPerson());
        }
        else {
            setPerson((Person)null);
        }
    }

}
