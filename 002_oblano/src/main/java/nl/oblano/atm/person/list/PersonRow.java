/*
 * Holds one person's data for a table row. The sort keys are built once in the constructor, while
 * birth and death cells are computed in updateEvents. Other getters read the Person directly each
 * time. PersonColumn.getValue calls these getters by column key.
 */
package nl.oblano.atm.person.list;

import java.util.List;

import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.age.PersonData;

/**
 * This class contains the person data which is used in the person table.
 */
public final class PersonRow implements PersonData {

    /**
     * Each sort key below wraps this same person and reads its name when compared.
     */
    private final Person person;

    // Sorting keys:
    private final PersonItem surname;
    private final GivenNameKey givenName;
    private final NicknameKey nickname;
    private final PatronymicKey patronymic;

    // Event keys:
    private EventDate birthDate;
    /**
     * These four event fields are snapshots; they change only when updateEvents runs again.
     */
    private LabeledValue birthPlace;
    private EventDate deathDate;
    private LabeledValue deathPlace;


    /**
     * Keys are created before updateEvents so the row is complete when the constructor returns.
     */
    public PersonRow(final Person person) {
        this.person = person;
        this.surname = new PersonItem(person);
        this.givenName = new GivenNameKey(person);
        this.nickname = new NicknameKey(person);
        this.patronymic = new PatronymicKey(person);
        updateEvents();
    }


    @Override
    public Person getPerson() {
        return person;
    }

    public Integer getId() {
        return person.getId();
    }

    public GivenNameKey getGivenName() {
        return givenName;
    }

    public NicknameKey getNickname() {
        return nickname;
    }

    public PersonItem getSurname() {
        return surname;
    }

    public PatronymicKey getPatronymic() {
        return patronymic;
    }

    public String getSex() {
        return person.getSex().getSymbol();
    }

    public EventDate getBirthDate() {
        return birthDate;
    }

    public LabeledValue getBirthPlace() {
        return birthPlace;
    }

    public EventDate getDeathDate() {
        return deathDate;
    }

    public LabeledValue getDeathPlace() {
        return deathPlace;
    }

    public List<Person> getPartners() {
        return person.getPartners();
    }

    public List<Person> getParents() {
        return person.getParents();
    }

    /**
     * Returns null when the person has no creation timestamp, leaving the Added cell empty.
     */
    public HistoricalDate getAddedDate() {
        if(person.getCreationDateTime() != null) {
            return person.getCreationDateTime().getDate();
        }
        return null;
    }

    /**
     * Same rule as getAddedDate, using the change timestamp.
     */
    public HistoricalDate getChangedDate() {
        if(person.getChangeDateTime() != null) {
            return person.getChangeDateTime().getDate();
        }
        return null;
    }

    public Boolean isResearch() {
        return person.isOptionEnabled(Person.Option.RESEARCH);
    }

    /**
     * Recomputes the birth and death cells from the person's events. Call it after those events
     * change, since the getters only return the stored values.
     */
    public void updateEvents() {
        // Reset first so that removing an event also clears its cell.
        birthDate = null;
        birthPlace = null;
        // Birth is preferred over baptism, and the choice is made separately for date and place.
        // For example, a birth with only a place and a baptism with a date gives date "~" and
        // place "*".
        if(person.getBirth() != null && person.getBirth().hasDate()) {
            birthDate = new EventDate(person.getBirth().getDate(), "*");
        }
        else if(person.getBaptism() != null && person.getBaptism().hasDate()) {
            birthDate = new EventDate(person.getBaptism().getDate(), "~");
        }
        if(person.getBirth() != null && person.getBirth().hasPlace()) {
            birthPlace = new LabeledValue(person.getBirth().getPlace(), "*");
        }
        else if(person.getBaptism() != null && person.getBaptism().hasPlace()) {
            birthPlace = new LabeledValue(person.getBaptism().getPlace(), "~");
        }
        deathDate = null;
        deathPlace = null;
        if(person.getDeath() != null && person.getDeath().hasDate()) {
            deathDate = new EventDate(person.getDeath().getDate(), "\u2020");
        }
        else if(person.getBurial() != null && person.getBurial().hasDate()) {
            deathDate = new EventDate(person.getBurial().getDate(), "[]");
        }
        if(person.getDeath() != null && person.getDeath().hasPlace()) {
            deathPlace = new LabeledValue(person.getDeath().getPlace(), "\u2020");
        }
        else if(person.getBurial() != null && person.getBurial().hasPlace()) {
            deathPlace = new LabeledValue(person.getBurial().getPlace(), "[]");
        }
    }

    @Override
    public String toString() {
        return "PersonData of " + person;
    }

}
