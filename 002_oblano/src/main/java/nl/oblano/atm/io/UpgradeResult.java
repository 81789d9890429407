package nl.oblano.atm.io;

import nl.oblano.application.data.ManualLocator;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.messages.Translatable;

/**
 * Class to combine the result of the style upgrade.
 */
public final class UpgradeResult {

    private final Translatable message;
    private final ActionType data;

    /**
     * Creates a new upgrade result.
     * @param message the message; may be null
     */
    public UpgradeResult(final Translatable message) {
        // No action type is given, so getData returns null.
        this(message, null);
    }

    /**
     * Creates a new upgrade result.
     * @param message the message; may be null
     * @param data the action type; may be null
     */
    public UpgradeResult(final Translatable message, final ActionType data) {
        this.message = message;
        this.data = data;
    }

    /**
     * Returns the message to show.
     * @return the message to show, null for no message
     */
    public Translatable getMessage() {
        return message;
    }

    /**
     * Returns the data of this result, which may be null.
     * @return data of this result, or null
     */
    public ManualLocator getData() {
        // Only the manual locator of the action type is exposed. It is null when no action type
        // was given.
        return data != null ? data.getManualItem() : null;
    }
}
