/*
 * Builds the timeline rows for one person's life. Each row pairs an age, measured from the
 * person's start date to the event date, with a description and the related person. createTimeline
 * fixes a time window, from the person's start date to a known or inferred end date. It then
 * collects events that fall inside that window: deaths of ancestors, births and ends of siblings
 * and descendants, partner deaths and relationship milestones, and events the person witnessed.
 * Rows with a fuzzy age are dropped and the rest are sorted by age. PersonData exposes the row's
 * person, which the popup menu and the row coloring use.
 */
package nl.oblano.atm.ui.age.column;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.data.general.Kinship;
import nl.oblano.atm.helpers.AgeFormatter;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.ui.age.PersonData;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

/**
 * A row in the timeline table.
 */
public final class TimelineRow implements PersonData {

    /**
     * One stateless comparator is shared by all sort calls.
     */
    private static final RowComparator COMPARATOR = new RowComparator();

    /**
     * The period runs from the timeline owner's start date to the event date, not from the related
     * person's own start.
     */
    private final Age period;
    private final Translatable text;
    private final Translatable detailText;
    private final Person person;

    private TimelineRow(final Age period, final Translatable detailText,
                        final Person person) {
        this.period = period;
        this.detailText = detailText;
        this.person = person;
        // The age text is built once here from the period. The detail text stays a Translatable
        // that is turned into a string on each read.
        text = AgeFormatter.formatAge(period, DateSigns.PLAIN_SIGN);
    }

    public Age getPeriod() {
        return period;
    }

    public String getText() {
        return text.toString();
    }

    public String getDetailText() {
        return detailText.toString();
    }

