package nl.oblano.atm.filter;

import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.RelationRole;

/**
 * Provides the help keys for dialogs.
 */

public final class HelpKeys {


    /**
     * Returns the help key for a relation type.
     *
     * @param relationType The relation type
     * @return The help key
     */

    public static String getRelationHelpKey(RelationRole relationType) {

        // Relation types not listed here have no help key and return null.
        return switch(relationType) {
            case PARENT, CHILD -> "Edit|Quality|ParentChild";
            case PARTNER -> "Edit|Quality|Partners";
            case PERSONAL_EVENT_WITNESS, RELATIONSHIP_WITNESS -> "Edit|Quality|Witness";
            default -> null;
        };

    }


    /**
     * Returns the help key for a note type.
     *
     * @param noteType The note type
     * @return The help key
     */

    public static String getNoteHelpKey(NoteCategory noteType) {

        // There is no default branch, so the enum switch must stay exhaustive. A new NoteCategory
        // constant stops this from compiling until a case is added.
        return switch(noteType) {
            case PERSON -> "Edit|Person|Note";
            case BIRTH -> "Edit|Birth|Note";
            case DEATH -> "Edit|Death|Note";
            case INTERNAL -> "Edit|Internal|Note";
            case RELATIONSHIP -> "Edit|Relationship|Note";
        };

    }


    /**
     * Returns the source help key for an event type.
     *
     * @param type The event type
     * @return The help key
     */

    public static String getSourceHelpKey(EventType type) {

        // FACT returns an empty string, not null. Like the note switch, this must cover every
        // EventType.
        return switch(type) {
            case BIRTH -> "Edit|Birth|Source";
            case BAPTISM -> "Edit|Baptism|Source";
            case DEATH -> "Edit|Death|Source";
            case BURIAL -> "Edit|Burial|Source";
            case RELATIONSHIP -> "Edit|Relationship|Source";
            case MARRIAGE_BANNS -> "Edit|MarriageBanns|Source";
            case DIVORCE -> "Edit|Divorce|Source";
            case FACT -> "";
        };

    }


}
