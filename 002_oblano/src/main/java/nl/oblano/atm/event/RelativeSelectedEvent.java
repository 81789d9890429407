/*
 * Event reporting which relative was selected and under which relation role. The relative may be
 * null, and getPerson then returns null instead of failing. toString relies on getPerson for the
 * same reason.
 */
package nl.oblano.atm.event;

import java.util.EventObject;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.relatives.RelativeData;

/**
 * Event for a selected relative.
 * The relative may be null.
 */
public final class RelativeSelectedEvent extends EventObject {

    private final RelationRole relationType;
    private final RelativeData relative;


    public RelativeSelectedEvent(final Object source,
                                 final RelationRole relationType,
                                 final RelativeData relative) {
        super(source);
        this.relationType = relationType;
        this.relative = relative;
    }


    public RelationRole getRelationType() {
        return relationType;
    }


    public RelativeData getRelative() {
        return relative;
    }


    /**
     * Unwraps the person from the relative data, so callers need not check for a null relative
     * themselves.
     */
    public Person getPerson() {
        if (relative != null) {
            return relative.getPerson();
        }
        return null;
    }


    @Override
    public String toString() {
        // Goes through getPerson so that a null relative prints as "null" instead of throwing.
        return "Relative selected: " + relationType + " " + getPerson();
    }
}
