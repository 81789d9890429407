package nl.oblano.atm.editor.field;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.KeyStroke;

import nl.oblano.application.swing.components.ActionTextArea;
import nl.oblano.application.widgets.PopupMenuHandler;
import nl.oblano.atm.MainWindow;
import nl.oblano.util.Equality;

/**
 * This class defines a text area that can be reset and that can check whether its value has changed.
 */
public class NoteTextArea extends ActionTextArea implements ChangeTracked, Resettable {

    private String value;

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public NoteTextArea(final MainWindow app) {
        this(app.getPopupHandler());
    }

    /**
     * Constructor.
     *
     * @param popupHandler the popup menu handler
     */
    public NoteTextArea(final PopupMenuHandler popupHandler) {
        super(popupHandler);
        // Tab is added to the focus traversal keys, so Tab moves focus out of the note instead of
        // inserting a tab. The existing keys are copied first, so they stay active too.
        final Set<AWTKeyStroke> forwardKeys = new HashSet<>(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
        final Set<AWTKeyStroke> backwardKeys = new HashSet<>(getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        // Shift+Tab moves focus backward in the same way.
        backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
    }

    /**
     * Resets the current text.
     */
    @Override
    public void reset() {
        setValue(null);
    }

    /**
     * Returns the changed state of the text.
     *
     * @return the changed state of the text
     */
    @Override
    public boolean isChanged() {
        // Null, empty and whitespace-only text all count as null on both sides. For example, a
        // null value against "  " text is not a change.
        String s1 = value;
        if (s1 != null && s1.trim().isEmpty()) {
            s1 = null;
        }
        String s2 = super.getText();
        if (s2 != null && s2.trim().isEmpty()) {
            s2 = null;
        }
        return !Equality.equal(s1, s2);
    }

    /**
     * Sets a new value of the entry field.
     *
     * @param value the new value of the entry field
     */
    public void setValue(final String value) {
        // The stored value is the baseline that isChanged compares the text against.
        this.value = value;
        this.setText(value);
    }

}
