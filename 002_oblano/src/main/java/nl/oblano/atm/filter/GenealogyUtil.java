package nl.oblano.atm.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.messages.AccentCollator;
import nl.oblano.util.Equality;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GenealogyUtil {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// Constants /////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Logger LOGGER = LoggerFactory.getLogger(GenealogyUtil.class);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// User interface /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// Event handling /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// Data members /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////// Constructor ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private GenealogyUtil() {
        super();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////// Accessors ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns all sourced items (life events and facts) of the genealogy.
     * @param familyTree A family tree.
     * @return All sourced items of the genealogy.
     */
    public static List<Sourced> getAllEvents(final FamilyTree familyTree) {

        // Person events and facts come first, then family events.
        final List<Sourced> sourceds = new ArrayList<>();

        for(Person person : familyTree.getPersons()) {
            sourceds.addAll(getEventsAndFacts(person));
        }

        for(Family family : familyTree.getFamilies()) {
            sourceds.addAll(getEventsAndFacts(family));
        }

        return sourceds;
    }

    /**
     * Returns a new list with all persons in the genealogy and all families.
     * @param familyTree A family tree.
     * @return The persons and families in one list.
     */
    public static List<GenealogyEntity> getAllPersonsAndFamilies(final FamilyTree familyTree) {
        final List<GenealogyEntity> items = new ArrayList<>();
        items.addAll(familyTree.getPersons());
        items.addAll(familyTree.getFamilies());
        return items;
    }

    /**
     * Facts are added only for persons; for families only life events are returned.
     */
    public static List<Sourced> getEventsAndFacts(final GenealogyEntity genealogyEntity) {
        final List<Sourced> sourceds = new ArrayList<>();
        sourceds.addAll(genealogyEntity.getLifeEvents());
        if(genealogyEntity instanceof Person) {
            sourceds.addAll(((Person)genealogyEntity).getFacts());
        }
        return sourceds;
    }

    /**
     * Finds the shared family of two or more persons. If no families can be found that are parent
     * family of all persons or partner family of all persons, null will be returned.
     * @param persons The persons for which the families have to be found.
     * @return The shared family or null if no such family exist.
     */
    public static Family findSharedFamily(final List<Person> persons) {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Get shared family " + persons);
        }

        /* For that Family that is the parent family or one of the partner families of every Person
        in the users selection, and after iterating over the persons, the count will be equal to the
        number of persons in the selection. */
        final Map<Family, Integer> familyCountMap = new HashMap<>();

        // A family scores once per person for whom it is the parent family or a partner family. A
        // family shared by all persons reaches persons.size().
        for (final Person person : persons) {
            final Family parentFamily = person.getParentFamily();
            if (parentFamily != null) {
                int count = 1;
                if(familyCountMap.containsKey(parentFamily)) {
                    count += familyCountMap.get(parentFamily);
                }
                familyCountMap.put(parentFamily, count);
            }

            for (final Family partnerFamily : person.getPartnerFamilies()) {
                int count = 1;
                if(familyCountMap.containsKey(partnerFamily)) {
                    count += familyCountMap.get(partnerFamily);
                }
                familyCountMap.put(partnerFamily, count);
            }
        }

        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("familyCountMap " + familyCountMap);
        }

        /* Look for a family that occurred as often as persons */
        final int count = persons.size();
        // If several families qualify, HashMap order decides which one is returned. An empty list
        // gives null.
        for (Family family: familyCountMap.keySet()) {
            if(familyCountMap.get(family) == count) {
                /* Family in partner families or parent family of every person in selection */
                return family;
            }
        }

        /* There is no shared family */
        return null;
    }

    /**
     * The result includes the person itself and holds each child once, even when several parents
     * list it.
     */
    public static List<Person> getSiblings(final Person person) {

        final List<Person> persons = new ArrayList<>();

        for(Person parent: person.getParents()) {
            for(Person child: parent.getChildren()) {
                /* A child might have more than one parent which produces duplicate children in the
                series of all children of all parents, so check if child has been added before */
                if(!persons.contains(child)) {
                    persons.add(child);
                }
            }
        }

        // getParentFamily() must not be null here. Manual sorting keeps the parents' child order.
        if(person.getParentFamily().getChildSorting() == Sorting.AUTO) {
            PersonComparators.sortByStartDate(persons);
        }

        return persons;
    }

    /**
     * Returns an ordered list with all life event names within the entire genealogy, excluding any
     * names between parentheses.
     * @param familyTree A family tree.
     * @return An ordered list with all life event names in the entire genealogy.
     */
    public static List<String> getLifeEventNames(final FamilyTree familyTree) {
        // Names are deduplicated after parentheticals are removed, so "Baptism (church)" and
        // "Baptism" give one entry.
        final List<String> eventNames = new ArrayList<>();

        for (final Person person: familyTree.getPersons()) {
            for (final LifeEvent lifeEvent: person.getLifeEvents()) {
                if (lifeEvent.hasPlace()) {
                    final String name = GenealogyUtil.removeParentheticals(lifeEvent.getPlace());
                    if (!eventNames.contains(name)) {
                        eventNames.add(name);
                    }
                }
            }
        }

        for (final Family family: familyTree.getFamilies()) {
            for (final LifeEvent lifeEvent: family.getLifeEvents()) {
                if (lifeEvent.hasPlace()) {
                    final String name = GenealogyUtil.removeParentheticals(lifeEvent.getPlace());
                    if (!eventNames.contains(name)) {
                        eventNames.add(name);
                    }
                }
            }
        }

        // Sorted with the accent-aware collator rather than by raw char order.
        eventNames.sort(AccentCollator.getInstance());

        return eventNames;
    }

    /**
     * Removes all text between parentheses and all question marks from a string. This method also
     * removes all double spaces resulting from the removal of the parentheses. If nothing remains,
     * the original string is returned.
     * @param s A string.
     * @return The string without parenthetical text and question marks.
     */
    public static String removeParentheticals(final String s) {
        // Example: "Baptism (church) ?" loses "(church)", giving "Baptism  ?". The double space
        // collapses to "Baptism ?", and removing "?" and trimming gives "Baptism".
        String t = s;
        while (true) {
            final int b1 = t.indexOf("(");
            final int b2 = t.indexOf(")", b1);
            if (b1 != -1 && b2 != -1) {
                String x = t.substring(b1, b2 + 1);
                // replace removes every copy of this exact parenthetical text at once, not only
                // the first.
                t = t.replace(x, "");
            }
            else {
                break;
            }
        }
        while (t.contains("  ")) {
            t = t.replace("  ", " ");
        }
        t = t.replace("?", "").trim();
        // If only parentheticals or question marks were present, as in "(x)", the input is
        // returned unchanged.
        if (t.isEmpty()) {
            t = s;
        }
        return t;
    }

    /**
     * Replaces all occurrences of a source in all genealogical facts by a new source.
     * @param familyTree The family tree.
     * @param source The source that has to be replaced.
     * @param replacement The replacement source.
     */
    public static void replaceSource(final FamilyTree familyTree, final Source source,
                                     final Source replacement) {

        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Replace sources " + source);
        }

        for(Person person: familyTree.getPersons()) {
            // The arrays are snapshots, because updateLifeEventSource and replaceFact change these
            // collections during the loop.
            for(LifeEvent lifeEvent: person.getLifeEvents().toArray(new LifeEvent[0])) {
                if(Equality.equal(lifeEvent.getSource(), source)) {
                    GenealogyUtil.updateLifeEventSource(person, EventType.getEventType(lifeEvent),
                            replacement);
                }
            }
            for(Fact fact: person.getFacts().toArray(new Fact[0])) {
                if(Equality.equal(fact.getSource(), source)) {
                    final Fact newFact = new Fact(fact);
                    newFact.setSource(replacement);
                    person.replaceFact(fact, newFact);
                }
            }
        }

        for(Family family: familyTree.getFamilies()) {
            for(LifeEvent lifeEvent: family.getLifeEvents().toArray(new LifeEvent[0])) {
                if(Equality.equal(lifeEvent.getSource(), source)) {
                    GenealogyUtil.updateLifeEventSource(family, EventType.getEventType(lifeEvent),
                            replacement);
                }
            }
        }

    }

    /**
     * Updates the source of a sourced item of a genealogy entity. This method passes the actual
     * work to the {@link #updateLifeEventSource(GenealogyEntity, EventType, Source)} method in case
     * a life event is updated. Otherwise this method updates a fact.
     * @param entity The genealogy entity.
     * @param sourced The sourced item.
     * @param newSource The new source.
     * @return The updated sourced item.
     */
    public static Sourced updateSource(final GenealogyEntity entity, final Sourced sourced,
                                       final Source newSource) {
        if(entity instanceof Person && sourced instanceof Fact) {
            final Fact oldFact = (Fact)sourced;
            Fact newFact = new Fact(oldFact);
            newFact.setSource(newSource);
            // An empty fact is passed to replaceFact as null, and null is returned.
            if(newFact.isEmpty()) {
                newFact = null;
            }
            ((Person)entity).replaceFact(oldFact, newFact);
            return newFact;
        }
        // Anything other than a fact of a person is treated as a life event and looked up by type.
        return updateLifeEventSource(entity, EventType.getEventType(sourced), newSource);
    }

    /**
     * Updates the source of a life event of a genealogy entity. If the updated life event is
     * empty, the life event is removed from the genealogy entity.
     * @param entity The genealogy entity.
     * @param eventType A type of life event.
     * @param newSource The new source.
     * @return The updated sourced item.
     */
    public static LifeEvent updateLifeEventSource(final GenealogyEntity entity,
                                                  final EventType eventType, final Source newSource) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Update life event source for " + entity + " " + eventType + " "
                    + newSource);
        }

        // Works by event type, so it updates the entity's event of that class whether or not it
        // exists yet.
        final LifeEvent sourced = entity.getLifeEvent(eventType.getLifeEventClass());

        LifeEvent newEvent = null;

        if (sourced != null) {
            newEvent = copyEvent(sourced);
        }
        else {
            // With no existing event, a new one is created, so setting a source can add an event.
            newEvent = eventType.createEvent();
        }

        if (newEvent != null) {
            newEvent.setSource(newSource);
            // An event left empty by the change is removed from the entity, yet the empty event is
            // still returned. When createEvent gives null, nothing changes and null is returned.
            if(newEvent.isEmpty()) {
                entity.setLifeEvent(newEvent.getClass(), null);
            }
            else {
                entity.setLifeEvent(newEvent.getClass(), newEvent);
            }
        }

        return newEvent;
    }

    /**
     * Returns a copy of a sourced item (life event or fact).
     * @param sourced The sourced item that has to be copied.
     * @return The copy of the sourced item.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Sourced> T copyEvent(final T sourced) {

        // Each known type is copied with its own copy constructor. A subtype must be tested before
        // its supertype. Unlisted types return null.
        if (sourced instanceof Birth) {
            return (T)new Birth((Birth)sourced);
        }
        else if (sourced instanceof Baptism) {
            return (T)new Baptism((Baptism)sourced);
        }
        else if (sourced instanceof Death) {
            return (T)new Death((Death)sourced);
        }
        else if (sourced instanceof Burial) {
            return (T)new Burial((Burial)sourced);
        }
        else if (sourced instanceof Relationship) {
            return (T)new Relationship((Relationship)sourced);
        }
        else if (sourced instanceof MarriageBanns) {
            return (T)new MarriageBanns((MarriageBanns)sourced);
        }
        else if (sourced instanceof Divorce) {
            return (T)new Divorce((Divorce)sourced);
        }
        else if (sourced instanceof Fact) {
            return (T)new Fact((Fact)sourced);
        }

        return null;
    }

    /**
     * This method removes all subsequent duplicate spaces and replaces tab characters with a
     * space in this string. And also replaces funny quotes by normal quotes.
     * @param input this string may be <code>null</code>.
     * @return a new string in which all subsequent spaces are limited to one space, tab characters
     * replaced by a space, funny quotes replaced by normal quotes or <code>null</code> when passed
     * string is <code>null</code>.
     */
    public static String normalizeWhitespace(final String input) {
        if (input == null) {
            return null;
        }
        // Quotes are normalized first. When there is no tab and no double space, that is the only
        // change.
        String s = normalizeQuotes(input);
        if (s.contains("\t") || s.contains("  ")) {
            StringBuilder sb = new StringBuilder(s);
            boolean spaceFound = false;
            for (int i = 0; i < sb.length(); i++) {
                // A tab becomes a space before the space test, so a tab next to a space also
                // collapses. For example "a \t b" becomes "a b".
                if (sb.charAt(i) == '\t') {
                    sb.setCharAt(i, ' ');
                }
                if (sb.charAt(i) == ' ') {
                    if (spaceFound) {
                        sb.deleteCharAt(i);
                        // After a deletion the next char has shifted to index i, so i is stepped
                        // back to test it.
                        i--;
                    }
                    else {
                        spaceFound = true;
                    }
                }
                else {
                    spaceFound = false;
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Replaces funny quotes by normal quotes.
     * @param input a input string.
     * @return a new string in which the funny quotes are replaced by normal quotes or
     * <code>null</code> when the passed string is <code>null</code>.
     */
    public static String normalizeQuotes(final String input) {
        if (input == null) {
            return null;
        }
        String s = input;
        // Only single-quote variants are mapped to '; double quotes are left as they are.
        s = s.replace("\u2018", "'"); // funny left quote
        s = s.replace("\u2019", "'"); // funny right quote
        s = s.replace("`", "'"); // funny single quote
        return s;
    }

    /**
     * Works only on a family with children and exactly one partner. Its children move to that
     * partner's other single-partner families.
     */
    public static void moveChildrenToOtherFamilies(final Family family) {
        if(!family.hasChildren() || family.getPartners().size() != 1) {
            return;
        }
        final Person partner = family.getPartners().get(0);
        for(final Family partnerFamily: partner.getPartnerFamilies()) {
            if(partnerFamily == family) {
                continue;
            }
            if(partnerFamily.getPartners().size() != 1) {
                continue;
            }
            /* Move children of family to partnerFamily, but also copy quality links */
            for(final Person child: family.getChildren()) {
                // The link is read while the child still belongs to family, then added to the
                // target family.
                QualityLink qualityLink = family.getQualityLink(partner, child);
                family.removeChild(child);
                partnerFamily.addChild(child);
                if(qualityLink != null) {
                    partnerFamily.addQualityLink(qualityLink);
                }
            }
        }
    }

}
