/*
 * Button that either connects files to a source or disconnects them, depending on the shared
 * SourceStatus. On each status event it shows DisconnectSourceAction when the status is a file and
 * ConnectFileAction otherwise, and rebinds Enter to the action now shown.
 */
package nl.oblano.atm.editor.field;

import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.KeyStroke;

import nl.oblano.event.EventListener;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.ConnectFileAction;
import nl.oblano.atm.action.DisconnectSourceAction;

/**
 * Class for a button that provides a place holder for file selection.
 */
public final class SourceEnterField extends LightToolButton implements EventListener {

  private final SourceStatus sourceEvent;

  private final ConnectFileAction enterAction;
  private final DisconnectSourceAction alternateAction;

  /**
   * Constructor.
   * @param app the application
   * @param sourceEvent the source event
   */
  public SourceEnterField(final MainWindow app, final SourceStatus sourceEvent) {
    super(new ConnectFileAction(app, sourceEvent));
    this.sourceEvent = sourceEvent;

    this.enterAction = (ConnectFileAction)getAction();
    this.alternateAction = new DisconnectSourceAction(app, sourceEvent);

    // Enter on the focused button fires the current action; handleEvent renews this binding after
    // every swap.
    this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterAction");
    this.getActionMap().put("enterAction", getAction());

    sourceEvent.register(this);

  }

  @Override
  public void handleEvent(final EventObject event) {
    if (sourceEvent.getStatus().isFile()) {
      this.setActionAndIcon(alternateAction);
    } else {
      this.setActionAndIcon(enterAction);
    }
    // Without this, Enter would keep firing the previous action after setActionAndIcon replaced
    // it.
    this.getActionMap().put("enterAction", getAction());
  }

  @Override
  public void setEnabled(final boolean enabled) {
    // The null check covers calls made before the fields are assigned, as from the superclass
    // constructor. Afterwards both actions follow the button, including the one not shown.
    if (sourceEvent != null) {
      enterAction.setEnabled(enabled);
      alternateAction.setEnabled(enabled);
    }
    super.setEnabled(enabled);
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + "-" + sourceEvent.getEventType();
  }

}
