package nl.oblano.atm.material;

import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Sourced;

/**
 * Interface to access the source of the material.
 */
public interface MaterialSource {

    /**
     * Returns the subject.
     *
     * @return the subject
     */
    GenealogyEntity getOwner();

    /**
     * Returns the event for the material.
     *
     * @return the event for the material
     */
    Sourced getEvent();

    /**
     * Returns the event type for the material.
     *
     * @return the event type for the material
     */
    EventType getEventType();

}
