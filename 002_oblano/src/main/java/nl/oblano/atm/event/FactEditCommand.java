package nl.oblano.atm.event;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import nl.oblano.atm.data.genealogy.Fact;

/**
 * Event carrying a single fact and a list of facts.
 */
public final class FactEditCommand extends EventObject {

    private final Fact fact;
    private final List<Fact> facts;


    /**
     * No fact at all: getFact is null and getFacts is empty.
     */
    public FactEditCommand(final Object source) {
        super(source);
        this.fact = null;
        this.facts = java.util.Collections.emptyList();
    }


    public FactEditCommand(final Object source, final Fact fact) {
        super(source);
        this.fact = fact;
        // The single-element list cannot be modified.
        this.facts = Collections.singletonList(fact);
    }


    /**
     * getFact is set only when the list has exactly one element. The list is stored as passed, and
     * a null list throws at size().
     */
    public FactEditCommand(final Object source, final List<Fact> facts) {
        super(source);
        if (facts.size() == 1) {
            this.fact = facts.get(0);
        } else {
            this.fact = null;
        }
        this.facts = facts;
    }


    /**
     * Returns the fact. This property may be null.
     *
     * @return the fact
     */
    public Fact getFact() {
        return fact;
    }

    /**
     * Returns the list of facts. This list may be empty and
     * may contain > 1 elements.
     *
     * @return the list of facts
     */
    public List<Fact> getFacts() {
        return facts;
    }
}
