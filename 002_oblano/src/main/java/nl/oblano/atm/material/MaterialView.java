/*
 * Wraps a genealogy subject and one of its sourced events as a list entry. The display label is
 * worked out once in the constructor, using the family variant for families, and toString returns
 * it.
 */
package nl.oblano.atm.material;

import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Equality;

import java.util.Objects;

/**
 * Class for the presentation of a material entry.
 */
public final class MaterialView implements MaterialSource {

    private final GenealogyEntity subject;
    private Sourced event;
    private final Translatable label;

    public MaterialView(final GenealogyEntity subject, final Sourced event) {
        this.subject = subject;
        this.event = event;
        if (subject instanceof Family) {
            label = EventTexts.describeFamilyEvent(event, (Family)subject);
        } else {
            label = EventTexts.describeEvent(event);
        }
    }

    @Override
    public GenealogyEntity getOwner() {
        return subject;
    }

    @Override
    public Sourced getEvent() {
        return event;
    }

    @Override
    public EventType getEventType() {
        // The type is derived from the event on each call rather than stored.
        return EventType.getEventType(event);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Equality looks only at subject and event; the label is left out, since it is derived
        // from them.
        if (o instanceof MaterialView materialView) {
            return Equality.equal(subject, materialView.subject)
                   && Equality.equal(event, materialView.event);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal views hash alike.
        return Objects.hash(subject, event);
    }

    @Override
    public String toString() {
        return label.toString();
    }

}
