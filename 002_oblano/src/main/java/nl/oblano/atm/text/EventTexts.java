package nl.oblano.atm.text;

import static nl.oblano.messages.Literals.literal;

import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

/**
 * Utility methods for events.
 */
public final class EventTexts {

    /**
     * Witness labels are kept private and handed out only through witnessLabel.
     */
    private static final Translatable witnessBirthRegistration = literal("Text|WitnessEvent|BirthRegistration");
    private static final Translatable witnessDeathRegistration = literal("Text|WitnessEvent|DeathRegistration");
    private static final Translatable witnessBaptism = literal("Text|WitnessEvent|Baptism");
    private static final Translatable witnessBurial = literal("Text|WitnessEvent|Burial");
    private static final Translatable witnessMarriage = literal("Text|WitnessEvent|Marriage");
    private static final Translatable witnessMarriageBanns = literal("Text|WitnessEvent|MarriageBanns");

    /**
     * Returns a label describing the given sourced entity ("marriage", "occupation").
     *
     * @param sourced a sourced entity
     * @return the label
     */
    public static Translatable describeEvent(final Sourced sourced) {
        // LifeEvent is checked before Fact. Any other sourced type gives null, so callers must
        // handle a missing label.
        if (sourced instanceof LifeEvent lifeEvent) {
            return eventLabel(lifeEvent);
        }
        if (sourced instanceof Fact fact) {
            return new FactText(fact);
        }
        return null;
    }

    /**
     * Returns a label describing the given sourced entity ("marriage", "occupation") with a reference to the wife
     * of the family.
     *
     * @param sourced      a sourced entity
     * @param referencedTo the family whose wife is referenced
     * @return the label
     */
    public static Translatable describeFamilyEvent(final Sourced sourced, final Family referencedTo) {
        // The wife of the family is the referenced person. The family must be non-null.
        return describeEvent(sourced, referencedTo.getWife());
    }

    /**
     * Returns a description of a sourced entity ("marriage", "occupation") with a reference to the given person.
     *
     * @param sourced      a sourced entity
     * @param referencedTo the person to reference
     * @return the description
     */
    public static Translatable describeEvent(final Sourced sourced, final Person referencedTo) {
        // The person is passed as the message argument. Only a marriage uses the marriage wording;
        // every other relationship type gets the generic relationship text.
        if (sourced instanceof Relationship relationship) {
            if (relationship.getType() == Relationship.Type.MARRIAGE) {
                return new MessageKey("Text|Event|MarriageWith", referencedTo);
            }
            return new MessageKey("Text|Event|RelationshipWith", referencedTo);
        }
        if (sourced instanceof MarriageBanns) {
            return new MessageKey("Text|Event|MarriageBannsWith", referencedTo);
        }
        if (sourced instanceof Divorce) {
            return new MessageKey("Text|Event|DivorceFrom", referencedTo);
        }
        // Sourced types not matched above give null.
        return null;
    }

    /**
     * Returns a label describing the given period.
     *
     * @param period a period
     * @return the label
     */
    public static Translatable periodLabel(final Period period) {
        // The switch covers every period type. A new type fails to compile here until it is
        // handled.
        return switch (period.getType()) {
            // A single date uses its own toString, unlike formatPeriod, which goes through
            // DateParser.
            case DATE -> new PlainText(period.getDate().toString());
            case START -> new MessageKey("Text|FromDate", period.getStart());
            case END -> new MessageKey("Text|ToDate", period.getEnd());
            case RANGE -> new MessageKey("Text|FromToDate", period.getStart(), period.getEnd());
        };
    }

