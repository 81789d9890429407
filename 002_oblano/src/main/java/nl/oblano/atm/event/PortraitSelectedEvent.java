/*
 * Event carrying a selected portrait and its file status to listeners; toString shows both values.
 */
package nl.oblano.atm.event;

import java.util.EventObject;

import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.general.PortraitFileStatus;

/**
 * Event for a selected portrait and its status.
 */
public final class PortraitSelectedEvent extends EventObject {

    private final Portrait portrait;
    private final PortraitFileStatus status;


    public PortraitSelectedEvent(final Object source, final Portrait portrait,
                                 final PortraitFileStatus status) {
        super(source);
        this.portrait = portrait;
        this.status = status;
    }


    public Portrait getPortrait() {
        return portrait;
    }


    public PortraitFileStatus getStatus() {
        return status;
    }


    @Override
    public String toString() {
        return "Portrait selected: " + portrait + " - status " + status;
    }
}
