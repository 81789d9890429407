package nl.oblano.atm.action;

import nl.oblano.atm.data.genealogy.Person;

/**
 * Listener told by the action manager which person is selected.
 */
public interface PersonSelectionListener {

    /**
     * Called when another person is selected; null when the selection is cleared.
     *
     * @param person the selected person
     */
    void onPersonSelected(Person person);

}
