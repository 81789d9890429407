package nl.oblano.atm.material;

import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.genealogy.Annotatable;
import nl.oblano.atm.data.genealogy.GenealogyItem;

/**
 * Interface to access the source of the material.
 */
public interface MaterialSource {

    /**
     * Returns the subject.
     *
     * @return the subject
     */
    Annotatable getSubject();

    /**
     * Returns the event for the material.
     *
     * @return the event for the material
     */
    GenealogyItem getEvent();

    /**
     * Returns the event type for the material.
     *
     * @return the event type for the material
     */
    EventType getEventType();

}
