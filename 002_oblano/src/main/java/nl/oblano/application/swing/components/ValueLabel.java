/*
 * String setters are routed to the Translatable setters, so the stored values and the shown text
 * and tooltip stay in step. A string is wrapped in PlainText, and null clears both the stored
 * value and what Swing shows.
 */
package nl.oblano.application.swing.components;

import javax.swing.Icon;
import javax.swing.JLabel;

import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

/**
 * Label whose text and tooltip are kept as Translatable values and written back to Swing on every
 * UI update.
 */
public class ValueLabel extends JLabel {

    /**
     * The field name shadows JLabel's text only inside this class; Swing's own text is set through
     * super.setText.
     */
    private Translatable text;
    private Translatable toolTip;

    public ValueLabel() {
        this(null, null, LEADING);
    }

    public ValueLabel(final Icon image) {
        this(null, image, LEADING);
    }

    public ValueLabel(final Translatable text) {
        this(text, null, LEADING);
    }

    public ValueLabel(final Translatable text, final int horizontalAlignment) {
        this(text, null, horizontalAlignment);
    }

    public ValueLabel(
            final Translatable text,
            final Icon icon,
            final int horizontalAlignment
    ) {
        // The superclass gets no text or icon; the Translatable is applied only after the
        // superclass constructor has finished.
        super(null, null, horizontalAlignment);
        setTextValue(text);
        setIcon(icon);
    }

    // Public methods

    @Override
    public void updateUI() {
        super.updateUI();
        // Both fields are null while the superclass constructor calls updateUI, so nothing is
        // written then.
        if(text != null) {
            super.setText(text.toString());
        }
        if(toolTip != null) {
            super.setToolTipText(toolTip.toString());
        }
    }

    @Override
    public void setText(final String text) {
        if(text == null) {
            setTextValue(null);
        }
        else {
            setTextValue(new PlainText(text));
        }
    }

    @Override
    public void setToolTipText(final String text) {
        if(text == null) {
            setToolTipValue(null);
        }
        else {
            setToolTipValue(new PlainText(text));
        }
    }

    @Override
    public String toString() {
        // A label without text prints as "ValueLabel - null".
        return getClass().getSimpleName()+" - "+getText();
    }

    // Getters and setters

    public void setTextValue(final Translatable text) {
        // The value is stored before the Swing text, so a later updateUI writes back the same
        // string.
        this.text = text;
        if(text == null) {
            super.setText(null);
        }
        else {
            super.setText(text.toString());
        }
    }

    public void setToolTipValue(final Translatable toolTip) {
        this.toolTip = toolTip;
        if(toolTip == null) {
            super.setToolTipText(null);
        }
        else {
            super.setToolTipText(toolTip.toString());
        }
    }

}