    @Override
    public Person getPerson() {
        return person;
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * Returns an immutable empty list when the window cannot be fixed. Otherwise it returns a
     * mutable list sorted by age; rows with equal ages keep the order they were collected in,
     * because List.sort is stable.
     */
    public static List<TimelineRow> createTimeline(final Person person) {
        QualifiedDate startDate = person.getStartDateInfo();
        if(startDate == null) {
            return Collections.emptyList();
        }

        QualifiedDate endDate = findEndDate(person);
        if(endDate == null) {
            return Collections.emptyList();
        }

        List<TimelineRow> timeline = new ArrayList<>();

        // Passing the person yields the deaths of their parents labelled PARENT; passing each
        // parent and then each grandparent moves one generation up, giving grandparents and
        // great-grandparents.
        timeline.addAll(collectParentEvents(person, Kinship.PARENT, startDate, endDate));
        for(Person parent: person.getParents()) {
            timeline.addAll(collectParentEvents(parent, Kinship.GRANDPARENT, startDate, endDate));
            for(Person grandparent: parent.getParents()) {
                timeline.addAll(collectParentEvents(grandparent, Kinship.GREAT_GRANDPARENT, startDate, endDate));
            }
        }

        // Siblings and half-siblings come from separate lists, so someone who appears in both
        // produces rows under both labels.
        timeline.addAll(collectSiblingEvents(person, Kinship.SIBLING, startDate, endDate));
        timeline.addAll(collectHalfSiblingEvents(person, Kinship.HALF_SIBLING, startDate, endDate));

        // Same pattern downward: the person's own children, then each child's children, then
        // theirs, each with its own kinship label.
        timeline.addAll(collectChildEvents(person, Kinship.CHILD, startDate, endDate));
        for(Person child: person.getChildren()) {
            timeline.addAll(collectChildEvents(child, Kinship.GRANDCHILD, startDate, endDate));
            for(Person grandchild: child.getChildren()) {
                timeline.addAll(collectChildEvents(grandchild, Kinship.GREAT_GRANDCHILD, startDate, endDate));
            }
        }

        for(Family partnerFamily: person.getPartnerFamilies()) {
            Person partner = partnerFamily.getPartnerOf(person);
            // A family in which the person has no partner contributes nothing.
            if(partner == null) {
                continue;
            }

            LifeEvent partnerDeathEvent = partner.getEndEvent();
            // A partner's end event is listed only inside the window; a relationship, banns or
            // divorce row below is added whenever it has a date, even outside the window.
            if(partnerDeathEvent != null && isWithin(startDate, endDate, partnerDeathEvent.getDate())) {
                timeline.add(
                        new TimelineRow(new Age(startDate, partnerDeathEvent.getDate()),
                                        new EventDescription(Kinship.PARTNER, partner, partnerDeathEvent),
                                        partner));
            }
            // A dated relationship takes priority, and marriage banns are used only when no dated
            // relationship exists, so one family gives at most one of the two rows.
            if(partnerFamily.getRelationship() != null && partnerFamily.getRelationship().hasDate()) {
                QualifiedDate date = partnerFamily.getRelationship().getDate();
                String labelKey = relationshipKey(partnerFamily.getRelationship().getType());
                timeline.add(
                        new TimelineRow(new Age(startDate, date),
                                        describeRelation(labelKey, partner),
                                        partner));
            }
            else if(partnerFamily.getMarriageBanns() != null && partnerFamily.getMarriageBanns().hasDate()) {
                QualifiedDate date = partnerFamily.getMarriageBanns().getDate();
                timeline.add(
                        new TimelineRow(new Age(startDate, date),
                                        describeRelation("AgeData|MarriageBannsWith", partner),
                                        partner));
            }
            // A divorce is checked on its own and can appear beside the marriage row.
            if(partnerFamily.getDivorce() != null && partnerFamily.getDivorce().hasDate()) {
                QualifiedDate date = partnerFamily.getDivorce().getDate();
                timeline.add(
                        new TimelineRow(new Age(startDate, date),
                                        describeRelation("AgeData|DivorcedFrom", partner),
                                        partner));
            }
        }

        // A witnessed event without a date is skipped. The row's person is the association owner,
        // or the husband when the owner is a family.
        for(Association association: person.getActiveAssociations()) {
            if(association.getEvent() != null && association.getEvent().getDate() != null) {
                final QualifiedDate date = association.getEvent().getDate();
                Person p;
                if(association.getOwner() instanceof Person) {
                    p = (Person)association.getOwner();
                }
                else {
                    p = ((Family)association.getOwner()).getHusband();
                }
                timeline.add(
                        new TimelineRow(new Age(startDate, date),
                                        describeWitness(association),
                                        p));
            }
        }

        // Dropping fuzzy ages after collection means no row with an imprecise age is ever shown,
        // whatever source it came from.
        timeline.removeIf(row -> row.getPeriod().getPrecision() == Age.Precision.FUZZY);
        timeline.sort(COMPARATOR);

        return timeline;
    }

    /**
     * Lists the deaths of the given person's parents, labelled with the given kinship. For
     * example, given a parent, it yields that parent's own parents labelled as grandparents.
     */
    private static List<TimelineRow> collectParentEvents(
            final Person parent,
            final Kinship relationshipType,
            final QualifiedDate startDate,
            final QualifiedDate endDate) {

        List<TimelineRow> timeline = new ArrayList<>();

        for(Person p: parent.getParents()) {
            LifeEvent endEvent = p.getEndEvent();
            if(endEvent != null && isWithin(startDate, endDate, endEvent.getDate())) {
                timeline.add(
                        new TimelineRow(new Age(startDate, endEvent.getDate()),
                                        new EventDescription(relationshipType, p, endEvent),
                                        p));
            }
        }

        return timeline;
    }

    private static List<TimelineRow> collectSiblingEvents(
            final Person person,
            final Kinship relationshipType,
            final QualifiedDate startDate,
            final QualifiedDate endDate) {
        return collectEvents(person.getSiblings(), relationshipType, startDate, endDate);
    }

    private static List<TimelineRow> collectHalfSiblingEvents(
            final Person person,
            final Kinship relationshipType,
            final QualifiedDate startDate,
            final QualifiedDate endDate) {
        return collectEvents(person.getHalfSiblings(), relationshipType, startDate, endDate);
    }

    private static List<TimelineRow> collectChildEvents(
            final Person parent,
            final Kinship relationshipType,
            final QualifiedDate startDate,
            final QualifiedDate endDate) {
        return collectEvents(parent.getChildren(), relationshipType, startDate, endDate);
    }

    /**
     * For each listed person, adds a row for their start event and one for their end event, each
     * only if it falls inside the window.
     */
    private static List<TimelineRow> collectEvents(
            final List<Person> pList,
            final Kinship relationshipType,
            final QualifiedDate startDate,
            final QualifiedDate endDate) {

        List<TimelineRow> timeline = new ArrayList<>();

        for(Person p: pList) {
            LifeEvent birthEvent = p.getStartEvent();
            if(birthEvent != null && isWithin(startDate, endDate, birthEvent.getDate())) {
                timeline.add(
                        new TimelineRow(new Age(startDate, birthEvent.getDate()),
                                        new EventDescription(relationshipType, p, birthEvent),
                                        p));
                // A stillborn person whose birth row was added gets no end row, since both would
                // read as stillborn. If the birth falls outside the window, the end event is still
                // checked.
                if(p.isStillborn()) {
                    continue;
                }
            }
            LifeEvent endEvent = p.getEndEvent();
            if(endEvent != null && isWithin(startDate, endDate, endEvent.getDate())) {
                timeline.add(
                        new TimelineRow(new Age(startDate, endEvent.getDate()),
                                        new EventDescription(relationshipType, p, endEvent),
                                        p));
            }
        }

        return timeline;
    }

    /**
     * The type is a message key that takes the partner's full name as its one argument.
     */
    private static Translatable describeRelation(final String type, final Person person) {
        return new MessageKey(type, person.getName().getFullName());
    }

    /**
     * For a family owner, the name joins the husband and the wife with the translated word for
     * "and".
     */
    private static Translatable describeWitness(final Association association) {
        String name;
        if(association.getOwner() instanceof Person) {
            name = association.getOwner().toString();
        }
        else {
            Family family = (Family)association.getOwner();
            name = family.getHusband() + " " + Messages.getText("Text|And") + " " + family.getWife();
        }
        Translatable eventName = EventTexts.witnessLabel(association.getEventClass());
        return new MessageKey("AgeData|WitnessAtEvent", eventName, name);
    }

    /**
     * Marriage and partnership have their own keys; any other relationship type, null included,
     * falls back to the generic key.
     */
    private static String relationshipKey(final Relationship.Type type) {
        if(type == Relationship.Type.MARRIAGE) {
            return "AgeData|MarriedTo";
        }
        else if(type == Relationship.Type.PARTNERSHIP) {
            return "AgeData|PartnershipWith";
        }
        else {
            return "AgeData|RelationshipWith";
        }
    }

    /**
     * Both bounds are inclusive: a date equal to the start or end date counts as inside. A null
     * end date leaves the window open-ended.
     */
    private static boolean isWithin(final QualifiedDate startDate, final QualifiedDate endDate, final QualifiedDate date) {
        if(startDate.compareQualified(date) > 0) {
            return false;
        }
        if(endDate != null && endDate.compareQualified(date) < 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the recorded end date when there is one. For a person neither deceased nor assumed
     * dead, it returns a date built from a no-argument HistoricalDate. Otherwise it infers the
     * latest evidence of life from partner-family events, children's start dates and witnessed
     * events, and returns null when none of these have dates.
     */
    private static QualifiedDate findEndDate(final Person person) {

        QualifiedDate endDate = person.getEndDateInfo();
        if(endDate != null) {
            return endDate;
        }

        if(!person.isDeceased() && !person.isAssumedDead()) {
            return new QualifiedDate(new HistoricalDate());
        }

        // Example: with no recorded death, a marriage dated 1850 and a child born in 1862 give
        // 1862 as the end, so events up to 1862 are kept.
        for(Family family: person.getPartnerFamilies()) {
            for(LifeEvent event: family.getLifeEvents()) {
                endDate = laterOf(endDate, event.getDate());
            }
            for(Person child: family.getChildren()) {
                endDate = laterOf(endDate, child.getStartDateInfo());
            }
        }

        for(Association association: person.getActiveAssociations()) {
            if(association.getEvent() != null) {
                endDate = laterOf(endDate, association.getEvent().getDate());
            }
        }

        return endDate;
    }

    /**
     * A null value loses to any date, and two nulls give null. On equal dates the first argument
     * is returned.
     */
    private static QualifiedDate laterOf(final QualifiedDate date1, final QualifiedDate date2) {
        if(date1 == null) {
            return date2;
        }
        else if(date2 == null) {
            return date1;
        }
        else if(date1.compareQualified(date2) < 0) {
            return date2;
        }
        else {
            return date1;
        }
    }

    /**
     * Class for comparing two rows.
     */
    private static class RowComparator implements Comparator {

        /**
         * Orders rows by their periods alone, so the kinship and event type play no part in the
         * order.
         */
        public int compareRows(final TimelineRow o1, final TimelineRow o2) {
            return o1.getPeriod().compareAges(o2.getPeriod());
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            return compareRows((TimelineRow)o1, (TimelineRow)o2);
        }

    }

    /**
     * Class for giving a description of relationship and event.
     */
    private static class EventDescription implements Translatable {

        /**
         * Holds the parts of the description and builds the text each time it is asked for, in the
         * locale current at that moment.
         */
        private final Kinship type;
        private final Person person;
        private final LifeEvent event;

        EventDescription(final Kinship type, final Person person, final LifeEvent event) {
            this.type = type;
            this.person = person;
            this.event = event;
        }

        @Override
        public String toString() {

            // The relation label depends on the related person's sex, for example a label for a
            // son or a daughter under the CHILD kinship.
            Translatable relation = Literals.literal(type.getLabelKey(person.getSex()));

            Translatable eventDescription;
            // For a stillborn person, a birth or death event is shown as stillborn instead of as a
            // birth or death.
            if(person.isStillborn() && (event instanceof Birth || event instanceof Death)) {
                eventDescription = Literals.literal("Text|Stillborn");
            }
            else {
                eventDescription = describeEvent(event);
            }

            // The output is the relation, then the full name, then the event wording, separated by
            // single spaces.
            return MessageFormat.format("{0} {1} {2}", relation, person.getName().getFullName(), eventDescription);
        }

        /**
         * Baptism and burial can reach here through a person's start or end event; a burial of any
         * type other than BURIAL is shown as a cremation.
         */
        private static Translatable describeEvent(final LifeEvent event) {
            if(event instanceof Birth) {
                return Literals.literal("AgeData|Event|Born");
            }
            else if(event instanceof Baptism) {
                return Literals.literal("AgeData|Event|Baptized");
            }
            else if(event instanceof Death) {
                return Literals.literal("AgeData|Event|Died");
            }
            else if(event instanceof Burial) {
                Burial burial = (Burial)event;
                if(burial.getType() == Burial.Type.BURIAL) {
                    return Literals.literal("AgeData|Event|Buried");
                }
                else {
                    return Literals.literal("AgeData|Event|Cremated");
                }
            }
            else {
                return null;
            }
        }

    }

}
