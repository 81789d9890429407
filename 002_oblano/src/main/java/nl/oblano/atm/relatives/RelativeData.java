package nl.oblano.atm.relatives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.Activity;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.data.general.UnknownPartner;
import nl.oblano.atm.helpers.AssociationFormatter;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.ui.age.PersonData;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

/**
 * This class defines a model for the data of the relatives panel.
 */
public final class RelativeData implements PersonData {

    /**
     * This shared source always reports CERTAIN. It is used by the public constructor, siblings
     * and unknown partners.
     */
    private static final QualitySource certainQuality = new CertainQuality();
    /**
     * The public constructor uses this as owner, so owner is never null.
     */
    private static final Person emptyPerson = new NullPerson();

    private static final Translatable halfSiblingText = Literals.literal("Text|HalfSiblingIndicator");

    /**
     * These are the life event types whose witnesses are listed for a family in forFamily. The
     * list is filled once, in the static block.
     */
    private static final List<Class<? extends LifeEvent>> passiveTypes = new ArrayList<>();

    static {
        passiveTypes.add(Relationship.class);
        passiveTypes.add(MarriageBanns.class);
    }

    private final Person person;
    private final GenealogyEntity owner;
    private final RelationRole relation;
    private final QualitySource qualitySource;
    private final Translatable label;
    private Family family;
    private Association association;

    /**
     * Creates a new person-based relative data object.
     *
     * @param person  the relative
     * @param family  the family
     */
    public RelativeData(final Person person, final Family family) {
        // This constructor has no owner and a null relation, so isSibling is false. Quality is
        // always certain, the label is the plain person label, and association stays null.
        this.person = person;
        this.family = family;
        this.owner = emptyPerson;
        this.relation = null;
        this.qualitySource = certainQuality;
        this.label = new PersonLabel(person);
    }

    /**
     * Creates a new person-based relative data object.
     *
     * @param owner         the owner of the relative records
     * @param relation      the relation to the owner
     * @param relative      the relative
     * @param family        the family connecting owner and relative (or null)
     * @param qualitySource the quality source
     */
    private RelativeData(
            final Person owner,
            final RelationRole relation, final Person relative, final Family family,
            final QualitySource qualitySource) {
        this.owner = owner;
        this.relation = relation;
        this.person = relative;
        this.family = family;
        this.qualitySource = qualitySource;

        // The half-sibling prefix takes precedence over the partner index. A row gets at most one
        // bracketed prefix.
        Translatable text = null;

        // Check if sibling is half sibling
        if (relation == RelationRole.SIBLING && isHalfSibling(owner, relative)) {
            text = new FormattedMessage("[{0}] {1}", halfSiblingText, new PersonLabel(relative));
        }

        // Check if owner has more than one partner with children
        if (text == null) {
            // The index prefix is added only when a family is given and the owner has more than
            // one partner family and children. Siblings pass a null family, so they never get it.
            // For example, the second partner family gives "[2] name".
            if (family != null && hasMultiplePartnersWithChildren(owner)) {
                final int index = partnerIndex(owner, family);
                text = new FormattedMessage("[{0}] {1}", index, new PersonLabel(relative));
            } else {
                text = new PersonLabel(relative);
            }
        }

        this.label = text;
    }

