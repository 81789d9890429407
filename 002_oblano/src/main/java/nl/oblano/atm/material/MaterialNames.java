package nl.oblano.atm.material;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.text.ResourceMessage;
import nl.oblano.atm.text.ResourceTexts;
import nl.oblano.messages.Translatable;

/**
 * Methods for naming a person's material.
 */
public final class MaterialNames {

    private static final Translatable CHILDREN_TEXT
            = new ResourceMessage("Convention|Children");
    private static final Translatable FAMILY_TEXT
            = new ResourceMessage("Convention|Family");
    private static final Translatable SHARED_FACT_TEXT
            = new ResourceMessage("Convention|SharedFact");
    private static final Translatable SHARED_PORTRAIT_TEXT
            = new ResourceMessage("Convention|SharedPortrait");

    // The localized texts for the events
    private static Map<EventType, String> eventTexts;

    /**
     * Returns the text corresponding to an event type.
     *
     * @param type an event type
     * @return the text corresponding with the event type
     */
    public static String eventText(final EventType type) {
        // Returns null for event types that have no entry in the map.
        return getEventTexts().get(type);
    }

    /**
     * Returns the text for shared facts.
     *
     * @return the text for shared facts
     */
    public static String sharedFactText() {
        return SHARED_FACT_TEXT.toString();
    }

    /**
     * Returns the prefix to use for children.
     *
     * @return the prefix to use for children
     */
    public static String childrenPrefix() {
        return CHILDREN_TEXT + " ";
    }

    /**
     * Returns the text for a family.
     *
     * @return the text for a family
     */
    public static String familyText() {
        return FAMILY_TEXT.toString();
    }

    /**
     * Returns a label to identify a family.
     *
     * @param family a family
     * @return the identification of a family
     */
    public static String familyLabel(final Family family) {
        // A missing spouse shows as "NN". For example, a family with only a husband named A gives
        // the family text followed by "A-NN".
        String husbandName;
        if (family.getHusband() != null) {
            husbandName = family.getHusband().getName().getSurname();
        } else {
            husbandName = "NN";
        }
        String wifeName;
        if (family.getWife() != null) {
            wifeName = family.getWife().getName().getSurname();
        } else {
            wifeName = "NN";
        }
        return familyText() + " " + husbandName + "-" + wifeName;
    }

    /**
     * Returns a label to identify a group of persons.
     *
     * @param persons the persons
     * @return the identification of the persons
     */
    public static String personsLabel(final List<Person> persons) {
        // Empty list gives null. More than three persons gives the children prefix and the first
        // person's surname. Otherwise the first names are joined by " & " and followed by the
        // first surname.
        if (persons.isEmpty()) {
            return null;
        }
        if (persons.size() > 3) {
            return childrenPrefix() + persons.get(0).getName().getSurname();
        }
        String names = "";
        for (Person person : persons) {
            if (!names.isEmpty()) {
                names += " & ";
            }
            names += person.getName().getForenames();
        }
        // Trim removes the separating space when the joined first names are empty.
        return (names + " " + persons.get(0).getName().getSurname()).trim();
    }

    /**
     * Returns the complete names of a couple.
     *
     * @param family a family
     * @return the names of the couple
     */
    public static String coupleName(final Family family) {
        // Both husband and wife must be set.
        return family.getHusband().getName().getFullName()
               + " & " + family.getWife().getName().getFullName();
    }

    /**
     * Returns a label to use for a group of portraits.
     *
     * @param persons the persons for which the group of portraits is used
     * @return the label to use
     */
    public static String sharedPortraitLabel(final List<Person> persons) {
        // Returns null for an empty list or when surnames differ. A label is produced only when
        // all persons share one surname.
        String name = null;
        for (Person person : persons) {
            if (name == null) {
                name = person.getName().getSurname();
            } else if (!person.getName().getSurname().equals(name)) {
                return null;
            }
        }
        if (name == null) {
            return null;
        }
        return SHARED_PORTRAIT_TEXT + " " + name;
    }

    /**
     * Clears the cached event texts.
     */
    public static void reset() {
        eventTexts = null;
    }

    private static Map<EventType, String> getEventTexts() {
        if (eventTexts == null) {
            eventTexts = new HashMap<>();
            // The leading space is part of these texts so callers can append them directly.
            // Relationship, banns and divorce texts have no space.
            eventTexts.put(EventType.BIRTH, " " + ResourceTexts.format("Convention|Birth"));
            eventTexts.put(EventType.BAPTISM, " " + ResourceTexts.format("Convention|Baptism"));
            eventTexts.put(EventType.DEATH, " " + ResourceTexts.format("Convention|Death"));
            eventTexts.put(EventType.BURIAL, " " + ResourceTexts.format("Convention|Burial"));
            eventTexts.put(EventType.RELATIONSHIP, ResourceTexts.format("Convention|Marriage"));
            eventTexts.put(EventType.MARRIAGE_BANNS, ResourceTexts.format("Convention|MarriageBanns"));
            eventTexts.put(EventType.DIVORCE, ResourceTexts.format("Convention|Divorce"));
            eventTexts.put(EventType.FACT, " " + ResourceTexts.format("Convention|Fact"));
        }
        return eventTexts;
    }

}
