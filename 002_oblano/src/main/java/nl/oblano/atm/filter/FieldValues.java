/*
 * Lists, finds and renames the distinct text values that a field type takes across the people and
 * families of the open family tree. Each field type has three private helpers that follow one
 * pattern. The first gathers values into a TreeSet, which removes duplicates and skips null values
 * (and, for name parts, empty ones). The second returns one PersonRow per match, linked to the
 * fact, family or portrait that matched. The third builds an edited copy of a name, event or fact
 * and writes it back, dropping it when the copy comes out empty. The public methods pick the
 * helper by switching on FieldType, sort the results with AccentCollator, post a ValuesTask, or
 * wrap a rename in one document edit.
 */
package nl.oblano.atm.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import nl.oblano.event.EventSource;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.event.ValuesTask;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Place;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.AccentCollator;
import nl.oblano.messages.EnumLabel;

/**
 * This class contains methods that provide field values.
 */

@SuppressWarnings("ClassWithTooManyMethods")
public final class FieldValues extends EventSource {


    /**
     * Only stores the window; nothing is read from it until a method runs, so each call sees the
     * tree as it is at that moment.
     */
    public FieldValues(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }


    /**
     * Unlike getFieldValues, this posts no ValuesTask; it only returns the sorted, distinct
     * non-null data strings of every person's facts of the given type.
     */
    public List<String> getFactValues(final Fact.Type type) {
        return getFactValuesIn(type, mainWindow.getGenealogyData().getPersons());
    }


    public List<String> getFactValuesIn(final Fact.Type type, final List<Person> persons) {
        // collectFactData already returns a TreeSet, so duplicates are gone; the set is copied
        // into a list because only a list can be re-sorted with a different comparator.
        final List<String> values = new ArrayList<>(collectFactData(type, persons));
        // Replaces the TreeSet's plain String order with the order given by AccentCollator, so
        // callers see the collator's order and not code-point order.
        values.sort(AccentCollator.getInstance());
        return values;
    }


    /**
     * Runs over every person in the tree and then announces the result to this EventSource's
     * listeners.
     */
    public List<String> getFieldValues(final FieldType fieldType) {
        final List<String> values = getFieldValuesIn(fieldType, mainWindow.getGenealogyData().getPersons());
        // The list posted in the ValuesTask is the same instance that is returned, so listeners
        // and the caller share one list.
        post(new ValuesTask(this, fieldType, values));
        return values;
    }


    /**
     * The persons argument limits the search; family-based values (places, sources, materials)
     * come only from the partner families of those persons.
     */
    public List<String> getFieldValuesIn(final FieldType fieldType, final List<Person> persons) {
        // A switch expression over an enum with no default must list every FieldType constant, so
        // a new constant fails to compile here until it is given a case.
        final Set<String> uniqueValues = switch( fieldType ) {
            case GIVEN_NAME -> givenNames(persons);
            case NICKNAME -> nicknames(persons);
            case PREFIX -> prefixes(persons);
            case SURNAME -> surnames(persons);
            case PATRONYMIC -> patronymics(persons);
            case CAUSE_OF_DEATH -> causesOfDeath(persons);
            case STREET -> streets(persons);
            case PLACE -> places(persons);
            case COUNTRY -> countries(persons);
            // These eight types keep their value in Fact.getData(); factTypeOf maps each to the
            // Fact.Type of the same name, e.g. OCCUPATION to Fact.Type.OCCUPATION, so it returns
            // non-null here.
            case RELIGION, EDUCATION, OCCUPATION, FUNCTION, HONOUR, TITLE, PROPERTY,
                 ADDRESS -> collectFactData(factTypeOf(fieldType), persons);
            case CATEGORY -> categories(persons);
            case SOURCE -> sources(persons);
            case MATERIAL -> materials(persons);
        };
        // Sorting happens on this copy because the set is a TreeSet with natural String order.
        final List<String> values = new ArrayList<>(uniqueValues);
        values.sort(AccentCollator.getInstance());
        return values;
    }