    /**
     * Creates a new RelativeData object for a association list.
     *
     * @param owner        the owner of this panel
     * @param relation     the type of relation
     * @param association  the association
     * @param activity     ACTIVE if the owner of this panel is the witness of the association,
     *                     PASSIVE if the owner of this panel is the owner of the association
     */
    private RelativeData(
            final GenealogyEntity owner,
            final RelationRole relation, final Association association, final Activity activity) {
        // In this constructor family stays null. ACTIVE rows show the association owner, or the
        // husband when the owner is a family. PASSIVE rows show the witness.
        this.owner = owner;
        this.relation = relation;
        this.association = association;
        this.qualitySource = new AssociationQuality(association);

        // Set person
        if (activity == Activity.ACTIVE) {
            if (association.getOwner() instanceof Person) {
                person = (Person)association.getOwner();
            } else {
                person = ((Family)association.getOwner()).getHusband();
            }
        } else {
            person = association.getWitness();
        }

        // Create label
        final Translatable eventLabel = EventTexts.eventLabel(association.getEvent());
        final Translatable program = AssociationFormatter.programDescription(association);
        // ACTIVE labels read "event owner-text  [as program]". PASSIVE labels read "[event]
        // person  [program]". The bracket at the end is added only when a program description
        // exists.
        if (activity == Activity.ACTIVE) {
            final String text = associationText(association);
            if (program != null) {
                label = new FormattedMessage("{0} {1}  [{2}]", eventLabel, text,
                                             new MessageKey("Text|AsRelative", program));
            } else {
                label = new FormattedMessage("{0} {1}", eventLabel, text);
            }
        } else {
            final PersonLabel personLabel = new PersonLabel(person);
            if (program != null) {
                label = new FormattedMessage("[{0}]  {1}  [{2}]", eventLabel, personLabel, program);
            } else {
                label = new FormattedMessage("[{0}]  {1}", eventLabel, personLabel);
            }
        }
    }

    @Override
    public Person getPerson() {
        return person;
    }

    /**
     * Returns the relative.
     */
    public Person getRelative() {
        return person;
    }

    /**
     * Returns the family.
     */
    public Family getFamily() {
        return family;
    }

    /**
     * Returns the quality string.
     */
    public String getQualityNote() {
        // Only UNCERTAIN shows "(?)". Any other quality shows an empty string.
        if (qualitySource.getQuality() == Quality.UNCERTAIN) {
            return "(?)";
        } else {
            return "";
        }
    }

    /**
     * Returns the sex symbol.
     */
    public String getSexSymbol() {
        return person.getSex().getSymbol();
    }

    /**
     * Returns the research string.
     */
    public String getResearchNote() {
        if (person.isOptionEnabled(Person.Option.RESEARCH)) {
            return "!";
        } else {
            return "";
        }
    }

    /**
     * Returns a complete description of the relative.
     */
    public String getDescription() {
        // An UnknownPartner placeholder has no description and gives null.
        if (person instanceof UnknownPartner) {
            return null;
        } else {
            return describe(person);
        }
    }

    /**
     * Return the label.
     */
    public Translatable getLabel() {
        return label;
    }

    /**
     * Returns the association.
     */
    public Association getAssociation() {
        return association;
    }

    /**
     * Returns if this object represents a sibling.
     */
    public boolean isSibling() {
        // This is true only for SIBLING rows whose relative is the owner object itself.
        return relation == RelationRole.SIBLING && owner == person;
    }

    /**
     * Returns if this object has errors.
     */
    public boolean isError() {
        // validate() runs on every call. Rows without an association are never errors or warnings.
        return association != null && association.validate() == Association.Validity.ERROR;
    }

    /**
     * Returns if this object has warnings.
     */
    public boolean isWarning() {
        return association != null && association.validate() == Association.Validity.WARNING;
    }

    @Override
    public String toString() {
        return "RelativeData for " + person + "  -  " + label;
    }

    /**
     * Returns a list with data for a certain type of relation.
     * The return value is null if the role does not represents a relation with a person.
     *
     * @param person    the owner of the relations
     * @param relation  the relation role
     */
    public static List<RelativeData> forRelation(final Person person, final RelationRole relation) {

        // Only these five roles give a list. Any other role gives null, so callers must handle
        // null as distinct from empty.
        List<RelativeData> dataList;
        switch (relation) {
            case PARTNER:
                dataList = partnerData(person, relation);
                break;
            case CHILD:
                dataList = childData(person, relation);
                break;
            case PERSONAL_EVENT_WITNESS:
                // Witnesses of the person's own events are collected for every record class.
                dataList = passiveAssociationData(person, relation, AtmConstants.recordClasses);
                break;
            case ASSOCIATION:
                dataList = activeAssociationData(person, relation);
                break;
            case SIBLING:
                dataList = siblingData(person, relation);
                break;
            default:
                dataList = null;
        }

        return dataList;
    }

