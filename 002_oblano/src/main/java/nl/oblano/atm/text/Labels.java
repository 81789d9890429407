/*
 * Holds shared message constants, each a Translatable built once from a text key when the class
 * loads. Event labels come in two sets over the same nine keys, one made with literal and one with
 * LowerCaseMessage. EventTexts.eventLabel hands out the first set and EventTexts.eventHeading the
 * second, choosing by event class and, for burial and relationship, by the event's type.
 */
package nl.oblano.atm.text;

import static nl.oblano.messages.Literals.literal;

import nl.oblano.messages.LowerCaseMessage;
import nl.oblano.messages.Translatable;

/**
 * Only static final fields, so every caller shares the same instances and nothing changes after
 * class initialization.
 */
public final class Labels {

    public static final Translatable nothingSelected = literal("Msg|NothingSelected");
    public static final Translatable standardFileNameProblem = literal("Msg|StandardFileNameProblem");
    public static final Translatable failedToMoveFile = literal("Msg|FailedToMoveFile");
    public static final Translatable invalidCharactersInName = literal("Text|InvalidCharactersInName");
    public static final Translatable resultSkipped = literal("Text|Result|Skipped");
    public static final Translatable resultUnchanged = literal("Text|Result|Unchanged");
    public static final Translatable resultFailed = literal("Text|Result|Failed");
    public static final Translatable resultAdjusted = literal("Text|Result|Adjusted");
    public static final Translatable fileUnused = literal("Text|FileUnused");

    public static final Translatable legacyScanPage = literal("Text|LegacyScanPage");

    /**
     * EventTexts.eventLabel picks from these by event class. Burial splits into burial or
     * cremation, and relationship into marriage or relationship, by type, so nine keys cover seven
     * event classes.
     */
    public static final Translatable eventBirth = literal("Text|Event|Birth");
    public static final Translatable eventBaptism = literal("Text|Event|Baptism");
    public static final Translatable eventDeath = literal("Text|Event|Death");
    public static final Translatable eventBurial = literal("Text|Event|Burial");
    public static final Translatable eventCremation = literal("Text|Event|Cremation");
    public static final Translatable eventRelationship = literal("Text|Event|Relationship");
    public static final Translatable eventMarriage = literal("Text|Event|Marriage");
    public static final Translatable eventMarriageBanns = literal("Text|Event|MarriageBanns");
    public static final Translatable eventDivorce = literal("Text|Event|Divorce");

    public static final Translatable portrait = literal("Text|Portrait");

    /**
     * Reuses the keys of the block above, wrapped in LowerCaseMessage rather than literal;
     * EventTexts.eventHeading returns these.
     */
    public static final Translatable eventBirthLabel = new LowerCaseMessage("Text|Event|Birth");
    public static final Translatable eventBaptismLabel = new LowerCaseMessage("Text|Event|Baptism");
    public static final Translatable eventDeathLabel = new LowerCaseMessage("Text|Event|Death");
    public static final Translatable eventBurialLabel = new LowerCaseMessage("Text|Event|Burial");
    public static final Translatable eventCremationLabel = new LowerCaseMessage("Text|Event|Cremation");
    public static final Translatable eventRelationshipLabel = new LowerCaseMessage("Text|Event|Relationship");
    public static final Translatable eventMarriageLabel = new LowerCaseMessage("Text|Event|Marriage");
    public static final Translatable eventMarriageBannsLabel = new LowerCaseMessage("Text|Event|MarriageBanns");
    public static final Translatable eventDivorceLabel = new LowerCaseMessage("Text|Event|Divorce");

}
