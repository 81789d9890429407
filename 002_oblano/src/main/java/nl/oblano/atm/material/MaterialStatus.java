package nl.oblano.atm.material;

import nl.oblano.messages.Messages;

/**
 * Enum for the status of a folder with material.
 */
public enum MaterialStatus {

    /**
     * The folder is normal.
     */
    NORMAL,
    /**
     * The folder is missing.
     */
    MISSING,
    /**
     * The folder is shared with other people.
     */
    SHARED,
    /**
     * Duplicate occurrence.
     */
    DUPLICATE,
    /**
     * Shared and duplicate occurrence.
     */
    MIXED;

    @Override
    public String toString() {
        // The display text is looked up per constant in the messages (the key Messages.getText(Enum)
        // builds); without one the constant name is shown, as Messages.getText(Enum) does.
        final String key = "Enum|MaterialStatus|" + name();
        final String text = Messages.getText(key);
        return text.equals(key) ? name() : text;
    }

}
