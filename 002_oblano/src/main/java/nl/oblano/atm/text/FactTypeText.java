package nl.oblano.atm.text;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;

/**
 * Formats a fact type as text.
 *
 */
public final class FactTypeText implements Translatable {

    private final Fact.Type type;

    /**
     * Creates a fact type text.
     *
     * @param type the fact type to format
     */
    public FactTypeText(final Fact.Type type) {
        this.type = type;
    }

    public Fact.Type getType() {
        return this.type;
    }

    /**
     * Returns a string representation of a fact type.
     *
     * @return the fact type
     */
    @Override
    public String toString() {
        // The miscellaneous type is wrapped in angle brackets, "<text>", so it stands apart from
        // the concrete fact types in a list.
        if (type == Fact.Type.MISCELLANEOUS) {
            return "<" + Messages.getText(type) + ">";
        } else {
            return Messages.getText(type);
        }
    }

}
