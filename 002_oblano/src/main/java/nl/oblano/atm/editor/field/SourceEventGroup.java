/*
 * Bundles the three widgets that edit one event's source: the reference text field, the connect or
 * disconnect button, and the view button. All three share the SourceStatus created here. Linking
 * and clearing a source go through that status, while getSource reads the reference field's
 * current text.
 */
package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;

/**
 * Class for a group for source entry.
 */
public final class SourceEventGroup {

  private final SourceReferenceField referenceField;

  private final SourceEnterField enterField;

  private final SourceViewButton viewField;

  private final EventType eventType;
  private final SourceStatus sourceEvent;

  /**
   * Constructor.
   * @param app the application
   * @param eventType the event type
   */
  public SourceEventGroup(final MainWindow app,
                          final EventType eventType) {
    this.eventType = eventType;
    sourceEvent = new SourceStatus(app, eventType);
    referenceField = new SourceReferenceField(app, sourceEvent);
    enterField = new SourceEnterField(app, sourceEvent);
    viewField = new SourceViewButton(app, sourceEvent);
  }

  public EventType getEventType() {
    return eventType;
  }

  public SourceReferenceField getReferenceField() {
    return referenceField;
  }

  public SourceEnterField getEnterField() {
    return enterField;
  }

  public SourceViewButton getViewField() {
    return viewField;
  }

  public Source getSource() {
    // Reads the text field rather than the status, so the result follows what is currently typed.
    return referenceField.getSource();
  }

  public void linkSource(final Source source) {
    sourceEvent.setSource(source);
  }

  public void linkSource(final Source source, final int mediaOffset) {
    sourceEvent.setSourceAndIndex(source, mediaOffset);
  }

  public void clearSource() {
    sourceEvent.setSource(null);
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + "-" + getEventType();
  }

}
