package nl.oblano.application.widgets;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.ClearAction;
import nl.oblano.application.action.EditCopyAction;
import nl.oblano.application.action.EditCutAction;
import nl.oblano.application.actions.DeleteAction;
import nl.oblano.application.action.EditPasteAction;
import nl.oblano.application.actions.SelectAllAction;
import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.application.swing.components.ActionPopupMenu;

/**
 * This class provides a popup menu for text components.
 * Derived classes can add their own options.
 */
public class PopupMenuHandler
    extends MouseAdapter {

  private final List<AppAction> actions;
  private final ActionPopupMenu popupMenu;
  private final PopupFocusListener focusListener;
  private MouseEvent pendingEvent;

  /**
   * Create a new menu handler.
   *
   * @param appWindow the application window
   */
  public PopupMenuHandler(final MainWindow appWindow) {

    // create default popup actions
    final List<AppAction> actionList;
    actionList = new ArrayList<>();
    actionList.add(new EditCutAction(appWindow));
    actionList.add(new EditCopyAction(appWindow));
    actionList.add(new EditPasteAction(appWindow));
    // Null entries become menu separators and are filtered out of the actions list below.
    actionList.add(null);
    actionList.add(new ClearAction(appWindow));
    actionList.add(new SelectAllAction(appWindow));
    actionList.add(null);
    actionList.add(new DeleteAction(appWindow));

    // create menu
    popupMenu = new ActionPopupMenu();
    popupMenu.addActions(actionList);

    // register this menu with the popup menu registry
    PopupMenuRegistry.getInstance().register(popupMenu);

    // create focus listener
    focusListener = new PopupFocusListener();

    // set actions
    actions = new ArrayList<>();
    for ( final AppAction action : actionList ) {
      if ( action != null ) {
        actions.add(action);
      }
    }

  }

  /**
   * Adds an action to the popup menu.
   *
   * @param action the action to add
   */
  protected void addAction(final AppAction action) {
    if ( action != null ) {
      popupMenu.add(action);
      actions.add(action);
    } else {
      popupMenu.addSeparator();
    }
  }

  /**
   * Returns the list of actions added to this popup menu.
   *
   * @return the list of actions
   */
  public List<AppAction> getActions() {
    // Returns the live list that showPopup iterates; changes by callers affect the menu's enabled
    // check.
    return actions;
  }

  /**
   * Handles 'MouseClicked' events.
   *
   * @param event the mouse event
   */
  @Override
  public void mouseClicked(final MouseEvent event) {
    // isPopupTrigger fires on press or release depending on the platform, so all three mouse
    // events are routed here.
    handlePopupTrigger(event);
  }

  /**
   * Shows a popup menu, if appropriate.
   *
   * @param event the mouse event
   */
  @Override
  public void mousePressed(final MouseEvent event) {
    handlePopupTrigger(event);
  }

  /**
   * Shows a popup menu, if appropriate.
   *
   * @param event the mouse event
   */
  @Override
  public void mouseReleased(final MouseEvent event) {
    handlePopupTrigger(event);
  }

  // ===================== PRIVATE METHODS ====================================

  /**
   * Handles a mouse event and shows a popup menu, if appropriate.
   *
   * @param event the original mouse event
   */
  private void handlePopupTrigger(final MouseEvent event) {
    // Sources other than text components are ignored, even if this listener is attached to them.
    if ( !event.isPopupTrigger()
        || !(event.getSource() instanceof JTextComponent) ) {
      return;
    }
    final JTextComponent textComponent = (JTextComponent)event.getSource();
    if ( !textComponent.isEnabled() ) {
      return;
    }
    // The event is kept so the focus listener can show the menu once focus arrives.
    pendingEvent = event;
    // Without focus, the menu waits until the component gains it. The listener stays attached
    // until that next focus gain.
    if ( !textComponent.hasFocus() ) {
      textComponent.addFocusListener(focusListener);
      textComponent.requestFocusInWindow();
    } else {
      showPopup(pendingEvent);
    }
  }

  /**
   * Shows the popup menu at a position specified by a mouse event.
   *
   * @param event the event specifying the position
   */
  private void showPopup(final MouseEvent event) {
    if ( !(event.getSource() instanceof JTextComponent) ) {
      return;
    }
    final JTextComponent textc = (JTextComponent)event.getSource();
    boolean isEnabled = false;
    // Each text action is pointed at this component before its enabled state is read. The menu
    // opens only if at least one action is enabled.
    for ( final AppAction action : actions ) {
      if ( action instanceof TextComponentAction ) {
        ((TextComponentAction)action).setTextComponent(textc);
      }
      if ( action.isEnabled() ) {
        isEnabled = true;
      }
    }
    if ( isEnabled ) {
      popupMenu.showAt(event);
    }
  }

  // ===================== INNER CLASSES ======================================

  /**
   * Focus listener that shows the pending popup menu once the text
   * component has gained the focus.
   */
  private class PopupFocusListener
      implements FocusListener {

    final PopupMenuHandler owner;

    private PopupFocusListener() {
      this.owner = PopupMenuHandler.this;
    }

    @Override
    public void focusGained(final FocusEvent event) {
      final JTextComponent textComp = (JTextComponent)event.getSource();
      // Works as a one-shot listener: it removes itself on the first focus gain.
      textComp.removeFocusListener(this);
      // pendingEvent is set before this listener is added, so it is not null here. The comparison
      // skips the menu when the pending event now belongs to another component.
      if ( textComp == owner.pendingEvent.getSource() ) {
        // Runs after the current focus event is dispatched. It reads pendingEvent only when it
        // runs, so a newer trigger in between wins.
        EventQueue.invokeLater(() -> owner.showPopup(owner.pendingEvent));
      }
    }

    @Override
    public void focusLost(FocusEvent e) {
      // do nothing
    }

  }

}
