package nl.oblano.atm.editor.field;

import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.messages.LocalizedText;

/**
 * This class represents a tip component.
 */
public class TipComponent extends ValueLabel {

    /**
     * Constructor.
     *
     * @param tip the localized text for the tip component
     */
    public TipComponent(final LocalizedText tip) {
        // The tip is handed to ValueLabel unchanged; this class adds no behavior.
        super(tip);
    }

}
