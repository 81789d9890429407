/*
 * Material entry for a portrait or a sourced event, with a fixed display label that the
 * constructor chooses and toString returns.
 */
package nl.oblano.atm.material;

import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Translatable;

/**
 * Class to provide access to a person's portrait data.
 */
public final class PortraitMaterial extends MaterialEntry {

    private final Translatable label;

    public PortraitMaterial(final GenealogyEntity subject, final Sourced event) {
        super(subject, event);
        // The label is described from getEvent() after the superclass constructor has run, using
        // the family description when the subject is a family.
        if (subject instanceof Family) {
            this.label = EventTexts.describeFamilyEvent(getEvent(), (Family)subject);
        } else {
            this.label = EventTexts.describeEvent(getEvent());
        }
    }

    public PortraitMaterial(final Person person, final Portrait portrait) {
        super(person, portrait);
        // This constructor gives the generic portrait label.
        this.label = Labels.portrait;
    }

    @Override
    public String toString() {
        return label.toString();
    }

}
