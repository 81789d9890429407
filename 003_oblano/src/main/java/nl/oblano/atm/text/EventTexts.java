/*
 * Maps genealogy records, events and periods to display text items built from bar-separated
 * message keys. Each event key exists twice among the constants: as a TextKeys.keyOf item returned
 * by getEventText and as a LocaleKeyedMessage label returned by getEventLabel, and both methods
 * pick with the same instanceof chain. Partner-related events get a new KeyedMessage per call that
 * carries the partner as its argument, and periods get a message chosen by the period type. Every
 * lookup method returns null for an event type it does not list, so callers must handle null. All
 * members are static and the constants are created once, when the class loads.
 */
package nl.oblano.atm.text;

import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.LocaleKeyedMessage;
import nl.oblano.text.RawText;
import nl.oblano.core.TextFormatter;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * Shared texts and text lookups for genealogy events.
 */
public final class EventTexts {

    public static final TextFormatter DEFAULT_FORMATTER = TextFormatter.getDefault();

    public static final TextItem EMPTY = new RawText("");

    public static final TextItem NOTHING_SELECTED = TextKeys.keyOf("Msg|NothingSelected");
    public static final TextItem STANDARD_FILE_NAME_PROBLEM = TextKeys.keyOf("Msg|StandardFileNameProblem");
    public static final TextItem FAILED_TO_MOVE_FILE = TextKeys.keyOf("Msg|FailedToMoveFile");

    public static final TextItem INVALID_CHARACTERS_IN_NAME = TextKeys.keyOf("Text|InvalidCharactersInName");
    public static final TextItem RESULT_SKIPPED = TextKeys.keyOf("Text|Result|Skipped");
    public static final TextItem RESULT_UNCHANGED = TextKeys.keyOf("Text|Result|Unchanged");
    public static final TextItem RESULT_FAILED = TextKeys.keyOf("Text|Result|Failed");
    public static final TextItem RESULT_ADJUSTED = TextKeys.keyOf("Text|Result|Adjusted");
    /**
     * Event names by key; getEventText hands these out, while the *_LABEL constants below wrap the
     * same keys for getEventLabel.
     */
    public static final TextItem EVENT_BIRTH = TextKeys.keyOf("Text|Event|Birth");
    public static final TextItem EVENT_BAPTISM = TextKeys.keyOf("Text|Event|Baptism");
    public static final TextItem EVENT_DEATH = TextKeys.keyOf("Text|Event|Death");
    public static final TextItem EVENT_BURIAL = TextKeys.keyOf("Text|Event|Burial");
    public static final TextItem EVENT_CREMATION = TextKeys.keyOf("Text|Event|Cremation");
    public static final TextItem EVENT_RELATIONSHIP = TextKeys.keyOf("Text|Event|Relationship");
    public static final TextItem EVENT_MARRIAGE = TextKeys.keyOf("Text|Event|Marriage");
    public static final TextItem EVENT_MARRIAGE_LICENSE = TextKeys.keyOf("Text|Event|MarriageLicense");
    public static final TextItem EVENT_DIVORCE = TextKeys.keyOf("Text|Event|Divorce");

    public static final TextItem PORTRAIT = TextKeys.keyOf("Text|Portrait");

    /**
     * The same keys as the EVENT_* items above, wrapped as LocaleKeyedMessage; only getEventLabel
     * returns them.
     */
    public static final TextItem BIRTH_LABEL = new LocaleKeyedMessage("Text|Event|Birth");
    public static final TextItem BAPTISM_LABEL = new LocaleKeyedMessage("Text|Event|Baptism");
    public static final TextItem DEATH_LABEL = new LocaleKeyedMessage("Text|Event|Death");
    public static final TextItem BURIAL_LABEL = new LocaleKeyedMessage("Text|Event|Burial");
    public static final TextItem CREMATION_LABEL = new LocaleKeyedMessage("Text|Event|Cremation");
    public static final TextItem RELATIONSHIP_LABEL = new LocaleKeyedMessage("Text|Event|Relationship");
    public static final TextItem MARRIAGE_LABEL = new LocaleKeyedMessage("Text|Event|Marriage");
    public static final TextItem MARRIAGE_LICENSE_LABEL = new LocaleKeyedMessage("Text|Event|MarriageLicense");
    public static final TextItem DIVORCE_LABEL = new LocaleKeyedMessage("Text|Event|Divorce");

    /**
     * Witness role texts, reachable only through getWitnessText, which maps an exact event class
     * to one of them.
     */
    private static final TextItem WITNESS_BIRTH_REGISTRATION = TextKeys.keyOf("Text|WitnessEvent|BirthRegistration");
    private static final TextItem WITNESS_DEATH_REGISTRATION = TextKeys.keyOf("Text|WitnessEvent|DeathRegistration");

    private static final TextItem WITNESS_BAPTISM = TextKeys.keyOf("Text|WitnessEvent|Baptism");
    private static final TextItem WITNESS_BURIAL = TextKeys.keyOf("Text|WitnessEvent|Burial");
    private static final TextItem WITNESS_MARRIAGE = TextKeys.keyOf("Text|WitnessEvent|Marriage");
    private static final TextItem WITNESS_MARRIAGE_LICENSE = TextKeys.keyOf("Text|WitnessEvent|MarriageLicense");

