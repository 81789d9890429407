package nl.oblano.atm.kinship;

import nl.oblano.application.gui.ObjectList;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.text.EventTexts;

/**
 * A list of persons.
 */
public final class PersonList extends ObjectList<Person> {

    /**
     * Returns one line per person with its index, marking the selected person.
     */
    public String describe() {
        final StringBuilder builder = new StringBuilder();
        // Indices start at 0 to match getSelectedIndex, giving lines such as "0 ..." and "1 ...
        // *** selected ***" when the second person is selected.
        int index = 0;
        final int selectedIndex = getSelectedIndex();
        for(Person person : getItems()) {
            builder.append(index).append(" ").append(EventTexts.describeEntity(person));
            if(selectedIndex == index) {
                builder.append(" *** selected ***");
            }
            builder.append("\n");
            index++;
        }
        return builder.toString();
    }

}
