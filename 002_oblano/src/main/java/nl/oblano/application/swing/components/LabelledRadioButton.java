/*
 * Radio button whose label is stored as a Translatable and rewritten from it on each UI update, so
 * a look-and-feel change redisplays the value's current string. Every UI installed is replaced
 * with a fresh Misty-based UI that can paint disabled text in a chosen colour. Inside the main
 * window, Enter joins the forward focus keys.
 */
package nl.oblano.application.swing.components;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.plaf.ButtonUI;

import nl.oblano.application.MainWindow;
import nl.oblano.misty.MistyRadioButtonUI;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

/**
 * Radio button with a Translatable label and an optional colour used for its disabled text.
 */
public class LabelledRadioButton extends JRadioButton {

    private Translatable value;
    /**
     * Kept in the button so that a UI installed later can be given the same disabled-text colour.
     */
    private Color color;

    public LabelledRadioButton() {
    }

    public LabelledRadioButton(final Translatable value) {
        this(value, null, false);
    }

    public LabelledRadioButton(final Translatable value, final Icon icon, final boolean selected) {
        super(icon, selected);
        setValue(value);
    }

    // Public methods

    @Override
    public void setUI(final ButtonUI ui) {
        // The UI argument is ignored and a new instance is built on every call, so the stored
        // colour must be copied onto it. During the superclass constructor color is still null,
        // and the check skips the copy.
        super.setUI(new DisabledColorRadioButtonUI());
        if(color != null) {
            ((DisabledColorRadioButtonUI) getUI()).setDisabledColor(color);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Inside the main window, Enter also moves the focus forward
        if(getTopLevelAncestor() instanceof MainWindow) {
            // The current key set is copied because Swing hands it out unmodifiable; Enter is
            // added to the copy, which is then set.
            Set<AWTKeyStroke> keys = new HashSet<>(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
            keys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
        }
    }

    @Override
    public void updateUI() {
        // The label is written before super.updateUI here. value is null while the superclass
        // constructor calls updateUI, so nothing is written then.
        if(value != null) {
            super.setText(value.toString());
        }
        super.updateUI();
    }

    @Override
    public void setText(final String text) {
        // A null text clears the stored value as well as the displayed label.
        if(text == null) {
            setValue((Translatable) null);
        }
        else {
            // A plain string is wrapped as PlainText; null clears the stored value.
            setValue(new PlainText(text));
        }
    }

    @Override
    public String toString() {
        // A labelled button prints as, for example, "LabelledRadioButton - Yes"; without a label
        // it falls back to class name and identity hash.
        if(getText() != null && !getText().isEmpty()) {
            return getClass().getSimpleName() + " - " + getText();
        }
        return getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Six pixels are added to the width the look and feel reports.
        d.width += 6;
        return d;
    }

    // Getters and setters

    public void setHighlightColor(final Color color) {
        this.color = color;
        // The colour is pushed at once only when the current UI is the colour-aware one; otherwise
        // setUI applies the stored colour when it installs one.
        if(getUI() instanceof DisabledColorRadioButtonUI) {
            ((DisabledColorRadioButtonUI) getUI()).setDisabledColor(color);
        }
    }

    public Translatable getValue() {
        return value;
    }

    public void setValue(final Translatable value) {
        this.value = value;
        if(value == null) {
            super.setText(null);
        }
        else {
            super.setText(value.toString());
        }
    }

    // Inner classes

    private static class DisabledColorRadioButtonUI extends MistyRadioButtonUI {

        private Color highlightColor;

        @Override
        protected Color getDisabledTextColor() {
            // With no colour set, the look and feel's own disabled text colour is used.
            if(highlightColor != null) {
                return highlightColor;
            }
            return super.getDisabledTextColor();
        }

        protected void setDisabledColor(final Color color) {
            highlightColor = color;
        }

    }

}
