package nl.oblano.atm.editor.field;

import java.text.NumberFormat;

import nl.oblano.application.swing.components.StatusBar;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * Panel to display additional information about a person.
 */
public final class PersonInfoPanel extends StatusBar {

    private static final NumberFormat integerFormat;

    static {
        integerFormat = NumberFormat.getIntegerInstance();
        // Grouping is off, so 12345 is shown as "12345" rather than with a separator.
        integerFormat.setGroupingUsed(false);
    }

    private final ValueLabel idField = new ValueLabel();
    private final ValueLabel addedField = new ValueLabel();
    private final ValueLabel changedField = new ValueLabel();
    private Person person;

    /**
     * Creates a new instance of the panel.
     */
    public PersonInfoPanel() {

        // Labels appear in the order ID, added, changed.
        insertComponent("MESSAGE", "ID", idField, "");
        insertComponent("MESSAGE", "ADDED", addedField, "");
        insertComponent("MESSAGE", "CHANGED", changedField, "");

    }

    /**
     * Returns the person for this panel.
     */
    public Person getPerson() {
        return person;
    }

    /**
     * Sets the person for this panel.
     * @param person  the person
     */
    public void setPerson(Person person) {
        this.person = person;
        updateDisplay();
    }

    /**
     * Updates the information of the panel.
     */
    public void updateDisplay() {

        if (person == null) {
            // Without a person, all three labels are blanked.
            idField.setTextValue(SPACER);
            addedField.setTextValue(SPACER);
            changedField.setTextValue(SPACER);
        } else {
            // The id is prefixed with '#'; for example, id 42 shows as "#42".
            idField.setTextValue(new MessageKey("Text|Id", "#" + person.getId()));
            // Either date may be null, in which case its label is blanked.
            if (person.getCreationDateTime() != null) {
                addedField.setTextValue(new MessageKey("Text|Added", person.getCreationDateTime()));
            } else {
                addedField.setTextValue(SPACER);
            }
            if (person.getChangeDateTime() != null) {
                changedField.setTextValue(new MessageKey("Text|Changed", person.getChangeDateTime()));
            } else {
                changedField.setTextValue(SPACER);
            }
        }

    }

    /**
     * Sets the count field on the panel.
     * @param count  the count
     */
    public void setCount(int count) {

        // 0 clears the status and 1 uses the singular text. Any other value, including a negative
        // one, uses the total text; for example, 1500 gives "1500".
        switch (count) {
            case 0 -> clearStatus();
            case 1 -> showStatus(Literals.literal("Text|OnePerson"));
            default -> showStatus(new MessageKey("Text|TotalNumberOfPersons", integerFormat.format(count)));
        }

    }

}
