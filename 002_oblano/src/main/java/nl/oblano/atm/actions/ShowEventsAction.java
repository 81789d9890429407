/*
 * Keeps the latest events from the main window's event bus and lists them, one per row, in a
 * reusable table dialog opened with Shift+F10. The constructor registers the action on the bus, so
 * collection starts when the action is built, not when it is first triggered. handleEvent appends
 * to a list that both actionPerformed and the table's refresher read.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.KeyStroke;

import nl.oblano.event.EventListener;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.check.tabs.NoActionCheckPopupFactory;
import nl.oblano.messages.PlainText;

public final class ShowEventsAction extends MessageAction implements EventListener {

    private static final KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_DOWN_MASK);

    private final MainWindow application;
    /**
     * Holds events oldest first, capped at 50 by handleEvent.
     */
    private final List<EventObject> events = new ArrayList<>();

    private NoActionCheckPopupFactory eventsTable;

    public ShowEventsAction(MainWindow application) {
        super(application);
        this.application = application;
        setName(new PlainText("Show events"));
        setActionCommand("ShowEventsAction");
        setAccelerators(shortcut, application.getSettings().getShortcut("ShowEventsAction"));
        application.getEventBus().register(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The table is built once, on first use. After that it is only emptied and refilled, so it
        // keeps its title, column and refresher.
        if (eventsTable == null) {
            eventsTable = new NoActionCheckPopupFactory("TestEvents");
            eventsTable.setDialogTitle(new PlainText("Events"));
            eventsTable.setCheckable(false);
            eventsTable.setRefresher(new EventsRefresher());
            eventsTable.addColumn("Event");
        } else {
            eventsTable.clearRows();
        }
        for (EventObject o: events) {
            eventsTable.addRow(new TableRow(o));
        }
        application.getNavigator().showTable(eventsTable);
    }

    @Override
    public void handleEvent(EventObject e) {
        // Appends and then trims: the 51st event pushes out the first, so at most 50 remain.
        events.add(e);
        // Keep only the most recent events
        if (events.size() > 50)
            events.remove(0);
    }

    /**
     * Rebuilds the rows from the same shared list, so a refresh shows events that arrived after
     * the table was opened.
     */
    private class EventsRefresher implements Refreshable {

        @Override
        public void refresh() {
            eventsTable.clearRows();
            for (EventObject o: events) {
                eventsTable.addRow(new TableRow(o));
            }
        }
    }

}