    /**
     * Returns a list with data for a certain type of relation.
     * The return value is null if the role does not represents a relation with a family.
     *
     * @param family    the family to get the data for
     * @param relation  the relation role
     */
    public static List<RelativeData> forFamily(final Family family, final RelationRole relation) {
        // RELATIONSHIP_WITNESS is the only family role. Any other role gives null.
        if (relation == RelationRole.RELATIONSHIP_WITNESS) {
            return passiveAssociationData(family, relation, passiveTypes);
        } else {
            return null;
        }
    }

    /**
     * Creates the label for this person.
     *
     * @param person  the person
     */
    public static Translatable createLabel(final Person person) {
        return new PersonLabel(person);
    }

    /**
     * Returns a descriptive string for a person.
     *
     * @param person  the person to describe
     */
    public static String describe(final Person person) {

        // The result is HTML: the name and sex symbol, then five non-breaking spaces and "#id".
        // Each further fact goes on its own <br> line.
        String description = Formatter.formatPersonName(person, true) + " " + person.getSex().getSymbol();
        description += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;#" + person.getId();

        // A start event that is a death or burial is not listed as a start line.
        LifeEvent event = person.getStartEvent();
        if (event instanceof Death || event instanceof Burial) {
            event = null;
        }
        if (event != null) {
            description += "<br>";
            description += Formatter.eventMarker(event) + " " +
                Formatter.formatEventShort(event, DateSigns.HTML_SIGN);
        }

        event = person.getEndEvent();
        if (event != null) {
            description += "<br>";
            description += Formatter.eventMarker(event) + " " +
                Formatter.formatEventShort(event, DateSigns.HTML_SIGN);
        }

        for (Family family : person.getPartnerFamilies()) {
            final Person partner = family.getPartnerOf(person);
            // A partner family with no partner shows "?" as the name.
            String partnerName = "?";
            if (partner != null) {
                partnerName = Formatter.formatPersonName(partner, true);
            }
            description += "<br>";
            description += "x " + partnerName;

            if (family.getStartEvent() != null) {
                description += ", " + Formatter.formatEventShort(family.getStartEvent(), DateSigns.HTML_SIGN);
            }

            if (family.hasChildren()) {
                // One child uses the singular text. Two or more use the count text, for example
                // "3".
                if (family.getChildren().size() == 1) {
                    description += ", " + Messages.getText("Text|OneChild");
                } else {
                    description += ", " + Messages.getText("Text|NumberOfChildren", family.getChildren().size());
                }
            }
        }

        return Formatter.html(description);
    }

    /**
     * Returns a list of partner data.
     *
     * @param person    the owner of the relations
     * @param relation  the relation role
     */
    private static List<RelativeData> partnerData(
            final Person person, final RelationRole relation) {

        // Collections.emptyList() is immutable, so callers must not add to the returned list.
        if (person.getPartnerFamilies().isEmpty()) {
            return Collections.emptyList();
        }

        final List<RelativeData> dataList = new ArrayList<>();
        for (Family family : person.getPartnerFamilies()) {
            final Person partner = family.getPartnerOf(person);
            if (partner != null) {
                dataList.add(new RelativeData(
                    person, relation, partner, family, new FamilyQuality(family, person, partner)));
            } else {
                // A partner family without a partner still gets a row, with an UnknownPartner
                // placeholder and certain quality.
                dataList.add(new RelativeData(
                    person, relation, new UnknownPartner(person, family), family, certainQuality));
            }
        }

        return dataList;
    }

    /**
     * Returns a list with child data.
     *
     * @param person    the owner of the data
     * @param relation  the relation description
     */
    private static List<RelativeData> childData(final Person person, final RelationRole relation) {

        // With no children, the immutable empty list is returned.
        if (!person.hasChildren()) {
            return Collections.emptyList();
        }

        final List<RelativeData> dataList = new ArrayList<>();
        for (Family family : person.getPartnerFamilies()) {
            // Rows are grouped by partner family, in the order of getPartnerFamilies, and then in
            // child order.
            for (Person child : family.getChildren()) {
                dataList.add(new RelativeData(
                    person, relation, child, family, new FamilyQuality(family, person, child)));
            }
        }

        return dataList;
    }

