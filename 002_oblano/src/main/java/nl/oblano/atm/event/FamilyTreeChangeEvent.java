package nl.oblano.atm.event;

import java.util.EventObject;

/**
 * Event telling that the persons of the open family tree were replaced as a whole, for example by
 * a merge, so the main window selects a person again when none is selected.
 */
public final class FamilyTreeChangeEvent extends EventObject {

    public FamilyTreeChangeEvent(final Object source) {
        super(source);
    }
}
