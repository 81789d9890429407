package nl.oblano.atm.material;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.messages.Translatable;

/**
 * The base class for dealing with materials.
 */
public abstract class MaterialItem {

    private final GenealogyEntity subject;
    private final Person person;
    private final Person partner;
    private final List<Sourced> sources;

    /**
     * A Person collects its life events and facts that carry a source of the given type. Any other
     * subject is cast to Family, and only its life events are collected. The order of the source
     * list follows the subject's own lists.
     */
    public MaterialItem(final GenealogyEntity subject, final Source.DataType dataType) {
        this.subject = subject;
        this.sources = new ArrayList<>();
        if (subject instanceof Person) {
            person = (Person)subject;
            partner = null;
            for (LifeEvent lifeEvent : person.getLifeEvents()) {
                if (lifeEvent.hasSource(dataType)) {
                    sources.add(lifeEvent);
                }
            }
            for (Fact fact : person.getFacts()) {
                if (fact.hasSource(dataType)) {
                    sources.add(fact);
                }
            }
        } else {
            Family family = (Family)subject;
            // For a family the husband is the person and the wife the partner. Either may be null.
            person = family.getHusband();
            partner = family.getWife();
            for (LifeEvent lifeEvent : family.getLifeEvents()) {
                if (lifeEvent.hasSource(dataType)) {
                    sources.add(lifeEvent);
                }
            }
        }
    }

    public GenealogyEntity getSubject() {
        return subject;
    }

    /**
     * Returns the person, or the husband for a family.
     *
     * @return the person
     */
    public Person getPerson() {
        return person;
    }

    /**
     * Returns the list with sources.
     *
     * @return the list with sources
     */
    public List<Sourced> getSources() {
        // Returns the internal list itself, not a copy.
        return sources;
    }

    /**
     * Returns the description of the source for the given item.
     *
     * @param item a genealogy item
     * @return the description of the source for the item
     */
    public Translatable describeSource(final Sourced item) {
        // When a partner is set, the description and the link are built from the partner instead
        // of from the item alone.
        if (partner != null) {
            return EventTexts.describeEvent(item, partner);
        }
        return EventTexts.describeEvent(item);
    }

    public LinkData getEventDetails(final Sourced item) {
        if (partner != null) {
            return new LinkData(partner);
        }
        return new LinkData(item);
    }

    /**
     * Returns whether the subject does not have sources or not.
     *
     * @return true if the subject does not have sources, false otherwise
     */
    public boolean hasNoSources() {
        return sources.isEmpty();
    }

}