    /**
     * Matching is by exact, case-sensitive String.equals. The name-part finders add at most one
     * row per person, but the fact, event and portrait finders add one row per matching item, so a
     * person with two matching facts appears twice.
     */
    public List<PersonRow> findFieldMatches(final FieldType fieldType, final String value) {
        final FamilyTree familyTree = mainWindow.getGenealogyData();
        // Like getFieldValuesIn, this switch expression must cover every FieldType; all finders
        // scan the whole tree, including all of its families.
        return switch( fieldType ) {
            case GIVEN_NAME -> findGivenNameMatches(familyTree, value);
            case NICKNAME -> findNicknameMatches(familyTree, value);
            case PREFIX -> findPrefixMatches(familyTree, value);
            case SURNAME -> findSurnameMatches(familyTree, value);
            case PATRONYMIC -> findPatronymicMatches(familyTree, value);
            case CAUSE_OF_DEATH -> findCauseOfDeathMatches(familyTree, value);
            case STREET -> findStreetMatches(familyTree, value);
            case PLACE -> findPlaceMatches(familyTree, value);
            case COUNTRY -> findCountryMatches(familyTree, value);
            case RELIGION, EDUCATION, OCCUPATION, FUNCTION, HONOUR, TITLE,
                 PROPERTY, ADDRESS -> findFactMatches(factTypeOf(fieldType), familyTree, value);
            case CATEGORY -> findCategoryMatches(familyTree, value);
            case SOURCE -> findSourceMatches(familyTree, value);
            case MATERIAL -> findMaterialMatches(familyTree, value);
        };
    }


    /**
     * Renames oldValue to newValue everywhere the field type occurs in the tree. Every change
     * happens between beginEdit and endEdit, so it forms one edit of the document. Using an
     * existing value as newValue merges the two values into one.
     */
    public void replaceFieldValue(final FieldType fieldType, final String oldValue, final String newValue) {
        final FamilyTreeDocument document = mainWindow.getDocument();
        // The edit is labelled with the key "Edit|Text", the field type's label and the old value.
        document.beginEdit("Edit|Text", new EnumLabel(fieldType), oldValue);
        final FamilyTree familyTree = mainWindow.getGenealogyData();
        // A switch statement, unlike the switch expressions above, need not cover every constant.
        switch( fieldType ) {
            case GIVEN_NAME -> replaceGivenName(familyTree, oldValue, newValue);
            case NICKNAME -> replaceNickname(familyTree, oldValue, newValue);
            case PREFIX -> replacePrefix(familyTree, oldValue, newValue);
            case SURNAME -> replaceSurname(familyTree, oldValue, newValue);
            case PATRONYMIC -> replacePatronymic(familyTree, oldValue, newValue);
            case CAUSE_OF_DEATH -> replaceCauseOfDeath(familyTree, oldValue, newValue);
            case STREET -> replaceStreet(familyTree, oldValue, newValue);
            case PLACE -> replacePlace(familyTree, oldValue, newValue);
            case COUNTRY -> replaceCountry(familyTree, oldValue, newValue);
            case RELIGION, EDUCATION, OCCUPATION, FUNCTION, HONOUR, TITLE,
                 PROPERTY -> replaceFactValue(factTypeOf(fieldType), familyTree, oldValue, newValue);
            case CATEGORY -> replaceCategory(familyTree, oldValue, newValue);
            case SOURCE -> replaceSource(familyTree, oldValue, newValue);
        }
        // Closes the edit opened by beginEdit; all person and family changes made by the helper
        // above belong to it.
        document.endEdit();
    }


