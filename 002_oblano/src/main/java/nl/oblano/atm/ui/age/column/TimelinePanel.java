/*
 * Panel that shows the selected person's timeline in a scrollable table and keeps it current
 * through the main window's event bus. A change of current person in the list formatter rebuilds
 * the rows for that person. Edits to partner families, life events or children also rebuild them,
 * as do undo, redo and a locale change. A change of reference person or of a color setting only
 * repaints the table, since only the row colors can change. The person field holds the state that
 * refresh reads.
 */
package nl.oblano.atm.ui.age.column;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.application.undo.EditUndoManager;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.atm.ui.age.PersonPopupListener;
import nl.oblano.atm.ui.age.RecordPanel;
import nl.oblano.event.EventListener;

/**
 * Panel for showing the timeline of a person.
 */
public class TimelinePanel extends RecordPanel implements EventListener {

    private final TimelineTable table;
    private final MainWindow mainWindow;

    /**
     * This is the person whose timeline is shown; it is null until the first formatter event
     * arrives, and refresh clears the table while it is null.
     */
    private Person person;

    public TimelinePanel(final MainWindow mainWindow) {
        super(mainWindow);
        this.mainWindow = mainWindow;
        setBorder(BorderFactory.createEtchedBorder());
        table = new TimelineTable(mainWindow, TimelineColumn.values());

        JScrollPane scrollPane = Borders.wrapInScrollPane(table);
        add(scrollPane);

        // The one listener is attached to the header, the table and the scroll pane, so
        // right-clicking an empty area below the rows also gets a chance to show the menu.
        PersonPopupListener popupListener =
                new PersonPopupListener(mainWindow, table);
        table.getTableHeader().addMouseListener(popupListener);
        table.addMouseListener(popupListener);
        scrollPane.addMouseListener(popupListener);

        List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionHistory.SelectionEvent.class);
        events.add(PropertyChangeEvent.class);
        events.add(EditUndoManager.EditEvent.class);
        events.add(nl.oblano.application.data.ApplicationSettings.PropertyEvent.class);
        events.add(AppSettings.PropertyEvent.class);
        // Only these event types reach handleEvent; any other type on the bus is not delivered
        // here.
        mainWindow.getEventBus().registerForTypes(this, events);
    }

    @Override
    public void handleEvent(final EventObject event) {
        // The source is tested before the event type, so any event coming from the formatter takes
        // this branch, whatever its class.
        if(event.getSource() instanceof PersonListFormatter) {
            PersonListFormatter listFormatter = (PersonListFormatter)event.getSource();
            // This is a reference comparison, so the table is rebuilt only when a different Person
            // object becomes current, not when the same person is reselected.
            if(person != listFormatter.getCurrent()) {
                person = listFormatter.getCurrent();
                refresh();
            }
        }
        else if(event instanceof PropertyChangeEvent) {
            PropertyChangeEvent pce = (PropertyChangeEvent)event;
            // Property changes are ignored while the document is in batch mode.
            if(!mainWindow.getDocument().isBatchMode()) {
                // These three properties change which related people and events exist, so the rows
                // are rebuilt; any other property name is ignored.
                if(pce.getPropertyName().equals("PartnerFamilies") ||
                        pce.getPropertyName().equals("LifeEventList") ||
                        pce.getPropertyName().equals("Children")) {
                    refresh();
                }
                else if(pce.getPropertyName().equals("ReferencePerson")) {
                    // The reference person affects only the highlight colors picked in the table's
                    // renderer, so a repaint is enough.
                    table.repaint();
                }
            }
        }
        else if(event instanceof EditUndoManager.EditEvent) {
            EditUndoManager.EditEvent eventUndoRedo = (EditUndoManager.EditEvent)event;
            // Only undo and redo trigger a rebuild; an ordinary edit shows up through the
            // property-change branch above.
            if((eventUndoRedo.getType() == EditUndoManager.EditEvent.EditEventType.UNDO_EDIT ||
                    eventUndoRedo.getType() == EditUndoManager.EditEvent.EditEventType.REDO_EDIT)) {
                refresh();
            }
        }
        else if(event instanceof AppSettings.PropertyEvent) {
            AppSettings.PropertyEvent appEvent = (AppSettings.PropertyEvent)event;
            if(appEvent.getProperty() == AppSettings.PropertyKey.LOCALE) {
                // Row texts are turned into strings in the current locale, so a locale change
                // needs fresh rows.
                refresh();
            }
        }
        else if(event instanceof nl.oblano.application.data.ApplicationSettings.PropertyEvent) {
            nl.oblano.application.data.ApplicationSettings.PropertyEvent propEvent =
                    (nl.oblano.application.data.ApplicationSettings.PropertyEvent)event;
            String name = propEvent.getPropertyName();
            // Only settings whose name starts with "Color." lead to a repaint; other application
            // settings are ignored.
            if(name.startsWith("Color.")) {
                table.repaint();
            }
        }
    }

    /**
     * Replaces all rows at once; a person with no start date or no usable end date yields an empty
     * list, which also leaves the table empty.
     */
    private void refresh() {
        if(person != null) {
            table.setItems(TimelineRow.createTimeline(person));
        }
        else {
            table.clearItems();
        }
    }

}
