/*
 * Turns selection changes of a LogTable into SelectionChangedEvents that carry the selected
 * entries, fired to listeners through the inherited EventSupport.
 */
package nl.oblano.logviewer.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.oblano.event.EventSupport;
import nl.oblano.logviewer.event.SelectionChangedEvent;

/**
 * Class for notifying about the list selection.
 */
public final class SelectionNotifier extends EventSupport {

  private final LogTable table;

  public SelectionNotifier(final LogTable table) {
    this.table = table;
    this.table.getSelectionModel().addListSelectionListener(new SelectionListener());
  }

  /**
   * Listener for list selection changes.
   */
  private class SelectionListener implements ListSelectionListener {

    @Override
    public void valueChanged(final ListSelectionEvent e) {
      // Skips events while the selection is still adjusting, so one event fires once it settles.
      if(e.getValueIsAdjusting()) {
        return;
      }
      fireEvent(new SelectionChangedEvent(SelectionNotifier.this, table.getSelectedEntries()));
    }
  }

}
