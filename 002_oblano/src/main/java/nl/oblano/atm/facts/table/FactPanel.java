/*
 * Shows the facts of the person currently selected in the person list. The panel listens on the
 * main window's event bus: a change of current person, a "Facts" property change on that person, a
 * locale change or a "DateStyle" change each rebuild the rows from scratch. Column settings are
 * read from the "Fact" entry when the panel is built and written back on refresh. One mouse
 * listener serves the header, the table and the scroll pane, so a popup can also open on empty
 * space below the rows.
 */
package nl.oblano.atm.facts.table;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.table.ColumnSettings;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.Refreshable;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.atm.ui.age.RecordPanel;
import nl.oblano.event.EventListener;

/**
 * Panel with the table containing the facts.
 */
public final class FactPanel extends RecordPanel implements EventListener, Refreshable {


    private final FactTable table;
    private final MainWindow mainWindow;

    /**
     * The person whose facts are shown; it stays null until a selection event arrives, and the
     * table stays empty meanwhile.
     */
    private Person person;


    public FactPanel(final MainWindow mainWindow) {

        super(mainWindow);
        this.mainWindow = mainWindow;

        // Set the layout
        setBorder(BorderFactory.createEtchedBorder());

        // Create the table
        final List<FactColumn> columns = FactColumn.getColumns();
        // Settings must be bound before FactTable is built, because its constructor applies the
        // columns' settings.
        bindColumns(columns, mainWindow.getSettings().getTableColumns("Fact"));
        table = new FactTable(mainWindow, columns);
        final JScrollPane scrollPane = Borders.wrapInScrollPane(table);
        add(scrollPane);

        // For each component add the mouse listener
        final FactTableMouseListener mouseListener = new FactTableMouseListener(mainWindow, table);
        table.getTableHeader().addMouseListener(mouseListener);
        table.addMouseListener(mouseListener);
        scrollPane.addMouseListener(mouseListener);

        // Register this panel as a listener
        final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
        eventClasses.add(SelectionHistory.SelectionEvent.class);
        eventClasses.add(PropertyChangeEvent.class);
        eventClasses.add(ApplicationSettings.PropertyEvent.class);
        eventClasses.add(AppSettings.PropertyEvent.class);
        // Only events of these classes reach handleEvent; a new rebuild trigger needs its class
        // added here.
        mainWindow.getEventBus().registerForTypes(this, eventClasses);

    }


    /**
     * Only saves the column layout to the settings; the rows are rebuilt by rebuildRows.
     */
    @Override
    public void refresh() {
        mainWindow.getSettings().setTableColumns("Fact", table.getColumnSettings());
    }

    @Override
    public void handleEvent(final EventObject event) {

        // The source is checked before the event type, so any event posted by a
        // PersonListFormatter, whatever its class, is treated as a selection change. Only a
        // different Person object counts as a change, so selecting the same person again does not
        // rebuild.
        if (event.getSource() instanceof PersonListFormatter) {
            final PersonListFormatter formatter = (PersonListFormatter)event.getSource();
            // Check if the selected person has been changed
            if (person != formatter.getCurrent()) {
                // Save the selected person
                person = formatter.getCurrent();
                // Update the display
                rebuildRows();
            }
        } else if (event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent pc = (PropertyChangeEvent)event;
            // Only changes to the shown person matter, and the property name must be exactly
            // "Facts".
            if (pc.getSource() == person && pc.getPropertyName().equals("Facts")) {
                // Update the display
                rebuildRows();
            }
        } else if (event instanceof AppSettings.PropertyEvent) {
            final AppSettings.PropertyEvent psc = (AppSettings.PropertyEvent)event;
            if (psc.getProperty() == AppSettings.PropertyKey.LOCALE) {
                rebuildRows();
            }
        } else if (event instanceof ApplicationSettings.PropertyEvent) {
            final ApplicationSettings.PropertyEvent csc = (ApplicationSettings.PropertyEvent)event;
            if (csc.getPropertyName().equals("DateStyle")) {
                rebuildRows();
            }
        }

    }

    /**
     * Removes only the first row holding this exact Fact instance; nothing happens when no row
     * matches.
     */
    public void removeFact(final Fact fact) {
        // Find row with the fact
        for (final FactRow row: table.getItems()) {
            if (row.getFact() == fact) {
                table.removeItem(row);
                break;
            }
        }
    }

    /** Selects the given facts in the table.
     *  @param facts Facts to be selected
     */
    public void selectFacts(final List<Fact> facts) {
        // Determine rows to be found in the table
        final List<FactRow> list = new ArrayList<>();
        // Facts with no row in the table are skipped, and each fact selects at most one row.
        for (final Fact fact: facts) {
            for (final FactRow row: table.getItems()) {
                if (row.getFact() == fact) {
                    list.add(row);
                    break;
                }
            }
        }
        table.selectItems(list);
    }


    /**
     * Rows are recreated rather than updated because FactRow fixes its period and data text when
     * it is built. Locale and date-style changes therefore show only after this runs.
     */
    private void rebuildRows() {
        // Rebuild the rows for the current person
        if (person != null) {
            table.setItems(FactRow.createRows(person));
        } else {
            table.clearItems();
        }
    }

    private static void bindColumns(final List<FactColumn> columns, final List<ColumnSettings> settings) {
        for (final FactColumn column: columns) {
            for (final ColumnSettings columnSettings: settings) {
                if (column.getKey().equals(columnSettings.getId())) {
                    column.setSettings(columnSettings);
                    break;
                }
            }
        }
    }

}
