package nl.oblano.application.widgets;

import java.awt.KeyboardFocusManager;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.messages.Translatable;

/**
 * This class provides a general purpose text field with a popup menu.
 */
public class PopupTextField
    extends JTextField {

  private PopupMenuHandler popupHandler;
  private Translatable tooltip;
  private DocumentListener documentListener;
  private boolean dirty;

  private boolean selectAllOnFocus;
  private boolean selectAllDone;

  /**
   * Constructs a popup text field.
   *
   * @param nrCols the width of the field
   */
  public PopupTextField(final int nrCols) {
    // The cast picks this overload over the MainWindow one; a bare null would match both and not
    // compile.
    this((PopupMenuHandler)null, nrCols);
  }

  /**
   * Constructs a popup text field.
   *
   * @param appWindow the application window
   * @param nrCols    the width of the field
   */
  public PopupTextField(final MainWindow appWindow,
                        final int nrCols) {
    // appWindow must not be null, since its handler is read before the field exists.
    this(appWindow.getPopupHandler(), nrCols);
  }

  /**
   * Constructs a popup text field.
   *
   * @param popupMenuHandler the popup menu handler
   * @param nrCols           the width of the field
   */
  public PopupTextField(final PopupMenuHandler popupMenuHandler,
                        final int nrCols) {
    // JTextField's constructor already calls updateUI and setDocument before any field of this
    // class is set, which is why those overrides check for null.
    super(nrCols);
    if ( popupMenuHandler != null ) {
      setPopupHandler(popupMenuHandler);
    }
    // Replaces the drop target Swing installs for text fields with an inactive one that has no
    // listener, so the field does not take drops.
    new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, null, false);
  }

  /**
   * Calls the <code>addNotify</code> method of the superclass and adds the
   * 'return' key to the focus traversal keys of a document window.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void addNotify() {
    super.addNotify();
    // Enter moves focus forward only in a MainWindow. The key set is copied because the one
    // returned cannot be modified. Adding again on a later addNotify has no effect because the set
    // drops duplicates.
    if ( getTopLevelAncestor() instanceof MainWindow ) {
      final Set newForwardKeys = new HashSet(
          getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
      newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                            newForwardKeys);
    }
  }

  /**
   * Resets the UI property of the JTextField to a value from the current
   * look and feel and reapplies the tooltip.
   */
  @Override
  public void updateUI() {
    super.updateUI();
    // This runs inside the superclass constructor too, so selectAllOnFocus must keep no
    // initializer or it would overwrite this value. A missing key reads as false.
    selectAllOnFocus = UIManager.getBoolean("TextField.selectAllOnFocus");
    if ( tooltip != null ) {
      // Rebuilds the tooltip from the Translatable after a look and feel change.
      super.setToolTipText(tooltip.toString());
    }
  }

  @Override
  public String toString() {
    // Identity-based, so the component's state is not formatted.
    return this.getClass().getSimpleName() + "@" + System.identityHashCode(this);
  }

  /**
   * Overrides the <code>processFocusEvent()</code> method of the
   * superclass.
   * Selects all text when the permanent focus is gained, if the
   * 'selectAllOnFocus' property is set.
   *
   * @param e the focus event
   */
  @Override
  protected void processFocusEvent(FocusEvent e) {
    super.processFocusEvent(e);
    // Temporary focus changes, such as opening a popup menu, neither select nor reset, so the
    // user's selection survives them.
    if ( !selectAllOnFocus || e.isTemporary() ) {
      return;
    }
    switch ( e.getID() ) {
      case FocusEvent.FOCUS_GAINED -> {
        // Selects only on the first permanent gain after a permanent loss.
        if ( !selectAllDone ) {
          selectAll();
          selectAllDone = true;
        }
      }
      case FocusEvent.FOCUS_LOST -> selectAllDone = false;
    }
  }

  /**
   * Indicates whether selecting all text by focus is enabled or disabled.
   *
   * @return a boolean value indicating if selecting all text by focus is
   * enabled or disabled
   */
  public boolean isSelectAllOnFocus() {
    return selectAllOnFocus;
  }

  /**
   * Returns the text of this field. The text is trimmed at both
   * sides.
   *
   * @return the trimmed text
   */
  public String getTrimmedText() {
    return super.getText().trim();
  }

  /**
   * Returns the tooltip text.
   *
   * @return the tooltip text
   */
  public Translatable getTooltip() {
    return tooltip;
  }

  /**
   * Sets the tooltip text.
   *
   * @param tooltip the tooltip text
   */
  public void setTooltip(final Translatable tooltip) {
    this.tooltip = tooltip;
    if ( tooltip == null ) {
      super.setToolTipText(null);
    } else {
      super.setToolTipText(tooltip.toString());
    }
  }

  /**
   * Returns the popup menu handler.
   *
   * @return the popup menu handler.
   */
  public PopupMenuHandler getPopupHandler() {
    return popupHandler;
  }

  /**
   * Adds a popup menu, if not added yet.
   *
   * @param menuHandler the popup menu handler to set
   */
  protected void setPopupHandler(final PopupMenuHandler menuHandler) {
    // The handler can be set only once, even to the same handler. A null argument leaves it unset,
    // so a later call is still allowed.
    if ( popupHandler != null ) {
      throw new IllegalStateException("Popup handler is already set");
    }
    this.popupHandler = menuHandler;
    if ( menuHandler != null ) {
      addMouseListener(menuHandler);
      for ( final AppAction action : menuHandler.getActions() ) {
        if ( action.getAccelerator() == null ) {
          continue;
        }
        // Actions that rely on the text component's own key binding are skipped, so that binding
        // stays in effect. Other keystrokes are mapped in the focused input map.
        if ( !(action instanceof TextComponentAction) || !((TextComponentAction)action).hasDefaultKeyBinding() ) {
          getInputMap().put(action.getAccelerator(), action.getActionCommand());
          getActionMap().put(action.getActionCommand(), action);
        }
      }
    }
  }

  /**
   * Sets the document and moves the dirty listener to it.
   *
   * @param document the document to set
   */
  @Override
  public void setDocument(final Document document) {
    // The listener is moved off the old document so edits there no longer mark this field dirty.
    // The document argument must not be null.
    if ( documentListener != null && getDocument() != null ) {
      getDocument().removeDocumentListener(documentListener);
    }
    super.setDocument(document);
    // The first call comes from the superclass constructor, so the listener is created lazily
    // here.
    if ( documentListener == null ) {
      documentListener = new DirtyListener();
    }
    // Dirty is not reset when the document changes.
    document.addDocumentListener(documentListener);
  }

  /**
   * Sets the dirty status.
   *
   * @param dirty true if the value is dirty
   */
  protected void setDirty(final boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Indicates if the value is dirty.
   *
   * @return true if the value is dirty; otherwise false
   */
  protected boolean isDirty() {
    return dirty;
  }

  /**
   * This listener registers document changes.
   */
  private class DirtyListener
      implements DocumentListener {

    final PopupTextField textField;

    private DirtyListener() {
      this.textField = PopupTextField.this;
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
      // Any change marks the field dirty, including programmatic setText. Only setDirty clears it.
      textField.setDirty(true);
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
      textField.setDirty(true);
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
      textField.setDirty(true);
    }

  }

}
