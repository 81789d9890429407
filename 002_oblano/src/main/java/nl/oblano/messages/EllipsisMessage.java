package nl.oblano.messages;

/**
 * This class is used for words and sentences that always end with an ellipsis.
 */

public class EllipsisMessage extends MessageKey {

    public EllipsisMessage(final String key, final Object... args) {
        super(key, args);
    }

    /**
     * The three dots are added after translation and formatting.
     */
    @Override
    public String toString() {
        return super.toString() + "...";
    }

}
