package nl.oblano.atm.editor.field;

import nl.oblano.application.swing.components.ValueCheckBox;

/**
 * Check box for option fields.
 * On request, all selections can be cancelled.
 */
public final class DeselectableItem extends ValueCheckBox implements Resettable {

    @Override
    public void reset() {
        // Resetting only deselects the box; nothing else is changed.
        setSelected(false);
    }

}
