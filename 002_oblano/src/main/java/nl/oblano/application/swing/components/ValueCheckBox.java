/*
 * Plain strings given to setText become PlainText values, and null clears both the stored value
 * and the shown label. When the box becomes displayable inside the main window, Enter is added to
 * its forward focus keys.
 */
package nl.oblano.application.swing.components;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.KeyStroke;

import nl.oblano.application.MainWindow;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

/**
 * Check box whose label comes from a Translatable value, which is written back to the label on
 * every UI update.
 */
public class ValueCheckBox extends JCheckBox {

    /**
     * Null for the no-argument constructor and while the superclass constructor runs updateUI.
     */
    private Translatable value;

    public ValueCheckBox() {
    }

    public ValueCheckBox(final Translatable value) {
        this(value, null, false);
    }

    public ValueCheckBox(final Translatable value, final boolean selected) {
        this(value, null, selected);
    }

    public ValueCheckBox(final Translatable value, final Icon icon, final boolean selected) {
        // The superclass gets no text, so the label comes only from setValue.
        super(null, icon, selected);
        setValue(value);
    }

    // Public methods

    @Override
    public void addNotify() {
        super.addNotify();
        // Inside the main window, Enter also moves the focus forward
        if(getTopLevelAncestor() instanceof MainWindow) {
            // Swing returns the traversal key set unmodifiable, so Enter is added to a copy that
            // is then set.
            Set<AWTKeyStroke> keys = new HashSet<>(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
            keys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The label is written after super.updateUI. value is null during the superclass
        // constructor's call, so nothing is written then.
        if(value != null) {
            super.setText(value.toString());
        }
    }

    @Override
    public void setText(final String text) {
        if(text == null) {
            setValue(null);
        }
        else {
            // After this, getValue returns a PlainText holding the same string, which each later
            // UI update writes back unchanged.
            setValue(new PlainText(text));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

    // Getters and setters

    public Translatable getValue() {
        return value;
    }

    public void setValue(final Translatable value) {
        // The field is set before the Swing text, so an updateUI caused by the text change already
        // sees the new value.
        this.value = value;
        if(value == null) {
            super.setText(null);
        }
        else {
            super.setText(value.toString());
        }
    }

}
