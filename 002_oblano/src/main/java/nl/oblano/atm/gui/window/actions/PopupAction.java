package nl.oblano.atm.gui.window.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.action.AbstractPersonDeleteAction;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.gui.data.DataWindow;
import nl.oblano.atm.person.list.PersonRow;
import nl.oblano.messages.Literals;

/**
 * This popup action deletes the persons selected in the person list.
 */
public final class PopupAction extends AbstractPersonDeleteAction {

    private final DataWindow window;

    public PopupAction(final DataWindow window) {
        super(window.getMainWindow());
        this.window = window;
        setName(Literals.literal("Action|Person|Delete"));
    }

    /**
     * Updates the name to the number of selected persons. It runs each time before the popup
     * menu is shown.
     */
    public void execute() {
        if (window.getTable().getSelectedItems().size() < 2) {
            setName(Literals.literal("Action|Person|Delete"));
        } else {
            setName(Literals.literal("Action|Person|DeleteSeveral"));
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // All selected rows are deleted together in one call.
        final List<Person> persons = new ArrayList<>();
        for (final PersonRow row: window.getTable().getSelectedItems()) {
            persons.add(row.getPerson());
        }
        deletePersons(persons, window);
    }

}
