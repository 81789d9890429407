package nl.oblano.atm.text;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;

/**
 * Formats a fact as text.
 */
public final class FactText implements Translatable {

    private final Fact fact;

    /**
     * Creates a fact text.
     *
     * @param fact the fact to format
     */
    public FactText(final Fact fact) {
        this.fact = fact;
    }

    /**
     * Returns a string representation of a fact.
     *
     * @return the fact
     */
    @Override
    public String toString() {
        // A miscellaneous fact has no translatable type of its own. Its free category text fills
        // the same "Text|FactType" template instead.
        if (fact.getType() == Fact.Type.MISCELLANEOUS) {
            return Messages.getText("Text|FactType", fact.getCategory());
        } else {
            return Messages.getText("Text|FactType", Messages.getText(fact.getType()));
        }
    }

}