    /**
     * Returns a label describing a life event.
     *
     * @param lifeEvent a life event
     * @return the label
     */
    public static Translatable eventLabel(final LifeEvent lifeEvent) {
        if (lifeEvent instanceof Birth) {
            return Labels.eventBirth;
        }
        if (lifeEvent instanceof Baptism) {
            return Labels.eventBaptism;
        }
        if (lifeEvent instanceof Death) {
            return Labels.eventDeath;
        }
        // Any burial type other than BURIAL falls through to the cremation label.
        if (lifeEvent instanceof Burial burial) {
            if (burial.getType() == Burial.Type.BURIAL) {
                return Labels.eventBurial;
            } else {
                return Labels.eventCremation;
            }
        }
        if (lifeEvent instanceof Relationship relationship) {
            if (relationship.getType() == Relationship.Type.MARRIAGE) {
                return Labels.eventMarriage;
            }
            return Labels.eventRelationship;
        }
        if (lifeEvent instanceof MarriageBanns) {
            return Labels.eventMarriageBanns;
        }
        if (lifeEvent instanceof Divorce) {
            return Labels.eventDivorce;
        }
        // Types not matched above give null. eventHeading must stay in step with this method,
        // mapping the same types to the matching heading labels.
        return null;
    }

    /**
     * Returns a heading describing a life event.
     *
     * @param lifeEvent a life event
     * @return the label
     */
    public static Translatable eventHeading(final LifeEvent lifeEvent) {
        if (lifeEvent instanceof Birth) {
            return Labels.eventBirthLabel;
        }
        if (lifeEvent instanceof Baptism) {
            return Labels.eventBaptismLabel;
        }
        if (lifeEvent instanceof Death) {
            return Labels.eventDeathLabel;
        }
        if (lifeEvent instanceof Burial burial) {
            if (burial.getType() == Burial.Type.BURIAL) {
                return Labels.eventBurialLabel;
            } else {
                return Labels.eventCremationLabel;
            }
        }
        if (lifeEvent instanceof Relationship relationship) {
            if (relationship.getType() == Relationship.Type.MARRIAGE) {
                return Labels.eventMarriageLabel;
            } else {
                return Labels.eventRelationshipLabel;
            }
        }
        if (lifeEvent instanceof MarriageBanns) {
            return Labels.eventMarriageBannsLabel;
        }
        if (lifeEvent instanceof Divorce) {
            return Labels.eventDivorceLabel;
        }
        return null;
    }

    /**
     * Returns a label describing the witness for a life event.
     *
     * @param type the life event type
     * @return the label
     */
    public static Translatable witnessLabel(final Class<? extends LifeEvent> type) {
        // Classes are compared exactly, so a subclass of any listed type gets null. Divorce has
        // no witness label.
        if (type == Birth.class) {
            return witnessBirthRegistration;
        }
        if (type == Death.class) {
            return witnessDeathRegistration;
        }
        if (type == Baptism.class) {
            return witnessBaptism;
        }
        // A class cannot tell burial from cremation, so both share the burial witness label.
        if (type == Burial.class) {
            return witnessBurial;
        }
        if (type == Relationship.class) {
            return witnessMarriage;
        }
        if (type == MarriageBanns.class) {
            return witnessMarriageBanns;
        }
        return null;
    }

    /**
     * Formats a period.
     *
     * @param period a period
     * @return the label
     */
    public static Translatable formatPeriod(final Period period) {
        // Single dates and open-ended periods use formatDate. A range uses formatDateWithEra for
        // both ends, joined by " - ".
        return switch (period.getType()) {
            case DATE -> new PlainText(DateParser.formatDate(period.getDate(), DateSigns.PLAIN_SIGN));
            case START -> new MessageKey("Date|From", DateParser.formatDate(period.getStart(), DateSigns.PLAIN_SIGN));
            case END -> new MessageKey("Date|Until", DateParser.formatDate(period.getEnd(), DateSigns.PLAIN_SIGN));
            case RANGE -> new PlainText(DateParser.formatDateWithEra(period.getStart(), DateSigns.PLAIN_SIGN) + " - " +
                    DateParser.formatDateWithEra(period.getEnd(), DateSigns.PLAIN_SIGN));
        };
    }

}
