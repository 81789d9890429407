package nl.oblano.application.widgets;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.KeyStroke;

import nl.oblano.application.MainWindow;
import nl.oblano.messages.EnumLabel;

/**
 * This class provides a checkbox that represents an enumeration value.
 * The value is can be translated and shown aas text.
 */
public class EnumCheckBox<T extends Enum<?>>
    extends JCheckBox {

  private final T value;
  private final EnumLabel<T> label;

  /**
   * Creates an unselected enum check box for the given enumeration value.
   *
   * @param value the enumeration value
   */
  public EnumCheckBox(T value) {
    // Starts unselected.
    this(value, false);
  }

  /**
   * Creates an enum check box for the given enumeration value with the
   * given select state.
   *
   * @param value the enumeration value
   * @param selected the select state
   */
  public EnumCheckBox(T value, boolean selected) {
    super();
    this.value = value;
    // The label is derived once from the value. super.setText is used because this class's setText
    // does nothing.
    this.label = new EnumLabel<>(value);
    super.setText(label.toString());
    // JCheckBox's own constructor also calls setText, which is ignored here.
    setSelected(selected);
  }

  /**
   * Calls the <code>addNotify</code> method of the superclass and adds the
   * 'return' key to the focus traversal keys of a document window.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void addNotify() {
    super.addNotify();
    if ( getTopLevelAncestor() instanceof MainWindow ) {
      // Enter moves focus forward only in a MainWindow. The key set is copied because the one
      // returned cannot be modified.
      final Set newForwardKeys = new HashSet(
              getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
      newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                            newForwardKeys);
    }
  }

  /**
   * Resets the UI property of the JCheckBox to a value from the current
   * look and feel.
   */
  @Override
  public void updateUI() {
    super.updateUI();
    // updateUI also runs inside the superclass constructor, before label is assigned, so null must
    // be tolerated.
    if ( label != null ) {
      super.setText(label.toString());
    }
  }

  /**
   * Overrides the <code>setText()</code> method of the superclass, to
   * disable it.
   *
   * @param text ignored
   */
  @Override
  public void setText(String text) {
    // disabled
  }

  /**
   * Returns a string representation of this object.
   *
   * @return a string representation of this object
   */
  @Override
  public String toString() {
    // Identity-based, so the component's state is not formatted.
    return this.getClass().getSimpleName() + "@" + System.identityHashCode(this);
  }

  /**
   * Returns the enumeration value represented by this enum check box.
   *
   * @return the enumeration value
   */
  public T getValue() {
    return value;
  }

}