    /**
     * A person gets its id name appended, e.g. a person printing as "X" with id name "I12" yields
     * "X (#I12)"; any other record uses its toString alone.
     */
    public static String describeEntity(final Record record) {
        if (record instanceof Person) {
            return record + " (#" + record.getIdName() + ")";
        } else {
            return record.toString();
        }
    }

    /**
     * Life events get the shared text from getEventText; a fact gets a new FactText per call, so
     * its type is translated each time it is shown; any other event yields null.
     */
    public static TextItem getTextFor(final Event event) {
        if (event instanceof final LifeEvent lifeEvent) {
            return getEventText(lifeEvent);
        } else if (event instanceof final Fact fact) {
            return new FactText(fact);
        } else {
            return null;
        }
    }

    /**
     * The message always names the family's wife as the partner, by delegating to
     * getPersonEventText.
     */
    public static TextItem getFamilyEventText(final Event event, final Family family) {
        return getPersonEventText(event, family.getWife());
    }

    /**
     * The partner is the single message argument. A relationship of type MARRIAGE uses the
     * MarriageWith key and any other relationship type uses RelationshipWith; marriage licenses
     * and divorces have their own keys, and all other events give null.
     */
    public static TextItem getPersonEventText(final Event event, final Person partner) {
        if (event instanceof final Relationship relationship) {
            if (relationship.getType() == Relationship.Type.MARRIAGE) {
                return new KeyedMessage("Text|Event|MarriageWith", partner);
            } else {
                return new KeyedMessage("Text|Event|RelationshipWith", partner);
            }
        } else if (event instanceof MarriageLicense) {
            return new KeyedMessage("Text|Event|MarriageLicenseWith", partner);
        } else if (event instanceof Divorce) {
            return new KeyedMessage("Text|Event|DivorceFrom", partner);
        } else {
            return null;
        }
    }

    /**
     * DATE shows the date as is, START and END fill one date into a from or to message, and RANGE
     * fills both. The switch expression has no default, so a new period type needs its own case
     * before this compiles.
     */
    public static TextItem getPeriodText(final Period period) {
        return switch (period.getType()) {
            case DATE -> new RawText(period.getDate().toString());
            case START -> new KeyedMessage("Text|FromDate", period.getStart());
            case END -> new KeyedMessage("Text|ToDate", period.getEnd());
            case RANGE -> new KeyedMessage("Text|FromToDate", period.getStart(), period.getEnd());
        };
    }

    /**
     * A Burial with any type other than BURIAL maps to the cremation text, a Relationship with any
     * type other than MARRIAGE maps to the generic relationship text, and an unlisted life event
     * gives null.
     */
    public static TextItem getEventText(final LifeEvent event) {
        if (event instanceof Birth) {
            return EVENT_BIRTH;
        } else if (event instanceof Baptism) {
            return EVENT_BAPTISM;
        } else if (event instanceof Death) {
            return EVENT_DEATH;
        } else if (event instanceof final Burial burial) {
            if (burial.getType() == Burial.Type.BURIAL) {
                return EVENT_BURIAL;
            } else {
                return EVENT_CREMATION;
            }
        } else if (event instanceof final Relationship relationship) {
            if (relationship.getType() == Relationship.Type.MARRIAGE) {
                return EVENT_MARRIAGE;
            } else {
                return EVENT_RELATIONSHIP;
            }
        } else if (event instanceof MarriageLicense) {
            return EVENT_MARRIAGE_LICENSE;
        } else if (event instanceof Divorce) {
            return EVENT_DIVORCE;
        } else {
            return null;
        }
    }

    /**
     * Mirrors getEventText branch for branch but returns the label constants; keep the two chains
     * in step, or an event's text and label will disagree.
     */
    public static TextItem getEventLabel(final LifeEvent event) {
        if (event instanceof Birth) {
            return BIRTH_LABEL;
        } else if (event instanceof Baptism) {
            return BAPTISM_LABEL;
        } else if (event instanceof Death) {
            return DEATH_LABEL;
        } else if (event instanceof final Burial burial) {
            if (burial.getType() == Burial.Type.BURIAL) {
                return BURIAL_LABEL;
            } else {
                return CREMATION_LABEL;
            }
        } else if (event instanceof final Relationship relationship) {
            if (relationship.getType() == Relationship.Type.MARRIAGE) {
                return MARRIAGE_LABEL;
            } else {
                return RELATIONSHIP_LABEL;
            }
        } else if (event instanceof MarriageLicense) {
            return MARRIAGE_LICENSE_LABEL;
        } else if (event instanceof Divorce) {
            return DIVORCE_LABEL;
        } else {
            return null;
        }
    }

    /**
     * Classes are compared with ==, so a subclass of a listed event gets null rather than its
     * parent's text. Relationship maps to the marriage witness text whatever its type, and Divorce
     * has no witness text.
     */
    public static TextItem getWitnessText(final Class<? extends LifeEvent> eventType) {
        if (eventType == Birth.class) {
            return WITNESS_BIRTH_REGISTRATION;
        } else if (eventType == Death.class) {
            return WITNESS_DEATH_REGISTRATION;
        } else if (eventType == Baptism.class) {
            return WITNESS_BAPTISM;
        } else if (eventType == Burial.class) {
            return WITNESS_BURIAL;
        } else if (eventType == Relationship.class) {
            return WITNESS_MARRIAGE;
        } else if (eventType == MarriageLicense.class) {
            return WITNESS_MARRIAGE_LICENSE;
        } else {
            return null;
        }
    }
}