    /**
     * Collects forenames, skipping empty ones; e.g. "Jan", "", "Jan", "Piet" give the set {"Jan",
     * "Piet"}.
     */
    private static Set<String> givenNames(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            final String value = person.getName().getForenames();
            if( !value.isEmpty() ) {
                values.add(value);
            }
        }
        return values;
    }


    /**
     * A name part is not a fact, so each row gets LinkData.EMPTY instead of a link to a fact.
     */
    private static List<PersonRow> findGivenNameMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getForenames().equals(value) ) {
                final PersonRow row = new PersonRow(person);
                row.setLinkData(LinkData.EMPTY);
                rows.add(row);
            }
        }
        return rows;
    }


    /**
     * Builds a changed copy of the PersonName and sets it on the person, rather than changing the
     * name object that getName returned.
     */
    private static void replaceGivenName(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getForenames().equals(oldValue) ) {
                final PersonName name = new PersonName(person.getName());
                name.setForenames(newValue);
                person.setName(name);
            }
        }
    }


    /**
     * Collects the call names of the persons, skipping empty ones and merging duplicates.
     */
    private static Set<String> nicknames(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            final String value = person.getName().getCallName();
            if( !value.isEmpty() ) {
                values.add(value);
            }
        }
        return values;
    }


    /**
     * Compares each person's call name with value and links no fact, as the given-name search
     * does.
     */
    private static List<PersonRow> findNicknameMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getCallName().equals(value) ) {
                final PersonRow row = new PersonRow(person);
                row.setLinkData(LinkData.EMPTY);
                rows.add(row);
            }
        }
        return rows;
    }


    /**
     * Copies the name, sets the new call name and stores the copy with setName.
     */
    private static void replaceNickname(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getCallName().equals(oldValue) ) {
                final PersonName name = new PersonName(person.getName());
                name.setCallName(newValue);
                person.setName(name);
            }
        }
    }


    /**
     * Collects the surnames, skipping empty ones.
     */
    private static Set<String> surnames(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            final String value = person.getName().getSurname();
            if( !value.isEmpty() ) {
                values.add(value);
            }
        }
        return values;
    }


    /**
     * Exact match on surname alone; prefix and other name parts play no part in the comparison.
     */
    private static List<PersonRow> findSurnameMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getSurname().equals(value) ) {
                final PersonRow row = new PersonRow(person);
                row.setLinkData(LinkData.EMPTY);
                rows.add(row);
            }
        }
        return rows;
    }


    /**
     * Only the surname of the copied name changes; the prefix and forenames stay as they were.
     */
    private static void replaceSurname(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getSurname().equals(oldValue) ) {
                final PersonName name = new PersonName(person.getName());
                name.setSurname(newValue);
                person.setName(name);
            }
        }
    }


    /**
     * Collects the surname prefixes, which are kept apart from the surname, skipping empty ones.
     */
    private static Set<String> prefixes(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            final String value = person.getName().getSurnamePrefix();
            if( !value.isEmpty() ) {
                values.add(value);
            }
        }
        return values;
    }


    /**
     * Rows are added for persons whose prefix equals value; an empty value would match every
     * person with no prefix.
     */
    private static List<PersonRow> findPrefixMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getSurnamePrefix().equals(value) ) {
                final PersonRow row = new PersonRow(person);
                row.setLinkData(LinkData.EMPTY);
                rows.add(row);
            }
        }
        return rows;
    }


    /**
     * Copies the name, sets the new prefix and stores the copy.
     */
    private static void replacePrefix(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getSurnamePrefix().equals(oldValue) ) {
                final PersonName name = new PersonName(person.getName());
                name.setSurnamePrefix(newValue);
                person.setName(name);
            }
        }
    }


    /**
     * Collects the patronymics, skipping empty ones.
     */
    private static Set<String> patronymics(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            final String value = person.getName().getPatronymic();
            if( !value.isEmpty() ) {
                values.add(value);
            }
        }
        return values;
    }


    /**
     * One row per person whose patronymic equals value, with no linked fact.
     */
    private static List<PersonRow> findPatronymicMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getPatronymic().equals(value) ) {
                final PersonRow row = new PersonRow(person);
                row.setLinkData(LinkData.EMPTY);
                rows.add(row);
            }
        }
        return rows;
    }


    /**
     * Copies the name, sets the new patronymic and stores the copy.
     */
    private static void replacePatronymic(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            if( person.getName().getPatronymic().equals(oldValue) ) {
                final PersonName name = new PersonName(person.getName());
                name.setPatronymic(newValue);
                person.setName(name);
            }
        }
    }


    /**
     * Uses the text of each person's Death. Only null text is skipped, so an empty string can
     * appear in this list, unlike in the name lists.
     */
    private static Set<String> causesOfDeath(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            // Persons with no Death event are skipped.
            if( person.getDeath() != null ) {
                final String value = person.getDeath().getText();
                if( value != null ) {
                    values.add(value);
                }
            }
        }
        return values;
    }


    /**
     * Both the Death and its text must be present; the null check on text comes first, so
     * text.equals is never called on null.
     */
    private static List<PersonRow> findCauseOfDeathMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            if( person.getDeath() != null ) {
                final String text = person.getDeath().getText();
                if( text != null && text.equals(value) ) {
                    final PersonRow row = new PersonRow(person);
                    row.setLinkData(LinkData.EMPTY);
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    /**
     * Renames the death text of each matching person.
     */
    private static void replaceCauseOfDeath(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            if( person.getDeath() != null ) {
                final String text = person.getDeath().getText();
                if( text != null && text.equals(oldValue) ) {
                    // Copies the Death so the stored event is replaced, not edited in place; there
                    // is no isEmpty check, so the copy is stored even when newValue is empty.
                    final Death death = new Death(person.getDeath());
                    death.setText(newValue);
                    // Death.class selects which life event of the person the copy replaces.
                    person.setLifeEvent(Death.class, death);
                }
            }
        }
    }


    /**
     * Takes the name of the address Place of each ADDRESS fact; getAddress is used without a null
     * check, so every ADDRESS fact is expected to carry a Place.
     */
    private static Set<String> streets(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            for( final Fact fact: person.getFacts(Fact.Type.ADDRESS) ) {
                final String value = fact.getAddress().getName();
                if( value != null ) {
                    values.add(value);
                }
            }
        }
        return values;
    }


    /**
     * Rows get LinkData.EMPTY even though the match was found on a fact.
     */
    private static List<PersonRow> findStreetMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            for( final Fact fact: person.getFacts(Fact.Type.ADDRESS) ) {
                final String text = fact.getAddress().getName();
                if( text != null && text.equals(value) ) {
                    final PersonRow row = new PersonRow(person);
                    row.setLinkData(LinkData.EMPTY);
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    /**
     * Renames the street name in the address of each matching ADDRESS fact.
     */
    private static void replaceStreet(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            // Loops over a copy of the fact list, so removeFact and replaceFact inside the loop do
            // not change the list being walked.
            for( final Fact fact: new ArrayList<>(person.getFacts(Fact.Type.ADDRESS)) ) {
                final String text = fact.getAddress().getName();
                if( text != null && text.equals(oldValue) ) {
                    // Both the Place and the Fact are copied, so the original fact stays unchanged
                    // and replaceFact can swap the old one for the new one.
                    final Place place = new Place(fact.getAddress());
                    place.setName(newValue);
                    final Fact newFact = new Fact(fact);
                    newFact.setAddress(place);
                    // When the renamed fact reports isEmpty, for example after the name is cleared
                    // and nothing else is set, the fact is removed instead of kept empty.
                    if( newFact.isEmpty() ) {
                        person.removeFact(fact);
                    } else {
                        person.replaceFact(fact, newFact);
                    }
                }
            }
        }
    }


    /**
     * A place name comes from three sources: the place of each person life event, the region of
     * each ADDRESS fact, and the place of each life event of the persons' partner families.
     */
    private static Set<String> places(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        // Two partners share one Family, so keying by id means each family's events are read once,
        // however many of its partners are in the list.
        final Map<Integer, Family> partnerFamilyMap = new TreeMap<>();
        for( final Person person: persons ) {
            for( final LifeEvent lifeEvent: person.getLifeEvents() ) {
                if( lifeEvent.hasPlace() ) {
                    values.add(lifeEvent.getPlace());
                }
            }
            for( final Fact fact: person.getFacts(Fact.Type.ADDRESS) ) {
                final String value = fact.getAddress().getRegion();
                if( value != null ) {
                    values.add(value);
                }
            }
            // Families are only gathered here and read after the person loop, once all of them are
            // known.
            for( final Family family: person.getPartnerFamilies() ) {
                partnerFamilyMap.put(family.getId(), family);
            }
        }
        // A TreeMap returns the families in ascending id order; the order does not affect the
        // result, which is a set.
        for( final Family family: partnerFamilyMap.values() ) {
            for( final LifeEvent lifeEvent: family.getLifeEvents() ) {
                if( lifeEvent.hasPlace() ) {
                    values.add(lifeEvent.getPlace());
                }
            }
        }
        return values;
    }


    /**
     * Searches the same three sources as places, but over every family in the tree. Person events
     * give rows with an event description and no link, address facts give rows linked to the fact,
     * and family events give rows linked to the family.
     */
    private static List<PersonRow> findPlaceMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            for( final LifeEvent lifeEvent: person.getLifeEvents() ) {
                if( lifeEvent.hasPlace() && lifeEvent.getPlace().equals(value) ) {
                    // describeEvent supplies the row's text, showing which event of the person
                    // matched.
                    final PersonRow row = new PersonRow(person, EventTexts.describeEvent(lifeEvent));
                    row.setLinkData(LinkData.EMPTY);
                    rows.add(row);
                }
            }
            for( final Fact fact: person.getFacts(Fact.Type.ADDRESS) ) {
                final String text = fact.getAddress().getRegion();
                if( text != null && text.equals(value) ) {
                    final PersonRow row = new PersonRow(person, EventTexts.describeEvent(fact));
                    // Address rows link to their fact, unlike the event rows above that use
                    // LinkData.EMPTY.
                    row.setLinkData(new LinkData(fact));
                    rows.add(row);
                }
            }
        }
        // Family events have no single person, so each row below is attributed to the husband of
        // the family.
        for( final Family family: familyTree.getFamilies() ) {
            for( final LifeEvent lifeEvent: family.getLifeEvents() ) {
                if( lifeEvent.hasPlace() && lifeEvent.getPlace().equals(value) ) {
                    // The row's text is built from both the event and its family.
                    final PersonRow row = new PersonRow(family.getHusband(), EventTexts.describeFamilyEvent(lifeEvent, family));
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    /**
     * Renames the place in person events, address regions and family events of the whole tree.
     */
    private static void replacePlace(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            // Walks a copy of the event list, because setLifeEvent may change the person's events
            // during the loop.
            for( final LifeEvent lifeEvent: new ArrayList<>(person.getLifeEvents()) ) {
                if( lifeEvent.hasPlace() && lifeEvent.getPlace().equals(oldValue) ) {
                    // GenealogyUtil.copyEvent returns a copy, so the original event is never
                    // edited in place.
                    LifeEvent newEvent = GenealogyUtil.copyEvent(lifeEvent);
                    newEvent.setPlace(newValue);
                    // An event that reports isEmpty after the rename becomes null, which clears it
                    // instead of storing an empty event.
                    if( newEvent.isEmpty() ) {
                        newEvent = null;
                    }
                    // The runtime class of the original event is passed, so the copy (or null)
                    // takes the place of the event of that class.
                    person.setLifeEvent(lifeEvent.getClass(), newEvent);
                }
            }
            // Address regions are renamed through a copied Place and Fact; an empty result removes
            // the fact.
            for( final Fact fact: new ArrayList<>(person.getFacts(Fact.Type.ADDRESS)) ) {
                final String text = fact.getAddress().getRegion();
                if( text != null && text.equals(oldValue) ) {
                    final Place place = new Place(fact.getAddress());
                    place.setRegion(newValue);
                    final Fact newFact = new Fact(fact);
                    newFact.setAddress(place);
                    if( newFact.isEmpty() ) {
                        person.removeFact(fact);
                    } else {
                        person.replaceFact(fact, newFact);
                    }
                }
            }
        }
        // Family events whose place becomes empty are cleared the same way as person events
        // above.
        for( final Family family: familyTree.getFamilies() ) {
            // A copy of the list again, since setLifeEvent may change the family's events during
            // the loop.
            for( final LifeEvent lifeEvent: new ArrayList<>(family.getLifeEvents()) ) {
                if( lifeEvent.hasPlace() && lifeEvent.getPlace().equals(oldValue) ) {
                    LifeEvent newEvent = GenealogyUtil.copyEvent(lifeEvent);
                    newEvent.setPlace(newValue);
                    if( newEvent.isEmpty() ) {
                        newEvent = null;
                    }
                    family.setLifeEvent(lifeEvent.getClass(), newEvent);
                }
            }
        }
    }


    /**
     * Collects the country of each ADDRESS fact's Place, skipping null.
     */
    private static Set<String> countries(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            for( final Fact fact: person.getFacts(Fact.Type.ADDRESS) ) {
                final String value = fact.getAddress().getCountry();
                if( value != null ) {
                    values.add(value);
                }
            }
        }
        return values;
    }


    /**
     * Each match links to its ADDRESS fact, unlike the street search.
     */
    private static List<PersonRow> findCountryMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            for( final Fact fact: person.getFacts(Fact.Type.ADDRESS) ) {
                final String text = fact.getAddress().getCountry();
                if( text != null && text.equals(value) ) {
                    final PersonRow row = new PersonRow(person);
                    row.setLinkData(new LinkData(fact));
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    /**
     * Copies the Place and Fact, sets the country, and removes the fact if it becomes empty.
     */
    private static void replaceCountry(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            for( final Fact fact: new ArrayList<>(person.getFacts(Fact.Type.ADDRESS)) ) {
                final String text = fact.getAddress().getCountry();
                if( text != null && text.equals(oldValue) ) {
                    final Place place = new Place(fact.getAddress());
                    place.setCountry(newValue);
                    final Fact newFact = new Fact(fact);
                    newFact.setAddress(place);
                    if( newFact.isEmpty() ) {
                        person.removeFact(fact);
                    } else {
                        person.replaceFact(fact, newFact);
                    }
                }
            }
        }
    }


    /**
     * Collects the data string of every fact of the given type. Null data is skipped but empty
     * strings are kept. Used both by getFactValuesIn and by the eight fact-based field types.
     */
    private static Set<String> collectFactData(final Fact.Type type, final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            for( final Fact fact: person.getFacts(type) ) {
                if( fact.getData() != null ) {
                    values.add(fact.getData());
                }
            }
        }
        return values;
    }


    /**
     * Returns one row per matching fact, each linked to that fact, so a person with two equal
     * facts of the type gets two rows.
     */
    private static List<PersonRow> findFactMatches(
            final Fact.Type type, final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            for( final Fact fact: person.getFacts(type) ) {
                if( fact.getData() != null && fact.getData().equals(value) ) {
                    final PersonRow row = new PersonRow(person);
                    row.setLinkData(new LinkData(fact));
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    /**
     * Sets newValue as the data of each matching fact of the type.
     */
    private static void replaceFactValue(
            final Fact.Type type, final FamilyTree familyTree,
            final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            for( final Fact fact: new ArrayList<>(person.getFacts(type)) ) {
                if( fact.getData() != null && fact.getData().equals(oldValue) ) {
                    final Fact newFact = new Fact(fact);
                    newFact.setData(newValue);
                    // An empty newValue can leave the fact empty, and then it is removed;
                    // otherwise the copy replaces the original.
                    if( newFact.isEmpty() ) {
                        person.removeFact(fact);
                    } else {
                        person.replaceFact(fact, newFact);
                    }
                }
            }
        }
    }


    /**
     * Reads all of a person's facts and keeps only those of type MISCELLANEOUS, collecting their
     * categories.
     */
    private static Set<String> categories(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        for( final Person person: persons ) {
            for( final Fact fact: person.getFacts() ) {
                // A TreeSet with natural ordering throws NullPointerException on a null element,
                // so each MISCELLANEOUS fact is expected to have a non-null category.
                if( fact.getType() == Fact.Type.MISCELLANEOUS ) {
                    values.add(fact.getCategory());
                }
            }
        }
        return values;
    }


    /**
     * getCategory().equals is called directly, so the category is expected to be non-null here
     * too.
     */
    private static List<PersonRow> findCategoryMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            for( final Fact fact: person.getFacts() ) {
                if( fact.getType() == Fact.Type.MISCELLANEOUS && fact.getCategory().equals(value) ) {
                    final PersonRow row = new PersonRow(person);
                    row.setLinkData(new LinkData(fact));
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    /**
     * Changes the category of each matching MISCELLANEOUS fact.
     */
    private static void replaceCategory(final FamilyTree familyTree, final String oldValue, final String newValue) {
        for( final Person person: familyTree.getPersons() ) {
            for( final Fact fact: new ArrayList<>(person.getFacts()) ) {
                if( fact.getType() == Fact.Type.MISCELLANEOUS && fact.getCategory().equals(oldValue) ) {
                    final Fact newFact = new Fact(fact);
                    newFact.setCategory(newValue);
                    // Always replaces and never removes: there is no isEmpty check, so an empty
                    // new category is stored as is.
                    person.replaceFact(fact, newFact);
                }
            }
        }
    }


    /**
     * Collects source texts of person events and partner-family events. Events whose source has
     * material are left out; their source text shows in the MATERIAL list instead, so each event's
     * source appears in only one of the two lists.
     */
    private static Set<String> sources(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        final Map<Integer, Family> partnerFamilyMap = new TreeMap<>();
        for( final Person person: persons ) {
            for( final Sourced sourced: person.getEvents() ) {
                // hasSource is checked before getSource, so getContent is only reached when a
                // source is present.
                if(sourced.hasSource() && !sourced.hasMaterial() ) {
                    values.add(sourced.getSource().getContent());
                }
            }
            // Partner families are keyed by id, so a family shared by two listed persons is read
            // once.
            for( final Family family: person.getPartnerFamilies() ) {
                partnerFamilyMap.put(family.getId(), family);
            }
        }
        for( final Family family: partnerFamilyMap.values() ) {
            for( final LifeEvent lifeEvent: family.getLifeEvents() ) {
                if( lifeEvent.hasSource() && !lifeEvent.hasMaterial() ) {
                    values.add(lifeEvent.getSource().getContent());
                }
            }
        }
        return values;
    }


    /**
     * Person rows link to the matching event or fact; family rows are attributed to the husband
     * and link to the family.
     */
    private static List<PersonRow> findSourceMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            for( final Sourced sourced: person.getEvents() ) {
                if( sourced.hasSource() && !sourced.hasMaterial() && sourced.getSource().getContent().equals(value) ) {
                    final PersonRow row = new PersonRow(person, EventTexts.describeEvent(sourced));
                    row.setLinkData(new LinkData(sourced));
                    rows.add(row);
                }
            }
        }
        // Walks every family in the tree, not just the partner families of a person list.
        for( final Family family: familyTree.getFamilies() ) {
            for( final LifeEvent lifeEvent: family.getLifeEvents() ) {
                if( lifeEvent.hasSource() && !lifeEvent.hasMaterial() &&
                        lifeEvent.getSource().getContent().equals(value) ) {
                    final PersonRow row = new PersonRow(family.getHusband(), EventTexts.describeFamilyEvent(lifeEvent, family));
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    /**
     * Replaces the source of each matching person life event, person fact and family event.
     */
    private static void replaceSource(final FamilyTree familyTree, final String oldValue, final String newValue) {
        // A null source is set when newValue is empty, which removes the source from each match
        // instead of setting an empty one.
        Source newSource = null;
        // One Source object is built here and set on every event and fact changed below.
        if( !newValue.isEmpty() ) {
            newSource = new Source(newValue);
        }
        for( final Person person: familyTree.getPersons() ) {
            // Life events and facts are handled in separate loops because they are stored
            // differently: events through setLifeEvent by class, facts through replaceFact or
            // removeFact.
            for( final LifeEvent lifeEvent: new ArrayList<>(person.getLifeEvents()) ) {
                if( lifeEvent.hasSource() && !lifeEvent.hasMaterial() && lifeEvent.getSource().getContent().equals(oldValue) ) {
                    LifeEvent newEvent = GenealogyUtil.copyEvent(lifeEvent);
                    newEvent.setSource(newSource);
                    if( newEvent.isEmpty() ) {
                        newEvent = null;
                    }
                    person.setLifeEvent(lifeEvent.getClass(), newEvent);
                }
            }
            // A fact left empty without its source is removed; otherwise the copy with the new
            // source replaces it.
            for( final Fact fact: new ArrayList<>(person.getFacts()) ) {
                if( fact.hasSource() && !fact.hasMaterial() &&
                        fact.getSource().getContent().equals(oldValue) ) {
                    final Fact newFact = new Fact(fact);
                    newFact.setSource(newSource);
                    if( newFact.isEmpty() ) {
                        person.removeFact(fact);
                    } else {
                        person.replaceFact(fact, newFact);
                    }
                }
            }
        }
        // Family events are matched and cleared by the same rules as person events.
        for( final Family family: familyTree.getFamilies() ) {
            for( final LifeEvent lifeEvent: new ArrayList<>(family.getLifeEvents()) ) {
                if( lifeEvent.hasSource() && !lifeEvent.hasMaterial() &&
                        lifeEvent.getSource().getContent().equals(oldValue) ) {
                    LifeEvent newEvent = GenealogyUtil.copyEvent(lifeEvent);
                    newEvent.setSource(newSource);
                    if( newEvent.isEmpty() ) {
                        newEvent = null;
                    }
                    family.setLifeEvent(lifeEvent.getClass(), newEvent);
                }
            }
        }
    }


    /**
     * Collects portrait file paths and the source texts of events whose source has material.
     * getMaterial is used without a check, so each portrait is expected to have material.
     */
    private static Set<String> materials(final List<Person> persons) {
        final Set<String> values = new TreeSet<>();
        final Map<Integer, Family> partnerFamilyMap = new TreeMap<>();
        for( final Person person: persons ) {
            // Portrait paths and event source texts share one set, so a text that appears in both
            // is listed once.
            for( final Portrait portrait: person.getPortraits() ) {
                values.add(portrait.getMaterial().getPath());
            }
            // Only events with material count here, the reverse of the filter in sources.
            for( final Sourced sourced: person.getEvents() ) {
                if(sourced.hasMaterial() ) {
                    values.add(sourced.getSource().getContent());
                }
            }
            for( final Family family: person.getPartnerFamilies() ) {
                partnerFamilyMap.put(family.getId(), family);
            }
        }
        for( final Family family: partnerFamilyMap.values() ) {
            for( final LifeEvent lifeEvent: family.getLifeEvents() ) {
                if( lifeEvent.hasMaterial() ) {
                    values.add(lifeEvent.getSource().getContent());
                }
            }
        }
        return values;
    }


    /**
     * Searches the same three sources as materials, giving one row per matching portrait or event.
     */
    private static List<PersonRow> findMaterialMatches(final FamilyTree familyTree, final String value) {
        final List<PersonRow> rows = new ArrayList<>();
        for( final Person person: familyTree.getPersons() ) {
            for( final Portrait portrait: person.getPortraits() ) {
                if( portrait.getMaterial().getPath().equals(value) ) {
                    // Portrait rows use the fixed Labels.portrait text and link to the portrait
                    // itself.
                    final PersonRow row = new PersonRow(person, Labels.portrait);
                    row.setLinkData(new LinkData(portrait));
                    rows.add(row);
                }
            }
            for( final Sourced sourced: person.getEvents() ) {
                if( sourced.hasMaterial() && sourced.getSource().getContent().equals(value) ) {
                    final PersonRow row = new PersonRow(person, EventTexts.describeEvent(sourced));
                    row.setLinkData(new LinkData(sourced));
                    rows.add(row);
                }
            }
        }
        // Family event rows are attributed to the husband and link to the family, as in the place
        // and source searches.
        for( final Family family: familyTree.getFamilies() ) {
            for( final LifeEvent lifeEvent: family.getLifeEvents() ) {
                if( lifeEvent.hasMaterial() &&
                        lifeEvent.getSource().getContent().equals(value) ) {
                    final PersonRow row = new PersonRow(family.getHusband(), EventTexts.describeFamilyEvent(lifeEvent, family));
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    // Maps a fact based field type to its fact type; other field types have none.
    private static Fact.Type factTypeOf(final FieldType fieldType) {
        // The callers only pass the eight fact-based field types, for which this returns a type of
        // the same name.
        return switch( fieldType ) {
            case RELIGION -> Fact.Type.RELIGION;
            case EDUCATION -> Fact.Type.EDUCATION;
            case OCCUPATION -> Fact.Type.OCCUPATION;
            case FUNCTION -> Fact.Type.FUNCTION;
            case HONOUR -> Fact.Type.HONOUR;
            case TITLE -> Fact.Type.TITLE;
            case PROPERTY -> Fact.Type.PROPERTY;
            case ADDRESS -> Fact.Type.ADDRESS;
            default -> null;
        };
    }


    /**
     * Source of the family tree and of the document; every public method reads from it when
     * called, with nothing cached in between.
     */
    private final MainWindow mainWindow;

}