    /**
     * Returns a list with sibling data.
     *
     * @param person    the owner of the data
     * @param relation  the relation description
     */
    private static List<RelativeData> siblingData(final Person person, final RelationRole relation) {

        if (person.getParentFamily() == null) {
            return Collections.emptyList();
        }

        final List<RelativeData> dataList = new ArrayList<>();
        for (Person sibling : GenealogyUtil.getSiblings(person)) {
            // Siblings carry no family and always have certain quality, so their label never gets
            // a partner index.
            dataList.add(new RelativeData(person, relation, sibling, null, certainQuality));
        }

        return dataList;
    }

    /**
     * Returns a list for passive association data.
     *
     * @param owner     the owner of this panel
     * @param relation  the relation type for this data
     * @param types     the association types
     */
    private static List<RelativeData> passiveAssociationData(
            final GenealogyEntity owner, final RelationRole relation,
            final List<Class<? extends LifeEvent>> types) {

        final List<RelativeData> relativeList = new ArrayList<>();
        // Rows are ordered first by type, in list order, and then by association.
        for (Class<? extends LifeEvent> type : types) {
            for (Association association : owner.getPassiveAssociations(type)) {
                relativeList.add(new RelativeData(owner, relation, association, Activity.PASSIVE));
            }
        }

        return relativeList;
    }

    /**
     * Returns a list with association data.
     *
     * @param person    the owner of the data
     * @param relation  the relation description
     */
    private static List<RelativeData> activeAssociationData(final Person person, final RelationRole relation) {

        final List<RelativeData> dataList = new ArrayList<>();
        for (Association association : person.getActiveAssociations()) {
            dataList.add(new RelativeData(person, relation, association, Activity.ACTIVE));
        }

        return dataList;
    }

    /**
     * Returns a reference text for an association.
     *
     * @param association  the association
     */
    private static String associationText(final Association association) {

        String text;
        // A family owner is rendered as "husband And wife" using the toString of each. A date is
        // appended only when the event has one.
        if (association.getOwner() instanceof Person) {
            text = association.getOwner().toString();
        } else {
            final Family family = (Family)association.getOwner();
            text = family.getHusband() + " " + Messages.getText("Text|And") + " " + family.getWife();
        }
        if (association.getEvent() != null && association.getEvent().hasDate()) {
            text += ", " + DateParser.formatDate(
                association.getEvent().getDate(), DateSigns.PLAIN_SIGN);
        }

        return text;
    }

    /**
     * Returns a reference text for a life event.
     *
     * @param event  the event to the text for
     */
    private static String eventText(final LifeEvent event) {
        // Returns null when the event or its date is missing. PersonLabel relies on this null to
        // fall back to the next event.
        if (event == null || event.getDate() == null) {
            return null;
        } else {
            return DateParser.formatDateWithEra(event.getDate(), DateSigns.PLAIN_SIGN);
        }
    }

    /**
     * Returns if two persons are half siblings. Two persons are half siblings if
     * they share one parent while having two different parent families.
     *
     * @param p1  the first person
     * @param p2  the second person
     */
    private static boolean isHalfSibling(final Person p1, final Person p2) {
        // Persons with the same parent family, including both null, are never half siblings.
        // Otherwise exactly one shared parent is required. For example, sharing both father and
        // mother counts 2 and gives false.
        if (p1.getParentFamily() == p2.getParentFamily()) {
            return false;
        }
        int commonParents = 0;
        for (Person parent1 : p1.getParents()) {
            for (Person parent2 : p2.getParents()) {
                if (parent1 == parent2) {
                    commonParents++;
                }
            }
        }
        return commonParents == 1;
    }

