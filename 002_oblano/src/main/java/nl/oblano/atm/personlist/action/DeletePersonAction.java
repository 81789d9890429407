package nl.oblano.atm.personlist.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.action.AbstractPersonDeleteAction;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.person.list.PersonRow;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * This action deletes a person from the project.
 */
public final class DeletePersonAction extends AbstractPersonDeleteAction {

    // -----  INSTANCE VARIABLES

    private final PersonListWindow personList;


    // -----  CONSTRUCTORS

    /**
     * Creates a new instance.
     * @param personList the person list
     */
    public DeletePersonAction(final PersonListWindow personList) {
        super(personList.getMainWindow());
        this.personList = personList;
        setName(new MessageKey("Action|Person|Delete"));
        // The action stays disabled until updateText runs.
        setEnabled(false);

    }


    // -----  OVERRIDDEN METHODS

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // All selected rows are deleted together in one call.
        List<PersonRow> personRows = this.personList.getTable().getSelectedItems();
        List<Person> persons = new ArrayList<>();
        for (PersonRow personRow : personRows) {
            persons.add(personRow.getPerson());
        }
        deletePersons(persons, this.personList);
    }

    /**
     * Updates the name of this action to the number of selected persons.
     */
    public void updateText() {
        // Zero or one selected person gets the singular label.
        if (this.personList.getTable().getSelectedItems().size() < 2) {
            setName(new MessageKey("Action|Person|Delete"));
        }
        else {
            setName(new MessageKey("Action|Person|DeleteSeveral"));
        }
        // Enabled state follows only whether the project is editable, not the selection size.
        setEnabled(this.personList.getMainWindow().isFamilyTreeLocked());
    }

}
