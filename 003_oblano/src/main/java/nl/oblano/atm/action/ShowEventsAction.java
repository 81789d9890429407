/*
 * Records events from the application's event manager and shows them in a table window on demand.
 * The constructor registers the action, so events are collected from then on, whether or not the
 * window has ever been opened. handleEvent appends to a list capped at the newest 50.
 * actionPerformed creates the one-column table window on first use and refills it from that list,
 * and the refresh listener refills it in the same way.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.table.column.CheckMessage;
import nl.oblano.atm.gui.table.column.RefreshListener;
import nl.oblano.atm.gui.table.column.view.TableWindow;
import nl.oblano.event.ColorListener;
import nl.oblano.text.RawText;

/**
 * Action for showing the events window.
 */
public final class ShowEventsAction extends InfoAction implements ColorListener {

	private static final KeyStroke EVENTS_KEY =
			KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK);

	private final MainWindow app;
	private final List<EventObject> events;

	private TableWindow eventsWindow;

	public ShowEventsAction(final MainWindow app) {

		super(app);
		this.app = app;

		events = new ArrayList<>();

		setName(new RawText("Show events"));

		setActionCommand("ShowEventsAction");
		setAccelerators(EVENTS_KEY, app.getOptions().getShortcut("ShowEventsAction"));

		app.getEventManager().register(this);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		// The window is built once and kept; later runs clear and reload its rows so they reflect
		// the current list.
		if (eventsWindow == null) {
			eventsWindow = new TableWindow("TestEvents");
			eventsWindow.setTitle(new RawText("Events"));
			eventsWindow.setSortingEnabled(false);
			eventsWindow.setRefreshListener(new EventsRefresher());
			eventsWindow.addColumn("Event");
		} else {
			eventsWindow.clearRows();
		}

		for (final EventObject event : events) {
			eventsWindow.addRow(new CheckMessage(event));
		}

		app.getStatusManager().show(eventsWindow);
	}


	@Override
	public void handleEvent(final EventObject event) {
		events.add(event);
		// Keep only the 50 most recent events
		if (events.size() > 50) {
			// Index 0 holds the oldest entry, so the 51st event pushes out the first.
			events.remove(0);
		}
	}


	/**
	 * Refreshes the events window.
	 */
	private class EventsRefresher implements RefreshListener {

		@Override
		public void refresh() {
			eventsWindow.clearRows();
			for (final EventObject event : events) {
				eventsWindow.addRow(new CheckMessage(event));
			}
		}

	}

}