    /**
     * Returns if a persons has multiple partners with children.
     *
     * @param person  the person to check
     */
    private static boolean hasMultiplePartnersWithChildren(final Person person) {
        // This is true only with at least two partner families and at least one child.
        return person.getPartnerFamilies().size() > 1 && person.hasChildren();
    }

    /**
     * Returns the partner index for a family.
     *
     * @param person  the person
     * @param family  the family to get the index for
     */
    private static int partnerIndex(final Person person, final Family family) {
        // The index is 1-based: the first family gives 1. A family not in the list gives 0, since
        // indexOf returns -1.
        return person.getPartnerFamilies().indexOf(family) + 1;
    }

    /**
     * Interface defining a quality source.
     */
    private interface QualitySource {

        /**
         * Returns the quality.
         */
        Quality getQuality();

    }

    /**
     * Class describing a certain quality source.
     */
    private static class CertainQuality implements QualitySource {

        @Override
        public Quality getQuality() {
            return Quality.CERTAIN;
        }
    }

    /**
     * Class defining a family quality source.
     */
    private static class FamilyQuality implements QualitySource {

        private final Family family;
        private final Person person;
        private final Person partner;

        FamilyQuality(final Family family, final Person person, final Person partner) {
            this.family = family;
            this.person = person;
            this.partner = partner;
        }

        @Override
        public Quality getQuality() {
            return family.getQuality(person, partner);
        }

    }

    /**
     * Class defining an association quality source.
     */
    private static class AssociationQuality implements QualitySource {

        private final Association association;

        AssociationQuality(final Association association) {
            this.association = association;
        }

        @Override
        public Quality getQuality() {
            // An association without a quality counts as certain.
            Quality quality = association.getQuality();
            if (quality == null) {
                quality = Quality.CERTAIN;
            }
            return quality;
        }

    }

    /**
     * Class defining a label for a person.
     */
    private static class PersonLabel implements Translatable {

        private final Person person;
        /**
         * This is either a String or a StillbornLabel, rendered through toString. It stays null
         * when no date text applies.
         */
        private Object label;

        PersonLabel(final Person person) {

            this.person = person;

            // For a stillborn person the first dated event among birth, death and burial is used.
            // With none dated, only the name is shown.
            if (person.getBirth() != null && person.getBirth().isStillborn()) {
                // Stillborn person: show the first known date
                String text = eventText(person.getBirth());
                if (text == null) {
                    text = eventText(person.getDeath());
                }
                if (text == null) {
                    text = eventText(person.getBurial());
                }
                if (text != null) {
                    label = new StillbornLabel(text);
                }
            } else if (person.getStartDateInfo() != null || person.getEndDateInfo() != null ||
                person.isDeceased()) {
                final String begin = eventText(person.getStartEvent());
                String end = eventText(person.getEndEvent());
                // A deceased person without an end date gets "begin - ?", or just the cross when
                // begin is unknown too. A person without a begin date gets "? - end", and one
                // without an end date gets "begin - " with an empty end. For example, begin "1850"
                // with no end gives "1850 - ".
                if (end == null && person.isDeceased()) {
                    // Person died, death date is unknown
                    if (begin != null) {
                        label = begin + " - ?";
                    } else {
                        label = "\u2020"; // Cross sign
                    }
                } else {
                    if (end == null) {
                        end = "";
                    }
                    if (begin != null) {
                        label = begin + " - " + end;
                    } else {
                        label = "? - " + end;
                    }
                }
            }
        }

        @Override
        public String toString() {
            // The UnknownPartner placeholder has no name; it is shown as "?", like unknown dates.
            final String name = person.getName() == null ? "?" : person.getName().getFullName();
            if (label != null) {
                return name + ", " + label;
            } else {
                return name;
            }
        }

    }

    /**
     * Class defining a text for a stillborn person.
     */
    private static class StillbornLabel {

        private final String text;

        StillbornLabel(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            // The date text comes first, followed by the localized stillborn marker.
            return text + " " + Messages.getText("Text|Stillborn");
        }

    }

}
