/*
 * Shows, in a titled and scrolling table, the relatives of one current person for a single
 * relation role, and keeps that table up to date from events on the application's event bus. The
 * constructor builds the table, scroll pane and header, then registers the panel on the bus.
 * handleEvent takes the current person from a PersonListFormatter source. It also reloads or
 * repaints on property edits, undo and redo, locale changes and color settings. Subclasses supply
 * handlePropertyChange for their own property names and may override onPersonChanged and
 * refreshTable, which both read the shared person field.
 */
package nl.oblano.atm.relatives;

import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JScrollPane;

import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.application.data.AppSettings;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.application.undo.EditUndoManager.EditEvent;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.atm.ui.age.RecordPanel;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Translatable;

/**
 * This panel displays a list of persons.
 */
public abstract class PersonListPanel extends RecordPanel implements EventListener {

    private final TitledPanel header;
    private final PersonTable table;
    private final JScrollPane scrollPane;
    private final MainWindow app;
    private final RelationRole type;

    /**
     * Current person whose relatives are listed; it stays null until a PersonListFormatter event
     * sets it, and while it is null refreshTable empties the table.
     */
    private Person person;


    public PersonListPanel(final MainWindow app,
                           final Translatable title,
                           final RelationRole type,
                           final List<RelativeColumn> columns) {
        super(app);
        this.app = app;
        this.type = type;
        this.table = new PersonTable(app, type, columns);
        this.scrollPane = Borders.wrapInScrollPane(table);
        this.header = new TitledPanel(title, scrollPane);
        add(header);
        // Registered last, once the table and header exist, because handleEvent uses both.
        app.getEventBus().register(this);
    }

    @Override
    public void handleEvent(final EventObject object) {
        // Formatter events are matched by their source before any type test below, so an event of
        // any class coming from a formatter is handled only here.
        if(object.getSource() instanceof PersonListFormatter) {
            PersonListFormatter formatter = (PersonListFormatter)object.getSource();
            // Compares references, so only a different Person object reloads the table and calls
            // onPersonChanged; repeated events for the same person do nothing.
            if(person != formatter.getCurrent()) {
                person = formatter.getCurrent();
                refreshTable();
                onPersonChanged();
            }
        } else if(object instanceof PropertyChangeEvent) {
            PropertyChangeEvent event = (PropertyChangeEvent)object;
            // While the document is not writable, property changes are ignored entirely, including
            // the subclass handler.
            if(app.getDocument().isWritable()) {
                // The subclass reacts to its own property names first; "Name" and "Deceased" then
                // also reload here, so a subclass that reloads on them as well refreshes twice.
                handlePropertyChange(event);
                if(event.getPropertyName().equals("Name") ||
                    event.getPropertyName().equals("Deceased")) {
                    refreshTable();
                } else if(event.getPropertyName().equals("ReferencePerson")) {
                    // A reference person change keeps the rows and only repaints, since only cell
                    // rendering can differ.
                    table.repaint();
                }
            }
        } else if(object instanceof EditEvent) {
            EditEvent editEvent = (EditEvent)object;
            // Only undo and redo reload; other edit event types are ignored.
            if((editEvent.getType() == EditEvent.EditEventType.UNDO_EDIT) ||
                (editEvent.getType() == EditEvent.EditEventType.REDO_EDIT)) {
                refreshTable();
                onPersonChanged();
            }
        } else if(object instanceof AppSettings.PropertyEvent) {
            AppSettings.PropertyEvent settingsEvent = (AppSettings.PropertyEvent)object;
            if (settingsEvent.getProperty() == AppSettings.PropertyKey.LOCALE) {
                refreshTable();
            }
        } else if(object instanceof PropertyEvent) {
            PropertyEvent colorEvent = (PropertyEvent)object;
            if(colorEvent.getPropertyName().startsWith("Color.")) {
                table.repaint();
            }
        }
    }

    /**
     * Selects the first row whose relative is the very same object as selected (identity, not
     * equals); if no row matches, the current selection is left unchanged.
     */
    public void selectPerson(final Person selected) {
        for(RelativeData row: getTable().getItems()) {
            if(row.getRelative() == selected) {
                getTable().selectItem(row);
                break;
            }
        }
    }

    /* Methods that can be implemented */

    protected void onPersonChanged() {
    }

    /* Abstract methods */

    protected abstract void handlePropertyChange(final PropertyChangeEvent event);

    /* Protected methods */

    protected void setHeaderText(final Translatable text) {
        header.setTitle(text);
    }

    protected void setHeaderIcon(final Icon icon) {
        header.setIcon(icon);
    }

    /**
     * Adding the listener to the table, scroll pane and header lets clicks anywhere in the panel,
     * including empty space below the last row, reach it.
     */
    protected void addTableMouseListener(final MouseListener listener) {
        table.addMouseListener(listener);
        scrollPane.addMouseListener(listener);
        header.addMouseListener(listener);
    }

    protected PersonTable getTable() {
        return table;
    }

    protected Person getPerson() {
        return person;
    }

    /**
     * Rebuilds all rows from the current person for the role fixed at construction.
     */
    protected void refreshTable() {
        if(person == null) {
            getTable().clearItems();
        } else {
            getTable().setItems(RelativeData.forRelation(person, type));
        }
    }

}
