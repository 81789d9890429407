package nl.oblano.atm.editor.field;

import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.messages.Translatable;

/**
 * This class represents a tip component.
 */
public class TipComponent extends ValueLabel {

    /**
     * Constructor.
     *
     * @param tip the localized text for the tip component
     */
    public TipComponent(final Translatable tip) {
        // The tip is handed to ValueLabel unchanged; this class adds no behavior.
        super(tip);
    }

}
